/*
 * Recycler adapter for join applications. Each CircleJoinApply item is shown with
 * item_circle_apply_recycler and bound by a CircleApplyHolder that receives the mode fixed at
 * construction.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;
import com.pelverix.model.CircleJoinApply;

import app.ui.holder.CircleApplyHolder;

public class CircleApplyAdapter extends NewRecyclerViewAdapter<BaseItemHolder2> {

    private final int mode;

    public CircleApplyAdapter(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    @Override
    protected void onInitLayouts() {
        addLayout(CircleJoinApply.class, R.layout.item_circle_apply_recycler);
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected BaseItemHolder2 onCreateHolder(View view, Context context, int viewType) {
        // Only one layout is registered, so viewType is ignored and every row gets the same holder
        // class.
        return new CircleApplyHolder(view, context, mode);
    }
}
