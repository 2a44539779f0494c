/*
 * Draws a fixed icon at the top-left and then wraps the text around it in a 14dp brown font, with
 * a 10dp gap between lines. onMeasure sets the icon rectangle first, because measureLines makes
 * the first line shorter by the icon's right edge plus half a gap; the view height is then worked
 * out from the line count. onDraw repeats the same breakText steps to find where each line starts
 * and ends, so it depends on mBriefRect, mLines and mTextHeight as set by the last measure. The
 * width spec must be EXACTLY, and the custom measuring and all drawing are skipped while the text
 * is null or empty.
 */
package com.pelverix.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.pelverix.R;

/**
 * 简短评论
 */
public class BriefCommentView extends View {

    private TextPaint mPaint;

    /**
     * 文字大小
     */
    private float mTextSize;

    /**
     * 文字间隔
     */
    private float mTextSpace;

    /**
     * 文字高度
     */
    private float mTextHeight;

    /**
     * 行数
     */
    private int mLines;

    private String mText;

    /**
     * 标题图片位置
     */
    final RectF mBriefRect = new RectF();

    private Bitmap mBriefBit;

    public BriefCommentView(Context context) {
        super(context);
        init(context);
    }

    public BriefCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BriefCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        Resources ct = context.getResources();
        float d = ct.getDisplayMetrics().density;

        // Converts dp to pixels but keeps the result as a float, so the +0.5f rounding offset
        // stays in the value; at density 2 the text size is 28.5px.
        mTextSize = 14 * d + 0.5f;
        mTextSpace = 10 * d + 0.5f;

        mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(0xFF875D37);

        mBriefBit = BitmapFactory.decodeResource(ct, R.drawable.ic_brief_comment);
    }

    public void setText(String text) {
        mText = text;

        // The line count and height depend on the text, so a new layout pass is needed as well as
        // a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mText == null || mText.length() == 0) {
            return;
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Lines are wrapped to the size in the width spec, so an AT_MOST or UNSPECIFIED width is
        // rejected rather than guessed.
        if (widthMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("Width mode must is MeasureSpec.EXACTLY.");
        }

        // This string is only measured, to set the icon's width; it is never drawn.
        String title = "编辑推荐：";
        float titleWidth = mPaint.measureText(title);

        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);

        Paint.FontMetrics fms = mPaint.getFontMetrics();
        // The ascent is negative, so this gives the full height of one line.
        mTextHeight = fms.descent - fms.ascent;

        // The icon covers the width of the title string and one line of height, at the top-left
        // corner. It is set before the lines are counted, since the first line starts after it.
        mBriefRect.set(0, 0, titleWidth, mTextHeight);
        measureLines(maxWidth);

        int height = (int) (mLines * mTextHeight + (mLines - 1) * mTextSpace + 0.5f);

        if (heightMode == MeasureSpec.EXACTLY) {
            // An exact height is used only when it is larger, so the view never cuts off its text.
            height = Math.max(MeasureSpec.getSize(heightMeasureSpec), height);
        }

        setMeasuredDimension(maxWidth, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mText == null || mText.length() == 0) {
            return;
        }

        if (mBriefBit == null) {
            mBriefBit = BitmapFactory.decodeResource(getResources(), R.drawable.ic_brief_comment);
        }

        // A null source rectangle scales the whole bitmap into the icon rectangle.
        canvas.drawBitmap(mBriefBit, null, mBriefRect, mPaint);

        int maxWidth = getWidth();
        int textLength = mText.length();
        int start = 0, end = 0, measuredCount;
        float x = 0, y = 0;

        for (int i = 0; i < mLines; i++) {
            if (i == 0) {
                // This offset must match the width taken off the first line in measureLines, or
                // the drawn lines would break in different places from the counted ones.
                x = mBriefRect.right + mTextSpace / 2;
                measuredCount = mPaint.breakText(mText, true, maxWidth - x, null);
                end = start + measuredCount;
                // The baseline sits one descent above the bottom of the first row, which is the
                // same as -ascent.
                y = mTextHeight - mPaint.getFontMetrics().descent;
            } else {
                x = 0;
                start = end;
                // Lines after the first start at x = 0 and may use the full width.
                measuredCount = mPaint.breakText(mText, start, textLength, true, maxWidth, null);
                end += measuredCount;
                y += mTextHeight + mTextSpace;
            }

            canvas.drawText(mText, start, end, x, y, mPaint);
        }
    }

    private void measureLines(int maxWidth) {
        int textLength = mText.length();

        mLines = 1;

        // The first line's width excludes the icon and half a gap; the loop then adds full-width
        // lines until every character has been placed.
        int measuredCount = mPaint.breakText(mText, true, maxWidth - (mTextSpace / 2 + mBriefRect.right), null);
        while (measuredCount < textLength) {
            measuredCount += mPaint.breakText(mText, measuredCount, textLength, true, maxWidth, null);
            mLines++;
        }
    }
}
