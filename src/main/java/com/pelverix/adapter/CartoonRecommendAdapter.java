/*
 * Feeds BookItem entries to a recycler list using the cartoon-recommend layout. newViewHolder
 * hands off to createCartoonHolder, which is typed to the narrower CartoonRecommendViewHolder. A
 * subclass can override that factory to change the holder and leave the dispatch as it is.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;

import app.ui.holder.CartoonRecommendViewHolder;
import com.pelverix.model.BookItem;

public class CartoonRecommendAdapter extends NewRecyclerViewAdapter {
    @Override
    protected BaseItemHolder2 newViewHolder(View view, Context context, int viewType) {
        return createCartoonHolder(view,context,viewType);
    }

    public CartoonRecommendAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        this.addViewType(BookItem.class, R.layout.item_cartoon_recommend_recycler);
    }

    /**
     * Ignores viewType, because only one layout is set up here.
     */
    protected CartoonRecommendViewHolder createCartoonHolder(View view, Context context, int viewType){
        return new CartoonRecommendViewHolder(view,context);
    }

    @Override
    protected void onDestroy() {

    }
}
