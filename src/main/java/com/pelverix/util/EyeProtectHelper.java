/*
 * Eye protection is a single full-screen, warm, translucent overlay window, and a non-null overlay
 * field means it is on. All three methods synchronize on the class, so enabling and disabling
 * never race over the overlay and windowManager.
 */
package com.pelverix.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/** Eye protection: a warm translucent layer over the whole screen (needs the overlay grant). */
public class EyeProtectHelper {

    private static final int FILTER_COLOR = 0x33FF9800;
    private static View overlay;
    private static WindowManager windowManager;

    public static synchronized boolean isEyeProtectEnabled() {
        return overlay != null;
    }

    public static synchronized void enableEyeProtect(Context context) {
        // A second enable does nothing, so at most one overlay is added.
        if (overlay != null) return;
        // The application context lets the overlay outlive the calling screen.
        Context app = context.getApplicationContext();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // Because the window is neither focusable nor touchable, keys and touches pass through to
        // the apps below.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        View v = new View(app);
        v.setBackgroundColor(FILTER_COLOR);
        try {
            wm.addView(v, lp);
            // The fields are set only after addView succeeds, so a failed add, such as one without
            // the overlay grant, leaves protection off.
            overlay = v;
            windowManager = wm;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void disableEyeProtect() {
        if (overlay == null) return;
        try {
            windowManager.removeView(overlay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when removal threw, so a later enable can add a fresh overlay.
        overlay = null;
    }
}
