/*
 * Recycler adapter that shows recommended BookItem rows with item_sign_award_recommend_recycler.
 * Each row is bound by a SignRecommendHolder that gets the mode fixed at construction.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;

import com.pelverix.model.BookItem;
import holder.SignRecommendHolder;

public class SignRecommendAdapter extends NewRecyclerViewAdapter {

    private int mode;

    public SignRecommendAdapter(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    @Override
    protected void onInitLayouts() {
        addLayout(BookItem.class, R.layout.item_sign_award_recommend_recycler);
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected BaseItemHolder2 onCreateHolder(View view, Context context, int viewType) {
        // Delegates to the protected createHolder, which a subclass can override to return another
        // SignRecommendHolder. The view type is not used.
        return createHolder(view, context, viewType);
    }

    protected SignRecommendHolder createHolder(View view, Context context, int viewType) {
        return new SignRecommendHolder(view, context, mode);
    }
}
