/*
 * A horizontal row of equal tabs that follows a ViewPager. setViewPager registers a listener: its
 * scroll callbacks move the underline smoothly, and its selection callback recolours the tabs.
 * current and offset are shared by those callbacks, highlight and dispatchDraw, which draws the
 * underline over the children. A tab click sets the pager's page, and the pager reports back
 * through the same listener.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** A row of equal tabs over a ViewPager: the current tab is coloured and underlined; a tap selects its page. */
public class ViewPagerIndicator extends LinearLayout {

    private static final int SELECTED = Color.rgb(0xF4, 0x43, 0x36);

    private static final int NORMAL = Color.rgb(0x66, 0x66, 0x66);

    private final Paint paint = new Paint();

    private ViewPager viewPager;

    private int current;

    private float offset;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        paint.setColor(SELECTED);
    }

    public void setTabTitles(List<String> titles) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) viewPager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Colours the newly built tabs, keeping the current index.
        highlight(current);
    }

    /** Follows the pager's pages, starting at the given one. */
    public void setViewPager(ViewPager pager, int position) {
        this.viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int p, float positionOffset, int pixels) {
                // p is the left page of the visible pair, and positionOffset is the fraction
                // scrolled toward the next, so the underline slides between tabs during a drag.
                current = p;
                offset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int p) {
                highlight(p);
            }
        });
        pager.setCurrentItem(position);
        // If the pager is already on that page, no selection event arrives, so the tabs are
        // coloured here directly.
        highlight(position);
    }

    private void highlight(int position) {
        current = position;
        // Resetting offset makes the underline jump to sit under the chosen tab.
        offset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? SELECTED : NORMAL);
        }
        invalidate();
    }

    public int getCurrentTab() {
        return current;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() == 0) return;
        // Example: width 600 with 3 tabs gives w = 200; at current 1 and offset 0.5, the line runs
        // from 1.5 * 200 + 50 = 350 to 450, half a tab wide and centred.
        float w = getWidth() / (float) getChildCount();
        float left = (current + offset) * w + w / 4;
        // The underline is 2 dp thick along the bottom edge, drawn after the children so it lies
        // on top of them.
        float line = getResources().getDisplayMetrics().density * 2;
        canvas.drawRect(left, getHeight() - line, left + w / 2, getHeight(), paint);
    }
}
