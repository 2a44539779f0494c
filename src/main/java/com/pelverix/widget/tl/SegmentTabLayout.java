/*
 * Restyles the sliding tab row as a segmented control of plain titles. Whenever the inherited
 * updateTabs runs, this override repaints every tab after it, and the empty onDraw leaves out the
 * parent's underline.
 */
package com.pelverix.widget.tl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Segmented tabs of given titles: the current segment is filled, the others outlined. */
public class SegmentTabLayout extends SlidingTabLayout {

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabData(String[] titles) {
        addTabs(titles);
    }

    @Override
    protected void updateTabs(int position) {
        super.updateTabs(position);
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            GradientDrawable bg = new GradientDrawable();
            bg.setStroke(dp(1), selectedColor);
            // Each tab gets a fresh 1 dp outline in selectedColor and only the current one is
            // filled. Its title is set white here, overwriting the colour the parent just gave it.
            bg.setColor(i == position ? selectedColor : Color.TRANSPARENT);
            View tab = tabsContainer.getChildAt(i);
            tab.setBackground(bg);
            ((TextView) ((ViewGroup) tab).getChildAt(0)).setTextColor(i == position ? Color.WHITE : selectedColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }
}
