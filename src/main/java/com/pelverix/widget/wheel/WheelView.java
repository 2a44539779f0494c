/*
 * Stacks one view per adapter item in a vertical LinearLayout and moves that whole column with
 * translationY, so the current item lands on the middle visible row. setCurrentItem and scroll
 * both clamp the index to the adapter's range and cancel any running turn. placeAt turns an index,
 * fractional while animating, into the offset, and onMeasure sizes the wheel to visibleItems rows
 * of the first item's height.
 */
package com.pelverix.widget.wheel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelverix.widget.wheel.adapters.AbstractWheelTextAdapter;

/**
 * A vertical wheel of its adapter's items with the current item in the middle row of the visible
 * ones; scroll(items, duration) turns it by that many items with the interpolator set.
 */
public class WheelView extends FrameLayout {

    private final LinearLayout itemsLayout;

    private AbstractWheelTextAdapter adapter;

    private int visibleItems = 5;

    private int currentItem;

    private Interpolator interpolator;

    private ValueAnimator animator;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setVisibleItems(int count) {
        this.visibleItems = Math.max(1, count);
        requestLayout();
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        itemsLayout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            itemsLayout.addView(adapter.getItem(i), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Keeps the old index while it is still valid, otherwise the last item, or 0 for an empty
        // adapter.
        setCurrentItem(Math.min(currentItem, Math.max(0, adapter.getCount() - 1)));
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return adapter;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (animator != null) animator.cancel();
        int count = adapter == null ? 0 : adapter.getCount();
        // With no adapter or no items the index is 0; otherwise index 9 of 6 items becomes 5, and
        // -2 becomes 0.
        currentItem = count == 0 ? 0 : Math.max(0, Math.min(count - 1, index));
        placeAt(currentItem);
    }

    /** Turns the wheel by the given number of items over the given milliseconds. */
    public void scroll(int items, int duration) {
        final int from = currentItem;
        final int to = from + items;
        if (adapter == null || items == 0) return;
        if (animator != null) animator.cancel();
        // The target is clamped before animating: current 3, items 5 and count 6 give a `to` of 8
        // and a run from 3 to 5.
        currentItem = Math.max(0, Math.min(adapter.getCount() - 1, to));
        animator = ValueAnimator.ofFloat(from, currentItem);
        animator.setDuration(Math.max(0, duration));
        if (interpolator != null) animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                placeAt((Float) a.getAnimatedValue());
            }
        });
        animator.start();
    }

    private int itemHeight() {
        View first = itemsLayout.getChildAt(0);
        // Every row is taken to be as tall as item 0. This is 0 before measuring or with no items,
        // which leaves the column unmoved.
        return first == null ? 0 : first.getMeasuredHeight();
    }

    private void placeAt(float index) {
        // The integer half of visibleItems picks the middle row: 5 rows, index 3 and item height
        // 40 give (2 - 3) * 40 = -40.
        itemsLayout.setTranslationY((visibleItems / 2 - index) * itemHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int h = itemHeight() * visibleItems;
        // Only a height the parent leaves open is replaced; an exact height, or no measured items,
        // keeps what super chose.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && h > 0) {
            setMeasuredDimension(getMeasuredWidth(), h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Item heights are known only after measuring, so the column is placed again here, while a
        // running turn keeps placing itself.
        if (animator == null || !animator.isRunning()) placeAt(currentItem);
    }
}
