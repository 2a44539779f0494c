/*
 * Reserves space in getItemOffsets and paints it in onDraw, and both call hasDivider, so a row
 * that gets a gap is the same row that gets a rectangle. The rectangle spans the list's width
 * inside its padding, narrowed further by the margins. The last-row check counts all adapter
 * items.
 */
package com.pelverix.recyclerview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap of the given height under each row of a vertical list and fills it with the given
 * colour, inset by the left and right margins (colour 0 leaves the gap empty). The last row gets
 * one too unless setDrawLastDivider(false).
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    private final int height;

    private final int marginLeft;

    private final int marginRight;

    private boolean drawLastDivider = true;

    public DividerDecoration(int color, int height) {
        this(color, height, 0, 0);
    }

    public DividerDecoration(int color, int height, int marginLeft, int marginRight) {
        this.paint.setColor(color);
        this.height = height;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
    }

    public void setDrawLastDivider(boolean draw) {
        this.drawLastDivider = draw;
    }

    public void setShowLastDivider(boolean show) {
        setDrawLastDivider(show);
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // A view without an adapter position, such as one being removed, gets neither a gap nor a
        // rectangle.
        if (position < 0) return false;
        // With drawLastDivider false and 5 items, positions 0 to 3 get a divider and position 4
        // does not.
        return drawLastDivider || position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A colour of 0 is fully transparent, so the gaps are kept but nothing is painted.
        if (paint.getColor() == 0) return;
        int left = parent.getPaddingLeft() + marginLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - marginRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) continue;
            // The rectangle starts below the row's bottom margin, so the margin itself is not
            // painted over.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
