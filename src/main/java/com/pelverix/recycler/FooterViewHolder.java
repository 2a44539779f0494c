package com.pelverix.recycler;

import android.view.View;

/** A load-more footer of a WrapRecyclerView: the given view, and whether loading is under way. */
public class FooterViewHolder implements WrapRecyclerView.LoadMoreView {

    private final View view;

    private boolean loading;

    public FooterViewHolder(View view) {
        this.view = view;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public View getView() {
        return view;
    }
}
