package com.pelverix.widget.stickyVerticalViewPager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages stacked vertically, one shown at a time. A page that is scrolled past its end (or whose
 * hint footer, "next: <name>", is tapped) gives way to the next page; setCurrentPosition shows a
 * page directly. The listener hears of each page shown.
 */
public class StickyVerticalViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageChanged(int position);
    }

    private final List<View> pages = new ArrayList<View>();

    private final List<TextView> hints = new ArrayList<TextView>();

    private OnPageChangeListener listener;

    private int current;

    public StickyVerticalViewPager(Context context) {
        this(context, null);
    }

    public StickyVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Adds a page after the others. */
    @Override
    public void addView(final View page) {
        pages.add(page);
        page.setVisibility(pages.size() - 1 == current ? VISIBLE : GONE);
        super.addView(page);
        if (page instanceof RecyclerView) {
            ((RecyclerView) page).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView rv, int state) {
                    if (state == RecyclerView.SCROLL_STATE_IDLE && page == pages.get(current) && !rv.canScrollVertically(1)
                            && rv.computeVerticalScrollRange() > rv.getHeight()) {
                        setCurrentPosition(current + 1);
                    }
                }
            });
        }
    }

    /** Adds a footer to the last page added. */
    public void addFootView(View footer) {
        View last = pages.isEmpty() ? null : pages.get(pages.size() - 1);
        if (last instanceof StickyRecyclerView) ((StickyRecyclerView) last).addFooterView(footer);
    }

    /** Adds to the last page a footer telling the next page's name; a tap on it shows that page. */
    public void addTextHint() {
        final int page = pages.size() - 1;
        TextView hint = new TextView(getContext());
        hint.setGravity(Gravity.CENTER);
        int pad = (int) (getResources().getDisplayMetrics().density * 12);
        hint.setPadding(0, pad, 0, pad);
        hint.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        hint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentPosition(page + 1);
            }
        });
        while (hints.size() < page) hints.add(null);
        hints.add(hint);
        addFootView(hint);
    }

    /** The page names: each page's hint names the page after it. */
    public void setPageTextHint(List<String> names) {
        for (int i = 0; i < hints.size(); i++) {
            TextView hint = hints.get(i);
            if (hint != null && i + 1 < names.size()) hint.setText("继续滑动，查看" + names.get(i + 1));
        }
    }

    public void setCurrentPosition(int position) {
        if (position < 0 || position >= pages.size()) return;
        current = position;
        for (int i = 0; i < pages.size(); i++) pages.get(i).setVisibility(i == position ? VISIBLE : GONE);
        if (listener != null) listener.onPageChanged(position);
    }

    public int getCurrentPosition() {
        return current;
    }

    /** Removes every page. */
    public void clear() {
        pages.clear();
        hints.clear();
        current = 0;
        removeAllViews();
    }

    /** The height a page has to fill: this view's, or its parent's before it is laid out. */
    public int getParentHeight() {
        if (getHeight() > 0) return getHeight();
        return getParent() instanceof View ? ((View) getParent()).getHeight() : 0;
    }
}
