/*
 * Shows OptionItem values as settings-style rows with the item_common_row layout. Each inflated
 * view gets a SettingRowHolder. No state is held, so onDestory is empty.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.model.OptionItem;

import app.ui.holder.SettingRowHolder;
import viewholder.BaseViewHolder;

public class CommonRowItemAdapter extends MyBaseAdapter<OptionItem, Void> {

    public CommonRowItemAdapter(Context c) {
        super(c);
    }

    @Override
    protected void onInitViewType() {
        addViewType(OptionItem.class, R.layout.item_common_row);
    }

    @Override
    protected BaseViewHolder<OptionItem, Void> onCreateViewHolder(View v, Context context) {
        return new SettingRowHolder(v, context);
    }

    @Override
    protected void onDestory() {

    }
}
