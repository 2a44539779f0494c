/*
 * Draws one dashed line on a white background, along the top edge when lineStyle is 1 and down the
 * left edge for any other value. The colour, style, dash gap, dash width and line width come from
 * styled attributes, with black and 2dp defaults. init builds the path, the paint and the dash
 * effect once from those values. The one-argument constructor passes null attributes to the
 * two-argument one, so both paths run init.
 */
package com.pelverix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.pelverix.R;

import kit.DensityUtil;

/**
 * 画虚线
 *
 */
public class DashLineView extends View {
    private static final int DEFAULT_LINE_STYLE = 0;
    private static final int DEFAULT_LINE_COLOR = 0xff000000;
    /**
     * Instance field initialisers run after the super constructor, so getContext() already returns
     * the context here.
     */
    private final float DEFAULT_LINE_DASH_GAP = DensityUtil.dip2px(getContext(),2);
    private final float DEFAULT_LINE_DASH_WIDTH = DensityUtil.dip2px(getContext(),2);
    private final float DEFAULT_LINE_WIDTH = DensityUtil.dip2px(getContext(),2);

    private Paint mPaint;
    private Path mPath;
    private PathEffect pathEffect;

    private int lineColor;
    private int lineStyle;
    private float dashGap;
    private float dashWidth;
    private float lineWidth;

    public DashLineView(Context context) {
        this(context,null);
    }

    public DashLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.DashLineView);
        lineColor = typedArray.getColor(0,DEFAULT_LINE_COLOR);
        lineStyle = typedArray.getInt(3,DEFAULT_LINE_STYLE);
        dashGap = typedArray.getDimension(1,DEFAULT_LINE_DASH_GAP);
        dashWidth = typedArray.getDimension(2,DEFAULT_LINE_DASH_WIDTH);
        lineWidth = typedArray.getDimension(4,DEFAULT_LINE_WIDTH);
        typedArray.recycle();

        init();
    }

    void init(){
        mPath = new Path();

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(lineColor);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(lineWidth);
        // All four intervals are dashWidth, so each dash and each space has the same length;
        // dashGap is passed as the phase, which shifts where the pattern starts instead of setting
        // the space between dashes.
        pathEffect = new DashPathEffect(new float[]{dashWidth,dashWidth,dashWidth,dashWidth},dashGap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Covers the whole view, including any background, with white before the line is drawn.
        canvas.drawColor(Color.WHITE);
        try{
            mPath.reset();
            // The stroke is centred on the path, so half the line width along the edge lies
            // outside the view.
            mPath.moveTo(0,0);

            float height = getHeight();
            if(lineStyle == 1){
                float width = getWidth();
                mPath.lineTo(width,0);
            }else{
                mPath.lineTo(0,height);
            }

            mPaint.setPathEffect(pathEffect);
            canvas.drawPath(mPath,mPaint);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
