/*
 * Lists category books: each row holds a PrListBook, is inflated from the list item layout, and is
 * bound by PrcListHolder, with Void as the holder's extra type, so rows carry no additional data.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.PrListBook;

import viewholder.BaseViewHolder;
import holder.PrcListHolder;

/**
 * 精选-分类Book项目适配器
 */
public class PRListAdapter extends MyBaseAdapter<PrListBook, Void> {
    public PRListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(PrListBook.class, R.layout.item_pr_list);
    }

    @Override
    protected BaseViewHolder<PrListBook, Void> onCreateViewHolder(View view, Context context) {
        return new PrcListHolder(view, context);
    }

    @Override
    protected void onDestory() {

    }
}
