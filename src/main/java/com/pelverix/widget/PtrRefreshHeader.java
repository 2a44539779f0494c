package com.pelverix.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.pelverix.ah3.RefreshHeaderLayout;

/** The pull-to-refresh header that layouts place in a PtrFrameLayout: one line with the refresh state. */
public class PtrRefreshHeader extends RefreshHeaderLayout {

    public PtrRefreshHeader(Context context) {
        super(context);
    }

    public PtrRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
