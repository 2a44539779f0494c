/*
 * Draws one extra header view over the list's children, outside the adapter, and keeps it in step
 * with scrolling. onLayout and every onScroll call updatePinnedHeader, which finds the group of
 * the first visible row, has the OnHeaderUpdateListener fill the header for it and works out an
 * upward offset; dispatchDraw then paints it at that offset. dispatchTouchEvent claims whole
 * gestures that begin on the painted header. End-of-list loading hangs on the same onScroll,
 * guarded by two flags the owner clears.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the header of the first visible group pinned at its top (the
 * OnHeaderUpdateListener makes and fills it; the next group's row pushes it up). A tap on the
 * pinned header's check box toggles it and tells the CallBackListener; a tap elsewhere on it
 * expands or collapses that group. Scrolled to its end it asks the OnRefreshListener for more.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    /**
     * getPinnedHeaderView is asked only when the listener is set; updateHeader runs on each
     * refresh, often with the same group many times while scrolling.
     */
    public interface OnHeaderUpdateListener {
        View getPinnedHeaderView();

        void updateHeader(View header, int groupPosition);
    }

    public interface HeaderProvider {
        View createHeaderView();

        void updateHeaderView(View firstVisibleGroupView, int firstVisibleGroupPos);
    }

    public interface CallBackListener {
        void onCheckChanged(int groupPosition, boolean checked);
    }

    /**
     * onTopRefreshWithProgress is called only from setOnRefreshListener; onBottomRefresh's return
     * value becomes the bottom loading flag.
     */
    public interface OnRefreshListener {
        void onTopRefreshWithProgress();

        /** Returns true when loading more was started. */
        boolean onBottomRefresh();
    }

    private OnHeaderUpdateListener headerUpdateListener;

    private CallBackListener callBackListener;

    private OnRefreshListener refreshListener;

    private View header;

    /**
     * -1 while nothing is pinned; dispatchDraw then draws no header and touches pass through to
     * the list.
     */
    private int headerGroup = -1;

    /**
     * Zero or negative: how far the header is shifted up so the next group's row is not covered.
     */
    private int headerOffset;

    /**
     * Set on ACTION_DOWN and kept for the whole gesture, so the moves and the up of a gesture
     * started on the header never reach the list.
     */
    private boolean headerTouched;

    /**
     * While either loading flag is set, onScroll asks for no more; only setBottomRefreshComplete
     * and setTopRefreshComplete clear them.
     */
    private boolean bottomLoading;

    private boolean topLoading;

    public PinnedHeaderExpandableListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // super is used so the list itself is the scroll listener that drives both the header and
        // the end-of-list check.
        super.setOnScrollListener(this);
    }

    public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
        this.headerUpdateListener = listener;
        // The header view is fetched once here; a different view from getPinnedHeaderView is seen
        // only when the listener is set again.
        header = listener == null ? null : listener.getPinnedHeaderView();
        // measureChild reads the child's layout params, so a header without any gets full width
        // and its own content height.
        if (header != null && header.getLayoutParams() == null) {
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
    }

    public void setCallBackListener(CallBackListener listener) {
        this.callBackListener = listener;
    }

    /** Hears of pulls for a fresh first page and of scrolls to the end; the first is asked for at once. */
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        if (listener != null) {
            topLoading = true;
            listener.onTopRefreshWithProgress();
        }
    }

    public void setTopRefreshComplete() {
        topLoading = false;
    }

    public void setBottomRefreshComplete() {
        bottomLoading = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The header is not a child of the list, so it is measured and laid out by hand here;
        // updatePinnedHeader measures it again at the list's exact width.
        if (header != null) measureChild(header, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (header != null) header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        updatePinnedHeader();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so it covers the top rows.
        if (header == null || headerGroup < 0) return;
        canvas.save();
        canvas.translate(0, headerOffset);
        drawChild(canvas, header, getDrawingTime());
        canvas.restore();
    }

    private void updatePinnedHeader() {
        if (header == null || headerUpdateListener == null || getExpandableListAdapter() == null) return;
        int first = getFirstVisiblePosition();
        long packed = getExpandableListPosition(first);
        int group = getPackedPositionGroup(packed);
        // Nothing is pinned when the first row belongs to no group, or is itself a group row whose
        // top is fully on screen, since the real row shows there; a child row of group 2 partly
        // scrolled off pins group 2.
        if (group < 0 || (getChildCount() > 0 && getChildAt(0).getTop() >= 0 && getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP)) {
            headerGroup = -1;
            return;
        }
        headerGroup = group;
        headerUpdateListener.updateHeader(header, group);
        // Exact width with unspecified height, so the height follows the content just filled in.
        header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        headerOffset = 0;
        // The next group's flat position minus the first visible one is its index among the
        // children; outside the visible children, the header stays at offset 0.
        int nextGroupPos = getFlatListPosition(getPackedPositionForGroup(group + 1)) - first;
        if (nextGroupPos >= 0 && nextGroupPos < getChildCount()) {
            int top = getChildAt(nextGroupPos).getTop();
            // E.g. a 60 px header with the next group row at top 45 gives offset -15, so the
            // header's bottom meets that row.
            if (top < header.getMeasuredHeight()) headerOffset = top - header.getMeasuredHeight();
        }
        // invalidate makes dispatchDraw repaint the header at its new offset.
        invalidate();
    }

    /** The group whose header is pinned now, or -1. */
    public int getPinnedGroup() {
        return headerGroup;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only the band the header covers counts, shortened by the negative offset; height 60
            // with offset -15 claims y below 45.
            headerTouched = header != null && headerGroup >= 0 && ev.getY() < header.getHeight() + headerOffset;
        }
        if (headerTouched) {
            // The tap fires only when the finger lifts inside the band; y is moved into the
            // header's own coordinates by removing the offset. Every event of a claimed gesture is
            // consumed, even when no tap follows.
            if (ev.getAction() == MotionEvent.ACTION_UP && header != null && headerGroup >= 0 && ev.getY() < header.getHeight() + headerOffset) onPinnedHeaderTap((int) ev.getX(), (int) ev.getY() - headerOffset);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onPinnedHeaderTap(int x, int y) {
        // Only when the point hits no compound button does the tap expand or collapse the group
        // instead.
        CompoundButton check = findCheckAt(header, x, y);
        if (check != null) {
            check.setChecked(!check.isChecked());
            if (callBackListener != null) callBackListener.onCheckChanged(headerGroup, check.isChecked());
        } else if (isGroupExpanded(headerGroup)) {
            collapseGroup(headerGroup);
            // After collapsing, the list is moved to that group's row.
            setSelectedGroup(headerGroup);
        } else {
            expandGroup(headerGroup);
        }
        // The header is refilled at once so it shows the new checked or expanded state.
        updatePinnedHeader();
    }

    private static CompoundButton findCheckAt(View view, int x, int y) {
        // Hidden views and their children are skipped; a compound button is returned as soon as
        // the search reaches it.
        if (view.getVisibility() != VISIBLE) return null;
        if (view instanceof CompoundButton) return (CompoundButton) view;
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        Rect rect = new Rect();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Hit rects are in the parent's coordinates, so the point is shifted into each child's
            // own before recursing; the first matching child by index wins.
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                CompoundButton found = findCheckAt(child, x - child.getLeft(), y - child.getTop());
                if (found != null) return found;
            }
        }
        return null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updatePinnedHeader();
        // A zero total is skipped so an empty list does not ask for more at once.
        if (refreshListener == null || bottomLoading || topLoading || totalItemCount == 0) return;
        // Fires once the last item is on screen; a true return holds further requests until
        // setBottomRefreshComplete, a false one lets the next scroll ask again.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            bottomLoading = refreshListener.onBottomRefresh();
        }
    }
}
