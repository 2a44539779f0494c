package com.pelverix.util;

import android.view.View;

/** View helpers under the name a dialog uses; see TouchAreaUtil. */
public class ViewUtils {

    public static void expandTouchArea(View view, int extra) {
        TouchAreaUtil.expandTouchArea(view, extra);
    }
}
