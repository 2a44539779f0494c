/*
 * A View that paints a light grey track over its whole area, then a green fill rising from the
 * bottom; setProgress clamps the value and requests a redraw.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A vertical bar filled from the bottom up to the progress (0..100). */
public class VerticalProgressBar extends View {

    private final Paint paint = new Paint();

    private int progress;

    public VerticalProgressBar(Context context) {
        this(context, null);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so the fill stays inside the view, e.g. 150 becomes 100 and -5
        // becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
        // The fill's top is the height times the unfilled share: with height 200 and progress 30
        // it starts at y = 140.
        canvas.drawRect(0, getHeight() * (100 - progress) / 100f, getWidth(), getHeight(), paint);
    }
}
