package com.pelverix.widget.roundwidget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A text button with round ends: its background is a RoundDrawable (white fill, grey outline). */
public class RoundButton extends TextView {

    public RoundButton(Context context) {
        this(context, null);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        RoundDrawable bg = new RoundDrawable();
        bg.setColor(Color.WHITE);
        bg.setStroke((int) getResources().getDisplayMetrics().density, Color.GRAY);
        setBackground(bg);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }
}
