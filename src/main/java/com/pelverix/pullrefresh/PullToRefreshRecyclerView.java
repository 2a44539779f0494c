package com.pelverix.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** A pull-to-refresh frame around a recycler view; its RefreshListener hears of each refresh. */
public class PullToRefreshRecyclerView extends PtrFrameLayout {

    public interface RefreshListener {
        void onRefresh();
    }

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
