/*
 * Recycler adapter showing BookItem covers with item_other_user_bf_layout, each bound by a
 * BookCoverHolder that gets the constructor's mode. It caches the root view of the holder last
 * bound at each position until onDestroy clears the cache.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;

import com.pelverix.model.BookItem;
import app.ui.holder.BookCoverHolder;

public class OtherUserAdapter extends NewRecyclerViewAdapter<BaseItemHolder2> {

    /**
     * Display mode passed unchanged to each BookCoverHolder.
     */
    private int mode=0;
    private SparseArray<View> itemViews=new SparseArray<>();

    public OtherUserAdapter(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    @Override
    protected void onInitLayouts() {
        addLayout(BookItem.class, R.layout.item_other_user_bf_layout);
    }

    @Override
    protected void onHolderBound(BaseItemHolder2 holder, int position) {
        // A later bind at the same position replaces the cached view.
        itemViews.put(position,holder.getRootView());
    }

    @Override
    protected void onDestroy() {
        itemViews.clear();
    }

    @Override
    protected BaseItemHolder2 onCreateHolder(View view, Context context, int viewType) {
        return new BookCoverHolder(view, context, mode);
    }
}
