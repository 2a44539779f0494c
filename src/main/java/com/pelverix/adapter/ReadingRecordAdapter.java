/*
 * Lists the reading history (ReadingHistoryItem) with one layout and one holder, and it can return
 * all its rows for removal.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.model.ReadingHistoryItem;

import holder.Comment;

public class ReadingRecordAdapter extends NewRecyclerViewAdapter<BaseItemHolder2> {

    public ReadingRecordAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        this.addViewType(ReadingHistoryItem.class, R.layout.item_reading_record);
    }

    @Override
    protected BaseItemHolder2 createHolder(View v, Context context, int viewType) {
        // Every history row is bound by the holder class named Comment.
        return new Comment(v, context);
    }

    @Override
    protected void onDestroy() {

    }


    /** The rows that clearing the record removes: every row, since the record screen has no per-row choice. */
    public java.util.List<com.pelverix.holder.ItemHolder> getSelectedItems() {
        // The result is a new list filled from getItems(), so adding to or removing from it leaves
        // the adapter's own list unchanged. The row objects in it are still the same ones the
        // adapter holds.
        return new java.util.ArrayList<com.pelverix.holder.ItemHolder>(getItems());
    }
}
