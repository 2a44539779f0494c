/*
 * Lists hobby categories: each row holds a HobbyCategory, is inflated from the classify list item
 * layout, and is bound by ClassifyHolder, with Void as the holder's extra type, so rows carry no
 * additional data.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.HobbyCategory;

import viewholder.BaseViewHolder;
import app.ui.holder.ClassifyHolder;

/**
 * 精选-分类适配器
 */
public class PRCategoryAdapter extends MyBaseAdapter<HobbyCategory, Void> {
    public PRCategoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(HobbyCategory.class, R.layout.item_prc_classify_list);
    }

    @Override
    protected BaseViewHolder<HobbyCategory, Void> onCreateViewHolder(View view, Context context) {
        return new ClassifyHolder(view, context);
    }

    @Override
    protected void onDestory() {

    }
}
