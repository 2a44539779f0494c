package com.pelverix.util;

import com.pelverix.core.ThemeManager;
import com.pelverix.model.GlobalConfig;

/** Colours of the app's current look, for pages that draw themselves (H5 pages, the store header). */
public class ColorUtils {

    private static boolean isNight() {
        return "night".equals(ThemeManager.getCurrentTheme());
    }

    /** Page background: white by day, near black at night. */
    public static int getBgColor() {
        return isNight() ? 0xFF1E1E1E : 0xFFFFFFFF;
    }

    /** Body text: dark grey by day, mid grey at night. */
    public static int getTextColor() {
        return isNight() ? 0xFF7F7F7F : 0xFF333333;
    }

    /** The app's theme colour. */
    public static int getThemeColor() {
        return GlobalConfig.GLOBAL_COLOR;
    }
}
