/*
 * Builds text Paint objects from a ReaderStyle and turns font metrics into line heights.
 * createPaint gets the text color from the theme that ThemeManager returns for the style's theme
 * id, and takes the size, typeface and fake-bold setting from the style. It throws a
 * RuntimeException when the style or that theme is null. getFontMetrics uses the metrics of a
 * default paint when a paint reports all-zero metrics, and the height helpers work on the metrics
 * returned. toTraditional converts simplified text to traditional text through one shared
 * JChineseConvertor.
 */
package com.pelverix.core;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.pelverix.base.SupperApplication;
import com.pelverix.model.FontHelper;
import com.pelverix.model.FontThemeItem;

import taobe.tec.jcc.JChineseConvertor;

public class PaintUtils {

    private static int                    cacheCount         = 0;

    /**
     * Stays null until the first call to toTraditional creates it; later calls reuse that
     * instance.
     */
    private static JChineseConvertor chineseConvertor = null;

    /**
     * 将ReaderStyle对于的信息导入到Paint对象里去
     *
     * @param readerStyle
     * @return
     */
    public static Paint createPaint(ReaderStyle readerStyle, Context context) {
        if (readerStyle == null) {
            throw new RuntimeException("readerStyle is null");
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setAntiAlias(true);

        paint.setTextAlign(Paint.Align.LEFT);

        FontThemeItem fontThemeItem = ThemeManager.getTheme(readerStyle.getThemeId());

        if (fontThemeItem == null) {
            throw new RuntimeException("ThemeManager.map can't contanis key:" + readerStyle.getThemeId());
        }

        paint.setColor(fontThemeItem.getTextColor());
        // getFontSize clamps the style's size to its min and max and writes the result back into
        // the style, so the paint never gets a size outside that range.
        paint.setTextSize(readerStyle.getFontSize()); //设置当前阅读器字体大小

        Typeface typeface = FontHelper.getTypeface(readerStyle.getFontStyle(),context); //设置当前阅读器字体
        paint.setTypeface(typeface);

        if (readerStyle.isBolded()) {
            paint.setFakeBoldText(true);
        } else {
            paint.setFakeBoldText(false);
        }
        return paint;
    }

    /**
     * 获取当前paint实例的字体高度
     *
     * @param fm
     * @return
     */
    public static float getFontHeight(Paint.FontMetrics fm) {
        // Ascent is negative (above the baseline) and descent is positive, so the difference is
        // the full glyph height: ascent -28 and descent 7 give 35.
        return fm.descent - fm.ascent;
    }

    /**
     * 获取当前paint实例的fontMetrics,这个是支持空页面处理的,当出现paint所有的度量值为0的情况时,我们会重建fontMetrics
     *
     * @param paint
     * @return
     */
    public static Paint.FontMetrics getFontMetrics(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();

        // Only an all-zero result counts as unusable; any one nonzero field keeps the paint's own
        // metrics. The baseline field is not checked.
        if (fm.ascent == 0 && fm.descent == 0 && fm.bottom == 0 && fm.leading == 0 && fm.top == 0) {
            return createDefaultFontMetrics();
        }
        return fm;
    }

    /**
     * Uses a throwaway paint with the default typeface, no bold and the application-wide font
     * size, so the result does not depend on the caller's paint.
     */
    private static Paint.FontMetrics createDefaultFontMetrics() {
        Paint p = new Paint();

        p.setAntiAlias(true);

        // setFlags replaces every flag, leaving only anti-aliasing and bitmap filtering set.
        p.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        p.setTextAlign(Paint.Align.LEFT);

        p.setTextSize(SupperApplication.getFontSize());

        p.setFakeBoldText(false);

        p.setTypeface(Typeface.DEFAULT);

        return p.getFontMetrics();
    }

    /**
     * 传入一个简体文本转成繁体后返回
     *
     * @param simpleText
     * @return
     */
    public static String toTraditional(String simpleText) {
        try {
            if (chineseConvertor == null) {
                chineseConvertor = JChineseConvertor.getInstance();
            }
            simpleText = chineseConvertor.s2t(simpleText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return simpleText;
    }

    public static float getAscentAbs(Paint.FontMetrics fontMetrics) {
        // Ascent is negative in Android metrics, so the absolute value is the distance above the
        // baseline.
        return Math.abs(fontMetrics.ascent);
    }

    public static float getDescentAbs(Paint.FontMetrics fontMetrics) {
        return Math.abs(fontMetrics.descent);
    }

    public static float getScaledFontHeight(Paint.FontMetrics fm, float textScaleX) {
        // Scales the full height by the horizontal text scale: a height of 35 with a scale of 1.2
        // gives 42.
        return (getFontHeight(fm)) * textScaleX;
    }

}
