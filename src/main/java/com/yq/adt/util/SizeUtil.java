/*
 * Converts between dp and px with the display density of the context's resources, and reads the
 * screen size in pixels.
 */
package com.yq.adt.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Size;

/**
 * Screen size and dp/px conversion.
 */
public class SizeUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values, e.g. 10
        // dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Size getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Size(dm.widthPixels, dm.heightPixels);
    }
}
