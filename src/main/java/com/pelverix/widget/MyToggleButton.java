/*
 * Draws its own switch in onDraw after the constructor removes the default button drawable and
 * background; CompoundButton's click handling flips the checked state that onDraw reads.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/** An on/off switch: a rounded track (green when on, grey when off) and a white knob; a tap toggles it. */
public class MyToggleButton extends CompoundButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF rect = new RectF();

    public MyToggleButton(Context context) {
        this(context, null);
    }

    public MyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setButtonDrawable(null);
        setBackground(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Asks for 46 by 26 dp, which resolveSize keeps unless the parent's spec is exact or
        // smaller; at density 2 that is 92 by 52 pixels.
        setMeasuredDimension(resolveSize((int) (46 * d), widthMeasureSpec), resolveSize((int) (26 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the height, so the track ends are semicircles; the knob's radius is r less a
        // tenth of the height, leaving a margin around it.
        float w = getWidth(), h = getHeight(), r = h / 2;
        paint.setColor(isChecked() ? Color.rgb(0x4C, 0xAF, 0x50) : Color.rgb(0xBD, 0xBD, 0xBD));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(isChecked() ? w - r : r, r, r - h / 10, paint);
    }
}
