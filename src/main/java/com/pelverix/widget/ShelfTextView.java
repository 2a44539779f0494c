/*
 * Wraps a title into at most two lines, each no wider than a seven-character sample string at
 * 12dp, and draws them from the left. The first line is both narrowed and shifted right by
 * paddingOfFirst. setText optionally converts the text to Traditional Chinese, fills strList and
 * invalidates. onDraw paints the background colour, sets the layout height to the line count times
 * the font height whenever that product changes, then draws each line. setPaddingOfFirst affects
 * wrapping only if it is called before setText.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelverix.core.PaintUtils;
import com.pelverix.util.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

import kit.DensityUtil;

import taobe.tec.jcc.JChineseConvertor;

public class ShelfTextView extends View {

    List<String> strList = new ArrayList<>();
    private Paint mTextPaint;

    private int lastViewHeight = 0;

    public ShelfTextView(Context context) {
	this(context, null);
    }

    public ShelfTextView(Context context, AttributeSet attrs) {
	this(context, attrs, 0);
    }

    public ShelfTextView(Context context, AttributeSet attrs, int defStyleAttr) {
	// Both the View and the paint setup get the application context rather than the caller's
	// context.
	super(context.getApplicationContext(), attrs, defStyleAttr);
	init(context.getApplicationContext());
    }

    private void init(Context context) {
	mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	mTextPaint.setTextAlign(Paint.Align.LEFT);
	mTextPaint.setTextSize(DensityUtil.dip2px(context, 12));
	mTextPaint.setColor(0xff353c46);
    }

    public Paint getTextPaint() {
	return mTextPaint;
    }

    /**
     * 废弃
     */
    public void setText_old(String text){
	this.text=text;
	try {
	    strList.clear();
	    int length = text.length();
	    for (int i = 0; i < text.length(); ) {
		int startIndex= i;
		int endIndex= i+7;
		if (endIndex>=length){
		    endIndex=length;
		}
		String item=text.substring(startIndex,endIndex);
		if (strList.size()>=1 && endIndex<length){
		    item=item.substring(0,6)+"...";
		}
		strList.add(item);
		i=endIndex;
		if(i>=length){
		    break;
		}
		if (strList.size()>=2){
		    break;
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	invalidate();
    }

	/**
	 * If the Traditional Chinese conversion throws, the unconverted text is kept and laid out.
	 */
	public void setText(String text) {
		try {
			if (LocaleHelper.isTraditionalChinese()) {
				text = JChineseConvertor.getInstance().s2t(text);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.text = text;
			try {
				strList.clear();
				int lineWidth ;
				// The measured width of the sample string at the current paint size is the width
				// limit for every line.
				lineWidth = (int) mTextPaint.measureText("七个字的中文字");
				float[] measureWidth = new float[]{1.0f};
				int offset = 0;
				int lineCount = 0;
				for (int i = offset; i < text.length(); ) {
					int realWidth = lineWidth;
					// Only the first line loses paddingOfFirst; for example, a 168px limit with
					// 24px of first-line padding leaves 144px.
					if (lineCount == 0) {
						realWidth -= paddingOfFirst;
					}
					boolean measureForwards = true;
					int end = text.length();
					int start = offset;
					int maxWidth = realWidth;
					int breakText = mTextPaint.breakText(text, start, end, measureForwards, maxWidth, measureWidth);
					// A null text throws at the length check after the clear, so it ends with an
					// empty list and a redraw.
					if (breakText <= 0) {
						break;
					}
					String currentLine = text.substring(offset, offset + breakText);
					offset += breakText;
					strList.add(currentLine);
					i += breakText;
					lineCount++;
					// Text beyond the second line is dropped without any ellipsis.
					if (strList.size()>=2) {
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			invalidate();
	}

    private String text;
    public  String getText(){
	return text;
    }
    @Override
    protected void onDraw(Canvas canvas) {
	super.onDraw(canvas);
	// A plain colour background is filled onto the canvas before the text.
	if (getBackground() instanceof ColorDrawable) {
	    ColorDrawable cd = ((ColorDrawable)getBackground());
	    if (cd != null) {
		canvas.drawColor(cd.getColor());
	    }
	}
	if (strList == null || strList.size() == 0) {
	    return;
	}

	int width = canvas.getWidth();
	int paddingLeft = getPaddingLeft();
	int paddingRight = getPaddingRight();

	float x = getPaddingLeft();
	Paint.FontMetrics fontMetrics = PaintUtils.getFontMetrics(mTextPaint);

	// The first baseline is the font's absolute ascent, as PaintUtils reports it, below the top
	// padding.
	float baseTop = (int) PaintUtils.getAscentAbs(fontMetrics) + getPaddingTop();
	int height = (int) PaintUtils.getScaledFontHeight(fontMetrics, 1);
	ViewGroup.LayoutParams layoutParams = getLayoutParams();
	// The height is only pushed to the layout params when the line count times the line height
	// differs from the last value set, so redraws do not keep requesting layout. The height counts
	// no padding.
	if (strList.size() * height != this.lastViewHeight) {
	    layoutParams.height = strList.size() * height;
	    setLayoutParams(layoutParams);
	    this.lastViewHeight = strList.size() * height;
	}
	for (int i = 0; i < strList.size(); i++) {
	    float margin = 0;
	    // The first line is shifted by the same amount its wrap width was reduced by.
	    if (i == 0) {
		margin = paddingOfFirst;
	    }
	    canvas.drawText(strList.get(i), x + margin, baseTop, mTextPaint);
	    baseTop += height;
	}
    }

    private int paddingOfFirst = 0;

    /**
     * Stores the offset only; it neither rewraps the current text nor redraws.
     */
    public void setPaddingOfFirst(int paddingOfFirst) {
	this.paddingOfFirst = paddingOfFirst;
    }


    /**
     * Returns a width factor for a punctuation character: 0.5 for the first group, 0.4 for the
     * second and 0 for anything else.
     */
    private float isSymbal(char c) {
	String temp = String.valueOf(c);
	float size = 0;
	if (temp.equals("，") || temp.equals("。") || temp.equals("：") || temp.equals("！")) {
	    size = .5f;
	}
	else if (temp.equals("“") || temp.equals("”") || temp.equals("？")) {
	    size = .4f;
	}
	return size;
    }

}
