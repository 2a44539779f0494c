/*
 * A ViewGroup that creates rounded TextView tags and flows them left to right, starting a new row
 * when the next tag would pass the right padding edge. onMeasure and onLayout make the same
 * row-breaking walk with an 8 dp gap, so the measured height matches where the tags are placed.
 * The style is applied as each tag is created, so setTagStyleModel only affects tags added after
 * it is called.
 */
package com.pelverix.widget.tagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Tags laid out in rows that wrap at the view's width. Style 0 shows grey outlined tags; style 1
 * fills them with colours in turn. A tap tells the listener the tag's view and position.
 */
public class TagsView extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(View tagView, int position);
    }

    /**
     * The style 1 fill colours, chosen by tag position and repeating every five tags.
     */
    private static final int[] COLORS = {0xFFEF5350, 0xFF42A5F5, 0xFF66BB6A, 0xFFFFA726, 0xFFAB47BC};

    private int styleModel;

    private OnTagClickListener listener;

    public TagsView(Context context) {
        this(context, null);
    }

    public TagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTagStyleModel(int style) {
        this.styleModel = style;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    /** Adds a tag per text, after those shown already. */
    public void addTagViews(List<String> tags) {
        for (String text : tags) {
            // The position is the tag's index among all children, so it keeps counting across
            // calls; it also picks the fill colour.
            final int position = getChildCount();
            TextView tag = new TextView(getContext());
            tag.setText(text);
            tag.setPadding(dp(12), dp(5), dp(12), dp(5));
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(14));
            if (styleModel == 1) {
                // For example, the seventh tag (position 6) gets COLORS[1].
                bg.setColor(COLORS[position % COLORS.length]);
                tag.setTextColor(Color.WHITE);
            } else {
                bg.setStroke(dp(1), Color.LTGRAY);
                tag.setTextColor(Color.DKGRAY);
            }
            tag.setBackground(bg);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onTagClick(v, position);
                }
            });
            addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int gap = dp(8), x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        int right = width - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A tag that begins a row is never moved down, so a tag wider than the row stays on
            // its own row.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > right) {
                x = getPaddingLeft();
                // The next row starts below the tallest tag of the previous row, plus the gap.
                y += rowHeight + gap;
                rowHeight = 0;
            }
            // The gap is added after every tag, but the wrap test checks only where the tag itself
            // would end.
            x += child.getMeasuredWidth() + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The width is the full spec size; the height is the bottom of the last row plus padding,
        // fitted to the spec by resolveSize. Example: at density 2 (gap 16 px) with no padding,
        // two rows of 30 px tags give 30 + 16 + 30 = 76.
        setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int gap = dp(8), x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        // This is the same walk as onMeasure, but it uses the laid-out width r - l, so rows match
        // the measured height when that width equals the measured one.
        int right = r - l - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            // The coordinates are relative to this view, as child.layout expects.
            child.layout(x, y, x + w, y + h);
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
