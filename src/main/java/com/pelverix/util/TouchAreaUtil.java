package com.pelverix.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/** Larger touch areas for small views. */
public class TouchAreaUtil {

    /** Widens the view's touch area by the given pixels on every side, through its parent. */
    public static void expandTouchArea(final View view, final int extra) {
        final View parent = (View) view.getParent();
        if (parent == null) return;
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                view.getHitRect(r);
                r.inset(-extra, -extra);
                parent.setTouchDelegate(new TouchDelegate(r, view));
            }
        });
    }
}
