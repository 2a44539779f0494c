/*
 * A full-width header with one centred text line that PtrFrameLayout drives through the
 * PtrUIHandler callbacks. Reset and prepare show the pull text, while refresh begin and complete
 * each show their own line. While the finger is still pulling, the text switches between pull and
 * release at the refresh offset.
 */
package com.pelverix.ah3;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/** The pull-to-refresh header: one line telling to pull, to release, refreshing or done. */
public class RefreshHeaderLayout extends FrameLayout implements PtrUIHandler {

    private final TextView textView;

    public RefreshHeaderLayout(Context context) {
        // Delegates so that headers built in code and headers inflated from XML set up the same
        // text view.
        this(context, null);
    }

    public RefreshHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // 15 dp converted with the display density, for example 45 px at density 3.0.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        textView.setPadding(0, pad, 0, pad);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textView.setText("下拉刷新");
    }

    /**
     * The line currently shown, which follows the last callback that set it.
     */
    public CharSequence getText() {
        return textView.getText();
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        textView.setText("下拉刷新");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        textView.setText("下拉刷新");
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        textView.setText("正在刷新...");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        textView.setText("刷新完成");
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        // Acts only while preparing and under the finger; after release, the begin and complete
        // callbacks own the text.
        if (status != PtrFrameLayout.PTR_STATUS_PREPARE || !isUnderTouch) return;
        // Example: with a refresh offset of 120 px, a current y of 130 shows the release text and
        // a y of 80 shows the pull text.
        boolean over = indicator.getCurrentPosY() >= frame.getOffsetToRefresh();
        textView.setText(over ? "释放刷新" : "下拉刷新");
    }
}
