/*
 * Holds the reader's display settings, persisted through ORMLite in the _reader_style table, and
 * clamps values as they are read or written. Font size is bounded by pixel limits that are
 * converted from dips once and cached in static AtomicIntegers. Line spacing outside 10.1 to 11.1
 * resets to 10.6, and flip effects 2 and 10 become 3. Several getters write the clamped value back
 * into the field, so reading a style can change it. createDefault builds density-scaled defaults,
 * copy and clone make shallow field copies, and isSameStyle and needsReload compare two styles
 * through the other style's getters.
 */
package com.pelverix.core;

import com.pelverix.base.SupperApplication;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

import skin.SkinManager;
import kit.DensityUtil;

/**
 * 阅读器配置
 */
@DatabaseTable(tableName = "_reader_style")
public class ReaderStyle implements Serializable, Cloneable {

    public ReaderStyle() {
        super();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, so it returns a shallow copy whose reference fields are shared with
        // this object.
        return copy();
    }

    private static final long         serialVersionUID = 1L;
    /**
     * Zero marks a limit as not yet computed. The first getter call converts the dip value through
     * the application instance and stores the result, and later calls return the stored value.
     */
    private static final AtomicInteger minLineWidthCache   = new AtomicInteger(0);
    private static final AtomicInteger maxFontSizeCache    = new AtomicInteger(0);
    private static final AtomicInteger minFontSizeCache    = new AtomicInteger(0);
    private static final String className = ReaderStyle.class.getSimpleName();
    /**
     * 字体大小
     */
    @DatabaseField(columnName = "font_size")
    private int                       fontSize;
    /**
     * 加粗
     */
    @DatabaseField(columnName = "bolded")
    private boolean                   bolded;
    /**
     * 左边距
     */
    @DatabaseField(columnName = "padding_left")
    private int                       paddingLeft;
    /**
     * 上边距
     */
    @DatabaseField(columnName = "padding_top")
    private int                       paddingTop;
    /**
     * 右边距
     */
    @DatabaseField(columnName = "padding_right")
    private int                       paddingRight;
    /**
     * 底边距
     */
    @DatabaseField(columnName = "padding_bottom")
    private int                       paddingBottom;
    /**
     * 行间距
     */
    @DatabaseField(columnName = "line_space_rate")
    private float                     lineSpaceRate    = 10.6f;
    /**
     * 简体
     */
    @DatabaseField(columnName = "language_simple")
    private boolean                   languageSimple   = true;
    /**
     * Primary key; it is 1 unless setId changes it, and createDefault leaves it at 1.
     */
    @DatabaseField(columnName = "_id", id = true)
    private int                       id               = 1;
    @DatabaseField(columnName = "use_sound_control")
    private int                       useSoundControl  = 1;

    /**
     * 当前阅读器使用的字体主题
     */
    @DatabaseField(columnName = "theme_id")
    private String                    themeId;

    @DatabaseField(columnName = "theme_last_id")
    private String themeLastId;

    /**
     * 阅读器的字体
     */
    @DatabaseField(columnName = "font_style")
    private String fontStyle = "default";


    /**
     * Defaults to 3. Both the getter and the setter turn 2 and 10 into 3.
     */
    @DatabaseField(columnName = "simple_flip_effect")
    private int simpleFlipEffect = 3;

    @DatabaseField(columnName = "screen_open_time")
    private int screenOpenTime = 2;

    public void setId(int id) {
        this.id = id;
    }


    /**
     * 获取当前阅读器字体大小
     *
     * @return
     */
    public int getFontSize() {
        // Values at or below min become min, and values above max become max, both written back.
        // At 3x density (min 42 px, max 120 px), a stored 0 reads as 42 and 200 reads as 120.
        int min = getMinFontSize();
        int max = getMaxFontSize();
        if (fontSize <= min) {
            fontSize = min;
        } else if (fontSize > max) {
            fontSize = max;
        }
        return fontSize;
    }

    /**
     * 设置当前阅读器字体大小
     *
     * @param fontSize
     */
    public void setFontSize(int fontSize) {
        // The raw value is stored first and then replaced by the clamped one, with the same bounds
        // as getFontSize.
        this.fontSize = fontSize;
        int min = getMinFontSize();
        int max = getMaxFontSize();
        if (fontSize <= min) {
            this.fontSize = min;
        } else if (fontSize > max) {
            this.fontSize = max;
        }
    }

    /**
     * 是不是加粗状态
     *
     * @return
     */
    public boolean isBolded() {
        return bolded;
    }

    /**
     * 设置加粗
     *
     * @param
     */
    public void setBolded(boolean bolded) {
        this.bolded = bolded;
    }

    /**
     * 获取左边距
     *
     * @return
     */
    public int getPaddingLeft() {
        // Zero or negative padding reads as 10 pixels. Top and bottom padding have no such
        // fallback and return the raw field.
        return paddingLeft > 0 ? paddingLeft : 10;
    }

    /**
     * 设置左边距
     *
     * @param paddingLeft
     */
    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    /**
     * 获取顶部边距
     *
     * @return
     */
    public int getPaddingTop() {
        return paddingTop;
    }

    /**
     * 设置顶部边距
     *
     * @param paddingTop
     */
    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    /**
     * 获取右边距
     *
     * @return
     */
    public int getPaddingRight() {
        return paddingRight > 0 ? paddingRight : 10;
    }

    /**
     * 设置右边距
     *
     * @param paddingRight
     */
    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    /**
     * 获取底边距
     *
     * @return
     */
    public int getPaddingBottom() {
        return paddingBottom;
    }

    /**
     * 设置底边距
     *
     * @param paddingBottom
     */
    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    /**
     * 是不是简体
     *
     * @return
     */
    public boolean isLanguageSimple() {
        return languageSimple;
    }

    /**
     * 返回当前的行间距百分比
     *
     * @return
     */
    public float getLineSpaceRate() {
        // The bounds are inclusive: 10.1 and 11.1 are kept, while 10.0 or 12 is reset to 10.6 and
        // written back.
        if (lineSpaceRate < 10.1f || lineSpaceRate > 11.1f) {
            this.lineSpaceRate = 10.6f;
        }
        return lineSpaceRate;
    }

    /**
     * 设置当前行间距百分比
     *
     * @param lineSpaceRate
     */
    public void setLineSpaceRate(float lineSpaceRate) {
        this.lineSpaceRate = lineSpaceRate;
        if (lineSpaceRate < 10.1f || lineSpaceRate > 11.1f) {
            this.lineSpaceRate = 10.6f;
        }
    }

    /**
     * 设置当前字体是否为简体
     *
     * @param languageSimple
     */
    public void setLanguageSimple(boolean languageSimple) {
        this.languageSimple = languageSimple;
    }

    /**
     * 获取阅读器的翻书模式
     * @return
     */
    public int getSimpleFlipEffect(){
        // Stored values of 2 or 10, for instance loaded from the database, are rewritten to 3 on
        // read.
        if(this.simpleFlipEffect==2||this.simpleFlipEffect==10){
            this.simpleFlipEffect=3;
        }
        return this.simpleFlipEffect;
    }

    /**
     * 设置阅读器的翻书模式
     * @param simpleFlipEffect
     */
    public void setSimpleFlipEffect(int simpleFlipEffect){
        this.simpleFlipEffect=simpleFlipEffect;
        if(this.simpleFlipEffect==2||this.simpleFlipEffect==10){
            this.simpleFlipEffect=3;
        }
    }

    /**
     * 获取阅读器的字体主题
     *
     * @return
     */
    public String getThemeId() {
        return themeId;
    }

    /**
     * 设置阅读器的字体主题
     *
     * @param
     */
    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public String getThemeLastId() {
        return themeLastId;
    }

    /**
     * 是否使用音量键翻页
     *
     * @return
     */
    public int getUseSoundControl() {
        return useSoundControl;
    }

    /**
     * 是否使用音量键翻页
     *
     * @param useSoundControl
     */
    public void setUseSoundControl(int useSoundControl) {
        this.useSoundControl = useSoundControl;
    }

    /**
     * 获取当前阅读器的字体
     * @return
     */
    public String getFontStyle(){
        return fontStyle;
    }

    /**
     * 设置当前阅读器的字体
     * @param fontStyle
     */
    public void setFontStyle(String fontStyle){
        this.fontStyle=fontStyle;
    }

    public int getScreenOpenTime(){
        return this.screenOpenTime;
    }

    /**
     * 是不是当前夜晚模式
     *
     * @return
     */
    public static boolean isNightMode() {
        // Night mode depends only on the skin name "night", compared case-insensitively.
        return "night".equalsIgnoreCase(SkinManager.getInstance().getSkinName());
    }

    /**
     * 创建默认的ReaderStyle对象
     *
     * @return
     */
    public static ReaderStyle createDefault() {
        ReaderStyle readerStyle = new ReaderStyle();
        SupperApplication app = SupperApplication.getInstance();

        // ps is one hundredth of dip2px(100), truncated to an int and at least 1, so a value of
        // 275 gives 2.
        int ps = Math.max((int) (DensityUtil.dip2px(app, 100) / 100f), 1);

        // The setter clamps this to the min and max font size.
        readerStyle.setFontSize(DensityUtil.dip2px(app, 20));
        // The side paddings are 20 per ps unit: with ps 2, left and right padding are 40.
        int pls = 20 * ps;
        readerStyle.setBolded(false);
        readerStyle.setLineSpaceRate(10.6f);
        readerStyle.setPaddingLeft(pls);
        readerStyle.setPaddingRight(pls);
        readerStyle.setPaddingTop(Math.round(13*ps));
        readerStyle.setPaddingBottom(16*ps);
        readerStyle.setLanguageSimple(true);
        readerStyle.setThemeId("1");
        readerStyle.setUseSoundControl(1);
        return readerStyle;
    }

    /**
     * 获取可以接受的最小边距,大概为1dip
     *
     * @return
     */
    public static int getMinLineWidth() {
        // A cached value above zero is returned. Otherwise dip2px(1) is computed and stored before
        // it is returned.
        if (minLineWidthCache.get() > 0) {
            return minLineWidthCache.get();
        }
        int lineWidth = DensityUtil.dip2px(SupperApplication.getInstance(), 1);
        minLineWidthCache.set(lineWidth);
        return lineWidth;
    }

    /**
     * 获取可以接受的最大字号
     *
     * @return
     */
    public static int getMaxFontSize() {
        if (maxFontSizeCache.get() > 0) {
            return maxFontSizeCache.get();
        }
        int size = DensityUtil.dip2px(SupperApplication.getInstance(), 40);
        maxFontSizeCache.set(size);
        return size;
    }

    /**
     * 获取可以接受的最小字号
     *
     * @return
     */
    public static final int getMinFontSize() {
        if (minFontSizeCache.get() > 0) {
            return minFontSizeCache.get();
        }
        int size = DensityUtil.dip2px(SupperApplication.getInstance(), 14);
        minFontSizeCache.set(size);
        return size;
    }

    public void onNightModeChanged(boolean isNight) {
    }

    /**
     * Uses Object.clone, so the copy shares the String fields with this object. It returns null if
     * cloning throws.
     */
    public ReaderStyle copy() {
        ReaderStyle dest = null;
        try {
            dest = (ReaderStyle) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return dest;
    }

    /**
     * Compares every persisted field except id. Fields of this are read directly, except the
     * clamped paddings, while the other's are read through getters, which clamp and may write back
     * into other. Requires non-null fontStyle on this.
     */
    public boolean isSameStyle(ReaderStyle other) {
        if (other == null) {
            return false;
        }
        boolean b1 = (this.fontSize == other.getFontSize());
        boolean b2 = (this.bolded == other.isBolded());
        boolean b3 = (this.getPaddingLeft() == other.getPaddingLeft());
        boolean b4 = (this.getPaddingRight() == other.getPaddingRight());
        boolean b5 = (this.paddingTop == other.getPaddingTop());
        boolean b6 = (this.paddingBottom == other.getPaddingBottom());
        boolean b7 = (this.lineSpaceRate == other.getLineSpaceRate());
        boolean b8 = (this.languageSimple == other.isLanguageSimple());
        boolean b9 = (this.themeId == null ? other.getThemeId() == null : this.themeId.equals(other.getThemeId()));
        // A null themeLastId on either side counts as a match, unlike themeId on the line above,
        // which needs both to be null.
        boolean b10 = (this.themeLastId==null||other.getThemeLastId()==null)||this.themeLastId.equals(other.getThemeLastId());
        boolean b11 = (this.useSoundControl == other.getUseSoundControl());
        boolean b12 = this.fontStyle.equals(other.getFontStyle());
        boolean b13 = this.simpleFlipEffect == other.getSimpleFlipEffect();
        boolean b14 = this.screenOpenTime == other.getScreenOpenTime();

        return b1 && b2 && b3 && b4 && b5 && b6 && b7 && b8 && b9 && b10 && b11 && b12 && b13 && b14;
    }

    /**
     * 判断另外一种风格是否影响阅读造成重载
     *
     * @param b
     * @return
     */
    public boolean needsReload(ReaderStyle b) {
        if (b == null) {
            // A null style never asks for a reload.
            return false;
        }
        // Compares the same fields as isSameStyle except themeLastId, useSoundControl and
        // screenOpenTime, so a change only to those does not trigger a reload. This side's
        // fontSize, paddingTop, paddingBottom and lineSpaceRate are read raw, while b's values go
        // through its clamping getters.
        boolean b1 = (this.fontSize == b.getFontSize());
        boolean b2 = (this.bolded == b.isBolded());
        boolean b3 = (this.getPaddingLeft() == b.getPaddingLeft());
        boolean b4 = (this.getPaddingRight() == b.getPaddingRight());
        boolean b5 = (this.paddingTop == b.getPaddingTop());
        boolean b6 = (this.paddingBottom == b.getPaddingBottom());
        boolean b7 = (this.lineSpaceRate == b.getLineSpaceRate());
        boolean b8 = (this.languageSimple == b.isLanguageSimple());
        boolean b9 = (this.themeId == null ? b.getThemeId() == null : this.themeId.equals(b.getThemeId()));
        // this.fontStyle must be non-null; a null fontStyle on b compares as different.
        boolean b10=this.fontStyle.equals(b.getFontStyle());
        boolean b11 = this.simpleFlipEffect == b.getSimpleFlipEffect();

        boolean needReload =  !(b1 && b2 && b3 && b4 && b5 && b6 && b7 && b8 && b9&&b10&&b11);
        // A theme id of "1000" on this style forces a reload whatever the comparison gave.
        if(this.themeId!=null&&this.themeId.equals("1000")){
            needReload=true;
        }
        return needReload;
    }
}
