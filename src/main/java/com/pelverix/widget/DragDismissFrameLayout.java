/*
 * Lets a child be dragged upward, never below its resting top, and when released slides it either
 * off the top or back to 0, depending on where its current speed would carry it. ViewDragHelper
 * does the tracking: both touch methods pass events to it, computeScroll drives the settle
 * animation, and its callbacks store mTop and report each position to the listener. onDragReleased
 * fires when a settle animation ends, whether the child left the screen or snapped back. The
 * dismiss threshold is 30% of the height, set in onSizeChanged, and attaching the layout slides it
 * down 60dp into place over 500 ms.
 */
package com.pelverix.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import kit.DensityUtil;

/**
 * Desc:向上拖动超过一定距离时，通知关闭
 *
 */
public class DragDismissFrameLayout extends FrameLayout {

    /**
     * Starts at the largest float value so that no release can dismiss before the first size
     * change sets the real threshold.
     */
    private float dragDismissDistance = Float.MAX_VALUE;
    private float dragDismissFraction = 0.30f;
    private static final float DEFAULT_DURATION = 1.75f;

    private int mDragState;
    private ViewDragHelper mDragger;
    private int mTop;
    private DragDismissListener mDragDyListener;


    public interface DragDismissListener {
        void onDragReleased();

        void onDragPositionChanged(int top);
    }


    public DragDismissFrameLayout(Context context) {
        super(context, null);
        initDragger();
    }

    public DragDismissFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragger();
    }

    public DragDismissFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragger();
    }

    private void initDragger() {
        mDragger = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public void onViewDragStateChanged(int state) {
                if (state == ViewDragHelper.STATE_IDLE) {
                    // Only the change from settling to idle counts as the end of a release, so a
                    // drag that simply goes idle does not notify the listener.
                    if (mDragState == ViewDragHelper.STATE_SETTLING && mDragDyListener != null) {
                        mDragDyListener.onDragReleased();
                    }
                }
                mDragState = state;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                mTop = top;
                if (mDragDyListener != null) {
                    mDragDyListener.onDragPositionChanged(top);
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Projects the top position forward by the vertical speed; with mTop -100 and yvel
                // -500, the projected top is -975, which is past -300 for a 1000px height, so the
                // child slides to -1000.
                float velocityOffset = yvel * DEFAULT_DURATION;
                float projectedTop = mTop + velocityOffset;
                int height = getMeasuredHeight();
                int endTop;
                if (projectedTop < -dragDismissDistance) {
                    endTop = -height;
                } else {
                    endTop = 0;
                }
                mDragger.settleCapturedViewAt(0, endTop);
                // The redraw starts the computeScroll loop that moves the child step by step.
                invalidate();
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // A positive top is clamped to 0, so the child can only move up.
                if (top > 0) return 0;
                return top;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                // A nonzero range is needed for the helper to capture vertical drags.
                return getMeasuredHeight();
            }

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Any child can be captured, with any pointer.
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A fraction of zero or below keeps the maximum distance, which turns dismissal off.
        if (dragDismissFraction > 0f) {
            dragDismissDistance = h * dragDismissFraction;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        clearAnimation();
        // Starts 60dp above the resting place and animates translationY back to 0.
        ObjectAnimator trans = ObjectAnimator.ofFloat(this, "translationY", -DensityUtil.dip2px(this.getContext(), 60), 0f);
        trans.setDuration(500);
        trans.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mDragger.shouldInterceptTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each frame moves the settle one step further; invalidating again keeps computeScroll
        // running until the helper reports that it is done.
        if (mDragger.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragger.processTouchEvent(event);
        // Returns true so the layout keeps receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    public void setDragDyListener(DragDismissListener dragDyListener) {
        mDragDyListener = dragDyListener;
    }
}
