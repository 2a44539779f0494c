/*
 * Callback that receives the ChapterInfo resulting from a buy action.
 */
package com.pelverix.core.signlebuy;

import com.pelverix.model.ChapterInfo;

public interface BuyCallback {
    void onBuyResult(ChapterInfo chapterInfo);
}
