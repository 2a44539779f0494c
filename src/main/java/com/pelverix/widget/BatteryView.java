/*
 * Draws a battery icon at 22 by 11 dp unless the parent sets the size: a grey outline, a solid cap
 * on the right, and an inner bar whose width follows the stored power and turns red at 20 percent
 * or less. setPower clamps the value and redraws.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A battery icon for the reader's status line: an outline, a cap and a fill for the power left. */
public class BatteryView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int power = 100;

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The power left, in percent (0..100). */
    public void setPower(int power) {
        // Clamps out-of-range input, so 150 is stored as 100 and -5 as 0.
        this.power = Math.max(0, Math.min(100, power));
        invalidate();
    }

    public int getPower() {
        return power;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (22 * d), widthMeasureSpec), resolveSize((int) (11 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the height but never under 1 px; the cap takes a twelfth of the
        // width.
        float w = getWidth(), h = getHeight(), stroke = Math.max(1f, h / 10f), cap = w / 12f;
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawRect(stroke / 2, stroke / 2, w - cap - stroke / 2, h - stroke / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(w - cap, h / 3, w, h * 2 / 3, paint);
        paint.setColor(power <= 20 ? Color.RED : Color.GRAY);
        float inner = w - cap - 2 * stroke;
        // With w=66 and h=33, stroke is 3.3 and inner is 54.5, so the bar spans 51.2 px at 100 and
        // 25.6 px at 50.
        canvas.drawRect(stroke * 1.5f, stroke * 1.5f, stroke * 1.5f + (inner - stroke) * power / 100f, h - stroke * 1.5f, paint);
    }
}
