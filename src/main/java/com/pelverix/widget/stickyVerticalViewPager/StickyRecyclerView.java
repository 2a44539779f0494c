package com.pelverix.widget.stickyVerticalViewPager;

import android.content.Context;
import android.util.AttributeSet;

import com.pelverix.recycler.WrapRecyclerView;

/** One page of a StickyVerticalViewPager: a WrapRecyclerView (footers show the next page's hint). */
public class StickyRecyclerView extends WrapRecyclerView {

    public StickyRecyclerView(Context context) {
        super(context);
    }

    public StickyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
