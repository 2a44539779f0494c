package com.pelverix.widget.roundwidget;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

/** A filled shape whose corners are half its height, so a button drawn with it has round ends. */
public class RoundDrawable extends GradientDrawable {

    @Override
    protected void onBoundsChange(Rect r) {
        super.onBoundsChange(r);
        setCornerRadius(Math.min(r.width(), r.height()) / 2f);
    }
}
