package com.pelverix.cartoon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A comic page shown whole on the screen, for reading page by page across. */
public class CartoonPager extends ImageView {

    public CartoonPager(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public CartoonPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
