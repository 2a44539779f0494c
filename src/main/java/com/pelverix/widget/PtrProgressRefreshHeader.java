/*
 * Adds a small spinner to the header and shows it only from onUIRefreshBegin until
 * onUIRefreshComplete or onUIReset; each callback first lets the base header run.
 */
package com.pelverix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** A PtrRefreshHeader with a spinner shown while refreshing. */
public class PtrProgressRefreshHeader extends PtrRefreshHeader {

    private final ProgressBar progress;

    public PtrProgressRefreshHeader(Context context) {
        this(context, null);
    }

    public PtrProgressRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = new ProgressBar(context);
        // Starts hidden, so a header that never refreshes shows no spinner.
        progress.setVisibility(View.GONE);
        // 20 dp on each side, 40 px at density 2, placed at the start and centred vertically.
        int size = (int) (getResources().getDisplayMetrics().density * 20);
        addView(progress, new LayoutParams(size, size, Gravity.CENTER_VERTICAL | Gravity.START));
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        super.onUIRefreshBegin(frame);
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        super.onUIRefreshComplete(frame);
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        // A reset hides it too, covering a refresh that ends without a completion callback.
        super.onUIReset(frame);
        progress.setVisibility(View.GONE);
    }
}
