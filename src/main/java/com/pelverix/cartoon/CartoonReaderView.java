/*
 * Extends the wrapped RecyclerView with its own touch handling. Every touch goes to a
 * PhotoGestureHandler, and dispatchDraw applies its suppMatrix so zoom and pan transform all pages
 * at once. onDown records where the finger went down and which part of the view it hit. On finger
 * up, a move beyond the touch slop is classed into a drag direction, and confirmed single taps are
 * routed by that region. When the list can scroll no further forward, the TrendCallback may claim
 * either a drag or a tap. Otherwise taps go to the center or boundary listener, and during a move
 * an inner child view may veto interception through InterceptMoveListener.
 */
package com.pelverix.cartoon;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.LinearLayoutManager;

import com.pelverix.recycler.WrapRecyclerView;

/**
 * The comic page list: pages scroll vertically or page horizontally and can be pinch-zoomed.
 * Taps in the middle open the menu, taps at the edges turn to the previous or next chapter, and
 * a drag past the end is reported with its direction.
 */
public class CartoonReaderView extends WrapRecyclerView implements PhotoGestureHandler.GestureCallback {

    /** Whether a touch on a child view moved far enough to be a drag rather than a click. */
    public interface InterceptMoveListener {
        /**
         * Returning false keeps the move with the touched child, so the list does not intercept
         * it. xThre and yThre are the distances from the down point, and curX and curY are the
         * current position.
         */
        boolean onInterceptMove(View touchView, float xThre, float yThre, float curX, float curY);
    }

    public interface CenterTouchListener {
        /**
         * touchView is the row under the tap, or null when no row is there; the returned value
         * becomes the result of the tap.
         */
        boolean onCenterTouch(View touchView);
    }

    /**
     * A drag, or a tap, past the last page, with its direction (see getDragDirection) or the
     * region tapped (see getTouchRegion); true when handled.
     */
    public interface TrendCallback {
        /**
         * Called on a finger up beyond the slop, only when the list can't scroll forward in either
         * axis.
         */
        boolean onDragTrend(int gravity);

        boolean onTouchTrend(int gravity);
    }

    /**
     * onPrevBoundary fires on a left or top tap when the list can't scroll back; onNextBoundary
     * fires on any other tap outside the middle when it can't scroll forward.
     */
    public interface BoundaryListener {
        void onPrevBoundary();

        void onNextBoundary();
    }

    /** Drag directions: the finger moved down, right, up or left. */
    public static final int DRAG_DOWN = 2;
    /**
     * These are distinct powers of two, but only one value is held at a time.
     */
    public static final int DRAG_RIGHT = 4;
    public static final int DRAG_UP = 8;
    public static final int DRAG_LEFT = 16;

    /**
     * Owns the zoom and pan matrix that is drawn in dispatchDraw, and calls back into this view
     * through GestureCallback.
     */
    private final PhotoGestureHandler gesture;
    private InterceptMoveListener interceptMoveListener;
    private CenterTouchListener centerTouchListener;
    private TrendCallback trendCallback;
    private BoundaryListener boundaryListener;

    private float downX;
    private float downY;
    /**
     * Reset to 0 on each down, and set only on an up that went beyond the touch slop.
     */
    private int dragDirection = 0;
    /**
     * Stays 0 until the first down, then holds a value from 1 to 5 as listed at getTouchRegion.
     */
    private int touchRegion = 0;

    public CartoonReaderView(Context context) {
        this(context, null);
    }

    public CartoonReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gesture = new PhotoGestureHandler(this);
        gesture.setGestureCallback(this);
    }

    public void setInterceptMoveEventListener(InterceptMoveListener l) {
        this.interceptMoveListener = l;
    }

    public void setOnTouchCartoonCenterListener(CenterTouchListener l) {
        this.centerTouchListener = l;
    }

    public void setOnTouchTrendCallback(TrendCallback l) {
        this.trendCallback = l;
    }

    public void setOnTouchBoundaryListener(BoundaryListener l) {
        this.boundaryListener = l;
    }

    public int getManagerOrientation() {
        LayoutManager lm = getLayoutManager();
        // Any other layout manager, or none at all, counts as vertical.
        return lm instanceof LinearLayoutManager ? ((LinearLayoutManager) lm).getOrientation() : LinearLayoutManager.VERTICAL;
    }

    /** Zoomed pages may pan only across the reading direction. */
    public void changeGestureProxyAttribute() {
        // Passes 1 for a vertical list and 0 for a horizontal one. The rect uses the view's
        // current size, so it only holds real bounds after layout.
        gesture.setScrollOrientation(getManagerOrientation() == LinearLayoutManager.VERTICAL ? 1 : 0);
        gesture.setViewRect(0, 0, getWidth(), getHeight());
    }

    /** Drops any zoom, e.g. before the reading direction changes. */
    public void resetOriginalState(int orientation) {
        // Resets both the handler's zoom and its matrix, then invalidate redraws the pages without
        // the transform.
        gesture.resetZoom();
        gesture.suppMatrix.reset();
        invalidate();
    }

    public void moveToPosition(int position, int offset) {
        LayoutManager lm = getLayoutManager();
        // The offset is in pixels from the start edge; other layout managers ignore it and only
        // scroll the position into view.
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, offset);
        } else {
            scrollToPosition(position);
        }
    }

    public void refreshBootomComplete() {
        refreshLoadMoreComplete();
    }

    /** True when a move of (dx, dy) stays within the touch slop, i.e. is still a tap. */
    public boolean checkTouchSlop(float dx, float dy) {
        return !gesture.exceedsTouchSlop(dx, dy);
    }

    public int getDragDirection() {
        return dragDirection;
    }

    /** Where the last touch began: 1 left, 2 right, 3 top, 4 bottom, 5 middle. */
    public int getTouchRegion() {
        return touchRegion;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Only moves are checked, and only when a listener is set; the down point used for the
        // distances was saved by onDown.
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE && interceptMoveListener != null) {
            View child = findChildViewUnder(e.getX(), e.getY());
            // findTouched expects coordinates local to the child, hence subtracting its left and
            // top; it returns the deepest visible descendant under the finger.
            View touched = child != null ? findTouched(child, e.getX() - child.getLeft(), e.getY() - child.getTop()) : null;
            // When the finger is on the row itself, with no inner view under it, the veto is
            // skipped. Otherwise a false answer returns before super is called, so RecyclerView
            // does not take over the move.
            if (touched != null && touched != child
                    && !interceptMoveListener.onInterceptMove(touched, e.getX() - downX, e.getY() - downY, e.getX(), e.getY())) {
                return false;
            }
        }
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The down still goes on to super afterwards, so RecyclerView sees the start of the
            // gesture.
            onDown(e);
        }
        return super.onInterceptTouchEvent(e);
    }

    private View findTouched(View v, float x, float y) {
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            // Walks the children from last to first, so where views overlap the one drawn on top
            // wins; each step shifts x and y into that child's coordinates.
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View c = g.getChildAt(i);
                if (c.getVisibility() == VISIBLE && x >= c.getLeft() && x < c.getRight() && y >= c.getTop() && y < c.getBottom()) {
                    return findTouched(c, x - c.getLeft(), y - c.getTop());
                }
            }
        }
        // A view that is not a group, or a group with no visible child under the point, is itself
        // the answer.
        return v;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The gesture handler sees every event first, including those passed on to RecyclerView
        // below.
        gesture.handleTouch(e);
        if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = e.getX() - downX;
            float dy = e.getY() - downY;
            // For example, dx -120 and dy 30 exceed the slop and the horizontal distance is
            // larger, giving DRAG_LEFT; dx 10 and dy -200 give DRAG_UP.
            if (gesture.exceedsTouchSlop(dx, dy)) {
                if (Math.abs(dx) > Math.abs(dy)) {
                    dragDirection = dx < 0 ? DRAG_LEFT : DRAG_RIGHT;
                } else {
                    dragDirection = dy < 0 ? DRAG_UP : DRAG_DOWN;
                }
                // Means the list can't scroll forward either vertically or horizontally.
                boolean atEnd = !canScrollVertically(1) && !canScrollHorizontally(1);
                // A handled drag returns here, so super.onTouchEvent never sees this up.
                if (atEnd && trendCallback != null && trendCallback.onDragTrend(dragDirection)) {
                    return true;
                }
            }
        }
        return super.onTouchEvent(e);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Applies the zoom and pan matrix to all child drawing; save and restore keep it from
        // affecting anything drawn after the children.
        canvas.save();
        canvas.concat(gesture.suppMatrix);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        View child = findChildViewUnder(event.getX(), event.getY());
        boolean atEnd = !canScrollVertically(1) && !canScrollHorizontally(1);
        if (atEnd && trendCallback != null && trendCallback.onTouchTrend(touchRegion)) {
            return true;
        }
        // Regions 1 and 3 (left, top) turn back at the start. Regions 2 and 4, plus the initial 0,
        // fall to default and turn forward at the end.
        switch (touchRegion) {
            case 5:
                return centerTouchListener != null && centerTouchListener.onCenterTouch(child);
            case 1:
            case 3:
                if (boundaryListener != null && !canScrollVertically(-1) && !canScrollHorizontally(-1)) {
                    boundaryListener.onPrevBoundary();
                    return true;
                }
                return false;
            default:
                if (boundaryListener != null && !canScrollVertically(1) && !canScrollHorizontally(1)) {
                    boundaryListener.onNextBoundary();
                    return true;
                }
                return false;
        }
    }

    @Override
    public void onDoubleTap(MotionEvent event) {
    }

    @Override
    public void onDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        dragDirection = 0;
        // Clamped to at least 1 pixel so the thirds are computed even before layout.
        int w = Math.max(getWidth(), 1);
        int h = Math.max(getHeight(), 1);
        // Left and right thirds are checked before top and bottom. On a 1080 by 1920 view, x 200
        // is region 1 whatever y is; at x 540, y 300 is region 3, y 1700 is region 4 and y 960 is
        // region 5.
        if (downX < w / 3f) {
            touchRegion = 1;
        } else if (downX > w * 2 / 3f) {
            touchRegion = 2;
        } else if (downY < h / 3f) {
            touchRegion = 3;
        } else if (downY > h * 2 / 3f) {
            touchRegion = 4;
        } else {
            touchRegion = 5;
        }
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Redraws so that dispatchDraw picks up the handler's updated matrix.
        invalidate();
    }

    @Override
    public void onFling(float startX, float startY) {
        // Only the y value is passed on, with its sign flipped, as RecyclerView's vertical fling
        // velocity; x is passed as 0.
        fling(0, (int) -startY);
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // Redraws so that dispatchDraw applies the new scale from the handler's matrix.
        invalidate();
    }
}
