/*
 * TextView that shows a fixed sample paragraph and restyles it from a ReaderStyle, so font, size,
 * bold and line spacing can be previewed. setReaderStyle stores the style and applies typeface,
 * text size and fake bold to the paint. It then sets extra line spacing built from a 42 px base
 * plus three terms: one for font size, one for line-space rate and one for the font label. The
 * per-font term comes from fontSizeMap, which init fills in multiples of one dp in pixels.
 */
package com.pelverix.model;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelverix.core.ReaderStyle;

import java.util.HashMap;
import java.util.Map;
import kit.DensityUtil;

public class LineSpacePreView extends TextView {
    private        Map<String, Integer> fontSizeMap = null;
    private int dp1Px = 0;
    private final String           drawTxt          = "就是因为年轻，所有的悲伤和快乐都显得那么深刻，轻轻一碰就惊天动地。时间在让你成长的同时，也让你看开了许多，没什么非你不可，也没什么不可失去，尽管艰难，依然坚强。";
    private ReaderStyle readerStyle = null;

    public LineSpacePreView(Context context) {
        this(context.getApplicationContext(), null);
        init();
    }

    public LineSpacePreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public LineSpacePreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setText(drawTxt);
        // One dp in pixels for this display. Every font offset in the map is a multiple of it, so
        // the offsets scale with screen density.
        dp1Px = DensityUtil.dip2px(getContext(), 1.0f);
        fontSizeMap = new HashMap<String, Integer>();
        // 不同字体额外增加的行间距
        fontSizeMap.put("\u65b9\u6b63\u5b8b\u523b\u672c\u79c0\u6977\u4f53", dp1Px * 2);
        fontSizeMap.put("\u65b9\u6b63\u8424\u96ea\u4f53", dp1Px * 2);
        fontSizeMap.put("\u65b9\u6b63\u9f99\u722a\u4f53", dp1Px * 1);
        fontSizeMap.put("\u65b9\u6b63\u55b5\u545c\u4f53", dp1Px * 3);
        fontSizeMap.put("\u65b9\u6b63\u4e66\u5b8b\u4f53", dp1Px * 3);
        fontSizeMap.put("\u65b9\u6b63\u4eff\u5b8b\u4f53", dp1Px * 3);
        fontSizeMap.put("\u65b9\u6b63\u6977\u4f53", dp1Px * 4);
        fontSizeMap.put("\u65b9\u6b63\u9ed1\u4f53", dp1Px * 3);
        fontSizeMap.put("\u9ed8\u8ba4", 0);
    }

    /**
     * Until this is called, the sample shows in the TextView's own styling. A null style is stored
     * but changes nothing.
     */
    public void setReaderStyle(ReaderStyle readerStyle) {
        this.readerStyle = readerStyle;
        initTextPaintByReaderStyle(readerStyle);
        invalidate();
    }

    private void initTextPaintByReaderStyle(ReaderStyle readerStyle) {
        if (readerStyle == null)
            return;

        if (getPaint() != null) {
            getPaint().setTypeface(FontHelper.getTypeface(readerStyle.getFontStyle(), getContext()));
            getPaint()
                    .setTextSize(readerStyle.getFontSize());
            // The flag is set in both branches, so switching a style from bold to regular clears
            // it.
            if (readerStyle.isBolded())
                getPaint().setFakeBoldText(true);
            else
                getPaint().setFakeBoldText(false);
            // Multiplier 1 keeps normal line height and adds the computed pixels as extra space
            // between lines.
            setLineSpacing(getRowSpaceByReaderStyle(), 1);
        }
    }

    private int getRowSpaceByReaderStyle() {
        // Total in pixels: base 42, plus the size term, plus the rate term, plus the font label's
        // map entry (0 for a label not in the map). Example: size 54 gives (18-18)*3 = 0, rate
        // 10.6 gives 0, and an unmapped label gives 0, so the result is 42. readerStyle is
        // non-null here because the caller returns early on null.
        int result = 42;
        result += getRowSpaceByTextSize(readerStyle.getFontSize());
        result += getRowSpaceByLineSpaceRate(readerStyle.getLineSpaceRate());
        String fLabel = FontHelper.getFontStyleLable(readerStyle);
        result += fontSizeMap.containsKey(fLabel) ? fontSizeMap.get(fLabel) : 0;
        return result;
    }

    /**
     * 根据字体大小设置行间距
     */
    private static int getRowSpaceByTextSize(int textSize) {
        // Uses integer division. Size 60 gives (20-18)*3 = 6. Size 54 gives 0. Size 50 gives
        // (16-18)*3 = -6, so sizes below 54 shrink the spacing.
        return (textSize / 3 - 18) * 3;
    }

    /**
     * Returns 0 outside 10.1 to 11.1 and at 10.6. Otherwise it gives one dp per tenth away from
     * 10.6, positive above and negative below. Example with dp1Px 3: rate 10.9 gives round(0.3*10)
     * = 3 units, so 9 px; rate 10.4 gives 2 units, so -6 px.
     */
    private int getRowSpaceByLineSpaceRate(float lineSpaceRate) {
        int result = 0;
        if (lineSpaceRate < 10.1f) {
            return 0;
        }
        if (lineSpaceRate > 11.1f) {
            return 0;
        }
        // Exact float comparison. A rate very close to 10.6 misses this branch, but its difference
        // rounds to 0 units anyway.
        if (lineSpaceRate == 10.6f) {
            return 0;
        }
        float diff = lineSpaceRate - 10.6f;
        float diffAbs = Math.abs(diff);
        int unit = Math.round(diffAbs * 10);
        int re = dp1Px * unit;
        if (diff > 0) {
            return re;
        }
        result -= re;
        return result;
    }

    /**
     * Draws as a plain TextView. All styling is applied to the paint and line spacing beforehand.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
