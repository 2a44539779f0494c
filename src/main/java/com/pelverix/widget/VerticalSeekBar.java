/*
 * Draws a vertical slider as three layers: a rounded track centred horizontally between top and
 * bottom padding, a filled part from the track top down to the current Y, and a round thumb at
 * that Y. mCurrentY is shared state. It is set from progress in onSizeChanged and setProgress, set
 * from finger Y during drags, and clamped to the track while drawing. drawBg must run before the
 * other two layers, because it fills mRectF, which processOutSide clamps against. Progress grows
 * downward, with 0 at the top.
 */
package com.pelverix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.SeekBar;

import com.pelverix.R;
import com.pelverix.model.GlobalConfig;

/**
 * 垂直的SeekBar
 */
public class VerticalSeekBar extends AppCompatSeekBar {

    private static final float DEFAULT_BAR_SCALE      = 4f;// 默认圆点直径与背景条宽度的比例
    private static final int   DEFAULT_THUMB_COLOR    = GlobalConfig.GLOBAL_COLOR; // 默认拖动圆点颜色

    private RectF mRectF; // 绘制背景的矩形

    private int mWidth; // 控件宽度
    private int mHeight; // 控件高度

    private int   mSeekWidth;// 拖动圆点的直径
    private int   mBgWidth;  // 进度条宽度
    private int   mThumbColor = DEFAULT_THUMB_COLOR;// 拖动圆点的颜色
    private int   mBgColor = Color.WHITE; // 进度条背景颜色
    private int   mProgressColor = DEFAULT_THUMB_COLOR; // 被选择的进度条颜色
    private float barScale = DEFAULT_BAR_SCALE; // 圆点直径与背景条宽度的比例
    private int   mMax = 100; // 最大值
    private int   mProgress = 0; // 进度值
    private float mCurrentY; // 当前滚动到的y值
    private SeekBar.OnSeekBarChangeListener mListener; // 事件监听器
    private Paint  mPaint; // 画笔
    /**
     * Reused on every draw instead of allocating a rectangle inside onDraw.
     */
    final RectF mProRect = new RectF();

    public VerticalSeekBar(Context context) {
        super(context);
        init(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        mPaint = new Paint();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(1);
        mRectF = new RectF();
        // The attrs may be null from the one-argument constructor, in which case every value below
        // falls back to its default.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VerticalSeekBar);

        mMax = array.getInt(R.styleable.VerticalSeekBar_verticalSeekbar_max, 100);

        mProgress = array.getInt(R.styleable.VerticalSeekBar_verticalSeekbar_progress, 0);

        // The default of 10 is taken as raw pixels. With barScale 4 it gives a track 10 / 4 = 2.5,
        // truncated to 2 px wide.
        mSeekWidth = array.getDimensionPixelSize(R.styleable.VerticalSeekBar_verticalSeekbar_seekWidth, 10);
        mBgColor = array.getColor(R.styleable.VerticalSeekBar_verticalSeekbar_bgColor, Color.WHITE);
        mProgressColor = array.getColor(R.styleable.VerticalSeekBar_verticalSeekbar_progressColor, DEFAULT_THUMB_COLOR);
        mThumbColor = array.getColor(R.styleable.VerticalSeekBar_verticalSeekbar_thumbColor, DEFAULT_THUMB_COLOR);
        barScale = array.getFloat(R.styleable.VerticalSeekBar_verticalSeekbar_barScale,DEFAULT_BAR_SCALE);
        array.recycle();
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base seek bar draws first, and the custom layers are painted over it in this order.
        super.onDraw(canvas);
        drawBg(canvas);
        drawProgress(canvas);
        drawThumb(canvas);
    }

    /**
     * 画被拖动的部分
     */
    private void drawProgress(Canvas canvas) {
        mPaint.setColor(mProgressColor);
        // Clamps mCurrentY into the track bounds just computed by drawBg. For example, progress 0
        // yields -5 from getProgressY, which becomes the track top here.
        processOutSide();
        float left = mRectF.left;
        float top = mRectF.top;
        float right = mRectF.right;
        float bottom = mCurrentY;
        float barR = mBgWidth / 2f;
        mProRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mProRect, barR, barR, mPaint);
    }

    /**
     * 画拖动圆点
     */
    private void drawThumb(Canvas canvas) {
        processOutSide();
        mPaint.setColor(mThumbColor);
        canvas.drawCircle(mWidth / 2, mCurrentY, mSeekWidth / 2, mPaint);
    }

    /**
     * 如果滚动越过边界,则修正
     */
    private void processOutSide() {
        // 将Y限制在背景条的上下边界之内
        if (mCurrentY <= mRectF.top)
            mCurrentY = mRectF.top;
        if (mCurrentY >= mRectF.bottom)
            mCurrentY = mRectF.bottom;
    }

    /**
     * 画背景
     */
    private void drawBg(Canvas canvas) {
        mPaint.setColor(mBgColor);
        int top = getPaddingTop();
        mRectF.left = (mWidth - mBgWidth) / 2f;
        mRectF.top = top + 0;
        mRectF.right = mRectF.left + mBgWidth;
        // The top padding cancels out, so the bottom is mHeight minus the bottom padding.
        mRectF.bottom = mRectF.top + mHeight - getPaddingBottom() - top;
        float barR = mBgWidth / 2f;
        canvas.drawRoundRect(mRectF, barR, barR, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // These actions return without invalidating, so nothing is redrawn.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE)
            return false;
        boolean isHaveListener = mListener != null;// 是否有监听器
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null)
                    parent.requestDisallowInterceptTouchEvent(true); // 不允许父控件拦截触摸事件
                if (isHaveListener)
                    mListener.onStartTrackingTouch(this); // 1.开始拖动控件
                break;
            case MotionEvent.ACTION_MOVE:
                float currentY = event.getY();
                // The raw Y is clamped to the view height, not to the padded track; drawing clamps
                // it further.
                if (currentY < 0)
                    currentY = 0;
                if (currentY > mHeight)
                    currentY = mHeight;
                mCurrentY = currentY;
                if (isHaveListener) {
                    // With mHeight 200 and mMax 100, each unit is 2 px, so Y 73.4 gives progress
                    // 36 after truncation.
                    float fen = mHeight / (float) mMax;// 每份的高度
                    mProgress = (int) (mCurrentY / fen);
                    mListener.onProgressChanged(this, mProgress, true); // 2.正在拖动
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isHaveListener)
                    mListener.onStopTrackingTouch(this); // 3.停止拖动控件
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = this.getWidth();
        mHeight = this.getHeight();
        // The track width is derived from the thumb diameter. A 20 px thumb with a scale of 4
        // gives a 5 px track.
        mBgWidth = (int) (mSeekWidth / barScale);
        mCurrentY = getProgressY();
    }

    @Override
    public void setMax(int max) {
        // Only stores the value. The thumb moves to match it on the next setProgress or size
        // change.
        mMax = max;
    }

    @Override
    public void setProgress(int progress) {
        mProgress = progress;
        mCurrentY = getProgressY();
        invalidate();
    }

    @Override
    public int getProgress() {
        return mProgress;
    }

    /**
     * 获取进度对应Y坐标
     */
    private float getProgressY() {
        // Maps progress to Y, then shifts up by half the thumb diameter. With height 200, max 100,
        // progress 50 and a 10 px thumb, the result is 100 - 5 = 95.
        float fen = mHeight / (float) mMax;
        float processValue = mProgress * fen;
        return processValue-(mSeekWidth / 2f);
    }
}
