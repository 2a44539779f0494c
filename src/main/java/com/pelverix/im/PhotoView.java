/*
 * An AppCompatImageView subclass that adds no behaviour of its own; its constructors pass straight
 * through so it can be created in code or inflated from XML.
 */
package com.pelverix.im;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class PhotoView extends AppCompatImageView {
    public PhotoView(final Context context) {
        super(context);
    }

    public PhotoView(final Context context, final AttributeSet attr) {
        super(context, attr);
    }

    public PhotoView(final Context context, final AttributeSet attr, final int defStyle) {
        super(context, attr, defStyle);
    }
}
