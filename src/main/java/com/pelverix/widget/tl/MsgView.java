package com.pelverix.widget.tl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A small count badge on a tab: white text on a red round background (the default style). */
public class MsgView extends TextView {

    public MsgView(Context context) {
        this(context, null);
    }

    public MsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setUseDefaultBgStyle(true);
    }

    /** With true the badge gets the red round background; with false it keeps the one set. */
    public void setUseDefaultBgStyle(boolean useDefault) {
        if (!useDefault) return;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.rgb(0xF4, 0x43, 0x36));
        bg.setCornerRadius(100f);
        bg.setStroke(strokeWidth, Color.WHITE);
        setBackground(bg);
    }

    private int strokeWidth = 0;

    /** Width in pixels of the white ring round the default background; 0 draws none. */
    public void setStrokeWidth(int width) {
        strokeWidth = width;
        if (getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) getBackground()).setStroke(width, Color.WHITE);
        }
    }
}
