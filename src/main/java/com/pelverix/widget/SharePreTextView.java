/*
 * Wraps a string into lines of a fixed pixel width once, when the view is built or its padding
 * changes, and paints them over a solid background. Lines that nearly fill the width are
 * justified, and each line can get a wavy underline. setText splits the text on the "##p#" marker,
 * wraps each piece with Paint.breakText into textList, and derives mAllChildViewHeight. onMeasure
 * then reports that height exactly, with a width of canvasMaxWidth. init must run before setText,
 * because both the wrapping and the height depend on the paint, base_line and line_height.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import app.reader.PageLayoutManager;
import com.core.sdk.core.Logger;
import com.pelverix.util.WaveLineDrawer;
import com.pelverix.util.old.CharClassifier;

import java.util.ArrayList;
import java.util.List;

import kit.DensityUtil;

public class SharePreTextView extends View {

    private final String TAG="SharePreTextView";

    private Paint paint;
    /** 单行高度 */
    private int line_height;
    /** 初始像素 */
    private int base_line;
    /** 最大允许显示宽度 */
    final int canvasMaxWidth;
    /** 视图高度 */
    private int mAllChildViewHeight = 0;
    /** 存储多个行内容 */
    private List<String> textList = new ArrayList<String>();

    /**
     * These paddings are kept apart from the View's own padding: init sets them to 20dp vertical
     * and 15dp horizontal, and setPaddingBySelf replaces them and rewraps the text.
     */
    int paddingTop=0;
    int paddingLeft=0;
    int paddingRight=0;
    int paddingBottom=0;

    /**
     * The text is kept so that setPaddingBySelf can wrap it again with the new width.
     */
    final String text;

    //背景颜色
    int bgColor=0;
    //文字颜色
    int textcolor=0;

    //连线颜色
    private int lineColor = 0;
    /**
     * The wave paint and path are created lazily in the first onDraw where lineColor is not -1,
     * then reused for every line and frame.
     */
    private Paint linePaint = null;
    Path linePath = null;

    /**
     * 初始化画笔
     */
    private void init(Context context) {
        int textSize = DensityUtil.dip2px(context, 16);

        int verticalPadding=DensityUtil.dip2px(context,20);
        int horizontalPadding=DensityUtil.dip2px(context,15);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(textcolor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        
        // Pixel gap added below every line on top of the font's own height.
        int space = 20;
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // 获取了文字的高度
        base_line = Math.round(Math.abs(fontMetrics.ascent) + 0.5f);
        // The line step is the font height plus the gap; for example an ascent of -40, descent 10
        // and leading 0 give round(50.5)=51, plus 20, which is 71, while base_line becomes
        // round(40.5)=41.
        line_height = Math.round(
                Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent) + Math.abs(fontMetrics.leading) + 0.5f)
                + space;

        paddingTop= paddingBottom=verticalPadding;
        paddingLeft=paddingRight=horizontalPadding;

    }

    /**
     * Setting -1 turns the wave off; any other value, including the default 0, makes onDraw build
     * and stroke the wave in that colour, and the change only appears on the next redraw.
     */
    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    /**
     * 获取画笔
     * */
    public Paint getPaint() {
        return paint;
    }

    /**
     * The width is fixed here for the life of the view; init must come before setText because
     * wrapping uses the paint and paddings it sets.
     */
    public SharePreTextView(Context context, int mWidth, String text, int bgColor,int textColor) {
        super(context);

        this.canvasMaxWidth = mWidth;
        this.bgColor=bgColor;
        this.text=text;
        this.textcolor=textColor;
        init(context);
        setText(this.text);
    }

    /**
     * Recolours the existing paint directly and redraws without rewrapping, since the text size
     * and line breaks do not change.
     */
    public void setBgColor(int bgColor, int textColor) {
        this.bgColor = bgColor;
        paint.setColor(textColor);
        invalidate();
    }


    /**
     * Rewraps the stored text against the new horizontal padding and recomputes the height from
     * the new vertical padding.
     */
    public void setPaddingBySelf(int left,int top,int right,int bottom){
        this.paddingTop=top;
        this.paddingLeft=left;
        this.paddingRight=right;
        this.paddingBottom=bottom;
        setText(this.text);
    }

    /**
     * Ignores the parent's constraints and always reports canvasMaxWidth by the height computed in
     * setText.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(
                View.MeasureSpec.makeMeasureSpec(canvasMaxWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mAllChildViewHeight, View.MeasureSpec.EXACTLY));
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger.e(TAG,
                "onDraw(),canvas.width=" + canvas.getWidth() + ",canvas.height=" + canvas.getHeight() + ",mAllChildViewHeight=" + mAllChildViewHeight);
        // With no lines, nothing is painted, not even the background.
        if (textList.size() == 0) {
            return;
        }

        canvas.drawColor(bgColor);

        // The first baseline sits base_line below the top padding, so the ascent of the first line
        // starts exactly at the padding.
        int y = base_line + paddingTop;
        int x=paddingLeft;
        // This is the usable text width, the same value spiltToList wraps against.
        int left = (canvasMaxWidth - x - paddingRight);//可绘制宽度
        if (lineColor != -1) {
            if (linePath == null) {
                linePath = new Path();
                linePaint = new Paint();
                linePaint.setStyle(Paint.Style.STROKE);
                float strokeWidth = 6;
                linePaint.setStrokeWidth(strokeWidth);
            }
            linePaint.setColor(lineColor);
        }
        // 每次绘制一行文字
        for (int i = 0; i < textList.size(); i++) {
            String line = textList.get(i);
            // Measuring and justifying use the trimmed characters, while the unjustified branch
            // draws the untrimmed line.
            char[] chars = line.trim().toCharArray();
            float lineWidth = paint.measureText(chars, 0, chars.length);
            float words = left;
            float difx = words - lineWidth;// 余出的空间
            float extraWidth = 0;
            // 余出的空间不超过两个字宽时两端对齐
            if (difx <= lineWidth / chars.length * 2.0f) {
                float charX = x;
                // The leftover space is shared evenly across the gaps; in the example above, 20px
                // over 13 gaps is about 1.54px added after each character.
                float charSpacing = (words - (lineWidth - 0f)) * 1.0f / (chars.length - 1);// 字符间距
                for (int j = 0; j < chars.length; j++) {
                    float runwidth = paint.measureText(chars, j, 1);
                    // The last character is pushed right by the punctuation factor
                    // PageLayoutManager gives it, times its own width, when that factor is
                    // positive.
                    if (j==chars.length-1) {
                        float value = PageLayoutManager.getPunctuationSpacing(chars[chars.length - 1]);
                        if (value > 0f) {
                            charX += value * runwidth;
                        }
                    }

                    canvas.drawText(chars, j, 1, charX, y, paint);
                    // 每个字符的定位,递加x坐标
                    charX += runwidth + charSpacing;
                }
                if (lineColor != -1) {
                    // Lengthens the wave by about the spacing added by justifying, so that the
                    // underline reaches the spread-out end of the line.
                    extraWidth = (line.length() - 1) * (difx / chars.length);
                }
            }
            else {
                // Loose lines are drawn left-aligned at their natural width.
                canvas.drawText(line, x, y, paint);
            }
            if (lineColor != -1) {
                // The wave runs 20px below the baseline.
                int up = 20;
                int fange = 30;
               int linestartx;
                // A line that begins with two full-width spaces is treated as indented: the wave
                // starts after the indent and is shortened by the same width.
                if (line.startsWith("　　")) {
                    float indentWidth = paint.measureText("　　");
                    linestartx = (int) (x + indentWidth);
                    lineWidth -= indentWidth;
                } else {
                    linestartx = x;
                }
                WaveLineDrawer.buildWavePath(linePath, linestartx, y + up, linestartx + lineWidth + extraWidth, y + up, 6f, fange, 0);
                canvas.drawPath(linePath, linePaint);
            }
            y += line_height;
        }
    }

    /**
     * 设置文字并计算视图高度
     */
    public void setText(String text) {
        // The height is base_line plus one line_height per line after the first, plus both
        // paddings; for example, 3 lines with base_line 41, line_height 71 and 40px of padding
        // give 41+142+40=223. Empty text yields an empty list, so the result is base_line -
        // line_height plus the paddings.
        textList.clear();
        List<String> textChildList = spiltToList(text);
        if (textChildList != null && textChildList.size() > 0) {
            textList.addAll(textChildList);
        }
        mAllChildViewHeight = base_line + (textList.size() - 1) * line_height + paddingTop + paddingBottom;
        Logger.e(TAG,
                "setText(),mAllChildViewHeight=" + mAllChildViewHeight + ",textList.size()=" + textList.size());
    }

    public int getAllChildViewHeight(){
        return this.mAllChildViewHeight;
    }

    /**
     * 将String拆分返回String的集合
     * */
    private List<String> spiltToList(String str) {
        // Every piece between markers starts on a new line, so wrapping never joins text across a
        // marker; an empty piece adds no line.
        String[] split = str.split("##p#");
        List<String> strList = new ArrayList<String>();
        for (String s : split) {
            int length = s.length();
            char[] textCharate=s.toCharArray();
            // 接收测量的文字所占的宽度
            float[] numberArrayOfFloat = new float[]{1.0f};
            int allWidth = canvasMaxWidth - paddingLeft - paddingRight;
            int offset = 0;
            while (offset < length) {
                int count;
                // breakText is only offered the next 100 characters, so no line is longer than 100
                // characters.
                if ((length - offset) < 100) {
                    count = length - offset;
                }
                else {
                    count = 100;
                }
                int breakText = paint.breakText(textCharate, offset, count, allWidth,
                        numberArrayOfFloat);
                // If not even one character fits, the rest of this piece is not laid out.
                if (breakText <= 0 ) {
                    break;
                }
                int end = breakText + offset;
                int lineLength;
                // The break falls inside the piece, so the character that would start the next
                // line is checked.
                if (end < s.length()) {
                    String nextChar = s.substring(end, end + 1);
                    // When the next line would start with one of these punctuation marks, one
                    // character is moved down with it; for example, a break just before "。" moves
                    // the preceding character onto the next line.
                    if (nextChar != null && (nextChar.equals("，") || nextChar.equals("。") || nextChar.equals("；")
                            || nextChar.equals("、") || nextChar.equals("！") || nextChar.equals("？")
                            || nextChar.equals("”") || nextChar.equals(".") || nextChar.equals(","))) {
                        lineLength = breakText - 1;
                    }
                    else {
                        lineLength = breakText;
                    }
                    // When the break splits a run of word characters, the end moves back one
                    // character at a time while the character before it is also a word character,
                    // up to 20 steps. "hello wor|ld" becomes "hello " with "world" on the next
                    // line.
                    if (nextChar != null && nextChar.toCharArray().length == 1
                            && CharClassifier.isWordChar(nextChar.toCharArray()[0])) {
                        // 不拆开连续的字母，最多回退20个字符
                        int backedOff = 0;
                        for (; backedOff < 20 && lineLength > 0; lineLength--) {
                            backedOff++;
                            String prevChar = s.substring(end - 1, end);
                            if (prevChar.toCharArray().length != 1
                                    || !CharClassifier.isWordChar(prevChar.toCharArray()[0])) {
                                break;
                            }
                            end--;
                        }
                    }
                }
                else {
                    lineLength = breakText;
                }

                // If backing off consumed the whole line, lineLength is 0 and the original break
                // is kept, so a long word is split instead of producing an empty line.
                if (lineLength > 0 || breakText == 0) {
                    breakText = lineLength;
                }
                String lineText=new String(textCharate,offset,breakText);
                strList.add(lineText);
                offset += breakText;
                if (offset >= length) {
                    break;
                }
            }

        }
        return strList;

    }


}
