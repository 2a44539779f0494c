/*
 * Keeps a title and a text, never null, and builds StaticLayouts for both afresh on every onDraw
 * at the width inside the padding; setText stores them and invalidates.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

/** The preview of a chapter on the buy page: its title in bold, then its text, wrapped to the width. */
public class PreTextView extends View {

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

    private String text = "";

    private String title = "";

    public PreTextView(Context context) {
        this(context, null);
    }

    public PreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        // 16 scaled pixels, so the size follows the user's font scale.
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 16);
    }

    public void setText(String text, String title) {
        this.text = text == null ? "" : text;
        this.title = title == null ? "" : title;
        reDrawCanvas();
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public void reDrawCanvas() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before layout gives a width, or when padding takes it all, nothing is drawn.
        if (width <= 0) return;
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // One paint serves both blocks, so the typeface is switched before each layout is built.
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        StaticLayout head = new StaticLayout(title, paint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        head.draw(canvas);
        // The body starts below the title plus a gap of one text size; a 50 px title at 48 px text
        // puts it 98 px down.
        canvas.translate(0, head.getHeight() + paint.getTextSize());
        paint.setTypeface(Typeface.DEFAULT);
        // Body lines get 1.3 times the normal spacing and start-aligned text.
        new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.3f, 0f, false).draw(canvas);
        canvas.restore();
    }
}
