// Stands in for the maker's core SDK class com.core.sdk.ui.listview.PullToRefreshListView.
package com.core.sdk.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import scroll.ScrollListener;

/**
 * A ListView with a refresh header and a load-more footer. Pulling down at the top calls
 * onTopRefresh; reaching the last row calls onBottomRefresh, which says whether more is loading.
 * The caller ends each with setTopRefreshComplete / setBottomRefreshComplete.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onTopRefresh();

        boolean onBottomRefresh();
    }

    private final TextView headerText;

    private final TextView footerText;

    private OnRefreshListener refreshListener;

    private List<ScrollListener> scrollListeners = new ArrayList<ScrollListener>();

    private boolean topRefreshing;

    private boolean bottomRefreshing;

    private float downY = -1;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerText = addBar(true);
        footerText = addBar(false);
        setOnScrollListener(this);
    }

    private TextView addBar(boolean header) {
        LinearLayout wrap = new LinearLayout(getContext());
        TextView text = new TextView(getContext());
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setGravity(Gravity.CENTER);
        text.setVisibility(View.GONE);
        wrap.addView(text, new LinearLayout.LayoutParams(-1, -2));
        if (header) addHeaderView(wrap, null, false);
        else addFooterView(wrap, null, false);
        return text;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnScrollStateChangedListenerList(List<ScrollListener> listeners) {
        this.scrollListeners = listeners == null ? new ArrayList<ScrollListener>() : listeners;
    }

    public void setTopRefreshComplete() {
        topRefreshing = false;
        headerText.setVisibility(View.GONE);
    }

    public void setBottomRefreshComplete() {
        bottomRefreshing = false;
        footerText.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && !topRefreshing && ev.getY() - downY > getHeight() / 6f) {
                    headerText.setText("松开刷新");
                    headerText.setVisibility(View.VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (downY >= 0 && !topRefreshing && headerText.getVisibility() == View.VISIBLE) {
                    topRefreshing = true;
                    headerText.setText("正在刷新...");
                    if (refreshListener != null) refreshListener.onTopRefresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (ScrollListener l : scrollListeners) l.onScrollStateChanged(this, scrollState);
        if (scrollState == SCROLL_STATE_IDLE && !bottomRefreshing && refreshListener != null
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() >= getCount() - 1) {
            bottomRefreshing = refreshListener.onBottomRefresh();
            if (bottomRefreshing) {
                footerText.setText("加载中...");
                footerText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (ScrollListener l : scrollListeners) l.onScroll(this, firstVisibleItem, visibleItemCount, totalItemCount);
    }
}
