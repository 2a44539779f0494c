/*
 * Draws an outlined circle in the centre of the view with either a 45-degree X or a simple face
 * inside it, chosen by isDrawDel. The colour, the mode and the radius come from styled attributes
 * at indices 0, 2 and 1, and can be changed later through setters that redraw the view. The radius
 * is clamped while drawing so the circle fits within half the width. The stroke is 2dp wide, and
 * the arms of the X stop 20dp inside the circle.
 */
package com.pelverix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelverix.R;

import kit.DensityUtil;

public class CustomCircleView extends View {

    private static final String TAG = CustomCircleView.class.getSimpleName();

    private Paint circlePaint;
    private int paintColor;
    float delPadding = 0;
    float strokeWidth = 0;
    private float currentRadius;
    private RectF oval = new RectF();
    private boolean isDrawDel = true;

    public CustomCircleView(Context context) {
        this(context, null);
    }

    public CustomCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paintColor = Color.WHITE;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomCircleView, 0, 0);
            paintColor = typedArray.getColor(0, Color.WHITE);
            // The integer attribute defaults to 1, which means draw the X; any other value draws
            // the face.
            isDrawDel = typedArray.getInt(2, 1) == 1;
            currentRadius = typedArray.getDimensionPixelSize(1, 0);
            typedArray.recycle();
        }
        delPadding = DensityUtil.dip2px(context, 20);
        strokeWidth = DensityUtil.dip2px(context, 2);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(paintColor);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moves the origin to the view's centre, so every shape below is drawn relative to the
        // centre.
        canvas.translate(getWidth() / 2, getHeight() / 2);
        float maxRadius = getWidth() / 2 - strokeWidth;
        // The clamped value is written back into the field, so getCurrentRadius returns it after a
        // draw; with width 200 and a 4px stroke the radius is capped at 96.
        if (currentRadius > maxRadius) {
            currentRadius = maxRadius;
        }
        // The colour and style are set again on each draw because the same paint is switched
        // between stroke and fill below.
        circlePaint.setColor(paintColor);
        circlePaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(0, 0, currentRadius, circlePaint);

        circlePaint.setStyle(Paint.Style.FILL);
        if (isDrawDel) {
            //两条垂直的线
            canvas.rotate(45);
            canvas.drawLine(0, -currentRadius + delPadding, 0, currentRadius - delPadding, circlePaint);
            canvas.drawLine(-currentRadius + delPadding, 0, currentRadius - delPadding, 0, circlePaint);
        } else {
            // The eyes are filled dots whose radius equals the stroke width, placed a third of the
            // radius up and to each side of the centre.
            canvas.drawCircle(-currentRadius / 3, -currentRadius / 3, strokeWidth, circlePaint);
            canvas.drawCircle(currentRadius / 3, -currentRadius / 3, strokeWidth, circlePaint);

            circlePaint.setStyle(Paint.Style.STROKE);
            oval.set(-currentRadius / 2, -currentRadius / 2, currentRadius / 2, currentRadius / 2);
            // Angles run clockwise from 3 o'clock, so a 180-degree sweep from 0 draws the lower
            // half of the oval as a smile.
            canvas.drawArc(oval, 0, 180, false, circlePaint);
        }
    }

    public void setDrawDel(boolean drawDel) {
        isDrawDel = drawDel;
        invalidate();
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
        invalidate();
    }

    public void setRadius(float radius) {
        this.currentRadius = radius;
        invalidate();
    }

    public float getCurrentRadius() {
        return currentRadius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
