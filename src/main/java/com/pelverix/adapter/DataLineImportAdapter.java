/*
 * Shows DataLineItem entries in the data-line import list. Each inflated item_data_line view gets
 * a DataLineHolder, regardless of view type or target. No state is kept, so onDestroy is empty.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.model.DataLineItem;

import app.ui.holder.DataLineHolder;

public class DataLineImportAdapter extends NewBaseViewAdapter {

    public DataLineImportAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        this.addViewType(DataLineItem.class, R.layout.item_data_line);
    }

    @Override
    protected BaseItemHolder newViewHolder(View view, Context context, int viewType, Object target) {
        return new DataLineHolder(view, context);
    }

    @Override
    protected void onDestroy() {

    }


}
