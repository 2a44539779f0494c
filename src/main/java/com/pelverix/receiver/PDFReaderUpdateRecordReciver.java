/*
 * Handles the record-change broadcast by reading the book id and the current and total page
 * extras, with 1 and 0 as defaults when absent. The action string it matches is held in an
 * instance field.
 */
package com.pelverix.receiver;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.BaseReceiver;

public class PDFReaderUpdateRecordReciver extends BaseReceiver {

    /**
     * 记录变更广播接收
     */
    private String recordChangeAction = "com.pelverix.RECORDCHANGE";

    @Override
    protected void doReceive(Context context, Intent intent) {
        if (intent.getAction().equals(recordChangeAction)) {
            String bookId = intent.getStringExtra("bookId");
            int pageNow = intent.getIntExtra("pageNow", 1);
            int pageNum = intent.getIntExtra("pageNum", 0);
        }
    }

}
