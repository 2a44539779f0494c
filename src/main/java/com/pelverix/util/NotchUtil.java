package com.pelverix.util;

import android.app.Activity;
import android.content.ContentResolver;

/** The comic reader's brightness check under its own names; see BrightnessHelper. */
public class NotchUtil {

    /** True while the system brightness is automatic. */
    public static boolean isNotch(ContentResolver cr) {
        return BrightnessHelper.isAutoBrightness(cr);
    }

    /** Switches automatic brightness off so a manual level holds. */
    public static void apply(Activity activity) {
        BrightnessHelper.disableAutoBrightness(activity);
    }
}
