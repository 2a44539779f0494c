package com.pelverix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** Shown on a comic page whose image failed to load; a tap on it loads the page again. */
public class ReloadCartoonView extends TextView {

    public ReloadCartoonView(Context context) {
        this(context, null);
    }

    public ReloadCartoonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        if (getText().length() == 0) setText("加载失败，点击重新加载");
        setClickable(true);
    }
}
