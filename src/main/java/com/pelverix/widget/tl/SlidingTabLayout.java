/*
 * Builds a row of tabs from titles, each a FrameLayout holding a centred TextView and a hidden
 * badge, and keeps one current index. Taps, pager page changes and rebuilt titles all end in
 * updateTabs, which records the current tab, recolours the titles, scrolls toward it and redraws
 * the underline. Taps go through setCurrentTab, which also moves a bound pager, and then tell the
 * listener; strip scrolls are passed on as onScroll.
 */
package com.pelverix.widget.tl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs (child 0 is the LinearLayout of tab views), with a line under the
 * current tab and a MsgView badge per tab. Bound to a ViewPager (its page titles), a tap selects
 * the page; the current tab follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Child i is the tab at position i. Inside it, child 0 is the title TextView and child 1 the
     * MsgView, an order that updateTabs, getMsgView and subclasses cast on.
     */
    protected final LinearLayout tabsContainer;

    private final Paint indicatorPaint = new Paint();

    private ViewPager viewPager;

    private OnTabSelectListener listener;

    private int currentTab;

    protected int selectedColor = Color.rgb(0xF4, 0x43, 0x36);

    protected int normalColor = Color.rgb(0x66, 0x66, 0x66);

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        // Without this the view skips onDraw, so the underline would not be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(selectedColor);
    }

    protected int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /** Shows a tab per page title of the pager and follows its page changes. */
    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        // A pager without an adapter yields no tabs; null page titles become empty strings below.
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        String[] titles = new String[count];
        for (int i = 0; i < count; i++) {
            CharSequence t = pager.getAdapter().getPageTitle(i);
            titles[i] = t == null ? "" : t.toString();
        }
        addTabs(titles);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page changes from swipes only update the tabs; the OnTabSelectListener is not
                // told of them.
                updateTabs(position);
            }
        });
        updateTabs(pager.getCurrentItem());
    }

    protected void addTabs(String[] titles) {
        tabsContainer.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            FrameLayout tab = new FrameLayout(getContext());
            TextView title = new TextView(getContext());
            title.setText(titles[i]);
            title.setGravity(Gravity.CENTER);
            title.setPadding(dp(12), 0, dp(12), 0);
            tab.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            MsgView msg = new MsgView(getContext());
            msg.setVisibility(View.GONE);
            FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.END);
            msg.setMinWidth(dp(16));
            tab.addView(msg, mlp);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the current tab only reports a reselect and leaves the pager and
                    // the tabs as they are.
                    if (position == currentTab) {
                        if (listener != null) listener.onTabReselect(position);
                        return;
                    }
                    setCurrentTab(position);
                    if (listener != null) listener.onTabSelect(position);
                }
            });
            // WRAP_CONTENT width with weight 1: with fillViewport, a row narrower than the view is
            // stretched and the spare width is shared evenly, while a wider row just scrolls.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        // Keeps the current index in range for the new titles: current 4 with 3 titles gives 2,
        // and no titles give 0.
        updateTabs(Math.min(currentTab, Math.max(0, titles.length - 1)));
    }

    protected void updateTabs(int position) {
        currentTab = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView title = (TextView) ((ViewGroup) tabsContainer.getChildAt(i)).getChildAt(0);
            title.setTextColor(i == position ? selectedColor : normalColor);
            title.setSelected(i == position);
        }
        View tab = tabsContainer.getChildAt(position);
        // Scrolls so the tab sits centred: left 300 and width 100 in a 400-wide view give 300 -
        // 150 = 150, and tabs near the start clamp to 0. A null tab (an empty row) skips the
        // scroll.
        if (tab != null) smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        invalidate();
    }

    public void setCurrentTab(int position) {
        if (viewPager != null && viewPager.getCurrentItem() != position) {
            // The pager's page listener then calls updateTabs too. The call below still runs, so
            // the tabs change even with no pager or when the page was already shown.
            viewPager.setCurrentItem(position);
        }
        updateTabs(position);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public int getTabCount() {
        return tabsContainer.getChildCount();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /** The badge of the given tab, or null when there is no such tab. */
    public MsgView getMsgView(int position) {
        if (position < 0 || position >= getTabCount()) return null;
        return (MsgView) ((ViewGroup) tabsContainer.getChildAt(position)).getChildAt(1);
    }

    /** Shows the count on the tab's badge (a dot when the count is 0 or less). */
    public void showMsg(int position, int count) {
        MsgView msg = getMsgView(position);
        if (msg == null) return;
        // An empty text leaves the badge as a dot at its 16 dp minimum size.
        msg.setText(count > 0 ? String.valueOf(count) : "");
        msg.setVisibility(View.VISIBLE);
    }

    public void hideMsg(int position) {
        MsgView msg = getMsgView(position);
        if (msg != null) msg.setVisibility(View.GONE);
    }

    /** Moves the tab's badge left by leftPadding dp from the corner, and down by what bottomPadding has over 16 dp. */
    public void setMsgMargin(int position, float leftPadding, float bottomPadding) {
        MsgView msg = getMsgView(position);
        if (msg == null) return;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) msg.getLayoutParams();
        lp.rightMargin = dp(leftPadding);
        // The 16 dp badge height is taken off: bottomPadding 20 gives a 4 dp top margin, and
        // anything up to 16 gives 0.
        lp.topMargin = Math.max(0, dp(bottomPadding) - dp(16));
        msg.setLayoutParams(lp);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View tab = tabsContainer.getChildAt(currentTab);
        // Passes the new and old scroll x with the current tab's bounds, so the listener can place
        // things relative to that tab.
        if (listener != null && tab != null) listener.onScroll(this, l, tab.getLeft(), tab.getWidth(), oldl);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null) return;
        int h = getHeight();
        // A 2 dp bar along the bottom edge under the middle half of the tab: left 100 and width
        // 200 span x 150 to 250.
        canvas.drawRect(tab.getLeft() + tab.getWidth() / 4f, h - dp(2), tab.getRight() - tab.getWidth() / 4f, h, indicatorPaint);
    }
}
