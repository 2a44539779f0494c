/*
 * Answers colour queries for themed views from two sources. The background, fill and stroke
 * getters all return GlobalConfig.GLOBAL_COLOR, read at each call, so a changed global colour
 * shows at once. The icon and text getters all return one fixed constant. Only getBackRippleRes
 * looks at the current skin.
 */
package com.pelverix.util;

import android.content.Context;

import com.pelverix.R;
import com.pelverix.core.ThemeManager;
import com.pelverix.model.GlobalConfig;

/** The app's colours: bars and buttons take the app colour (GlobalConfig), text on them is white. */
public class ThemeUtil {

    /**
     * Shared by getIconColor and all four text colour getters.
     */
    private static final int TEXT_ON_THEME = 0xFFFFFFFF;

    public static int getThemeColor() {
        return GlobalConfig.GLOBAL_COLOR;
    }

    public static int getPrimaryColor() {
        return GlobalConfig.GLOBAL_COLOR;
    }

    public static int getTitleBarColor() {
        return GlobalConfig.GLOBAL_COLOR;
    }

    public static int getTopBarColor() {
        return GlobalConfig.GLOBAL_COLOR;
    }

    public static int getFillColor() {
        return GlobalConfig.GLOBAL_COLOR;
    }

    public static int getStrokeColor() {
        return GlobalConfig.GLOBAL_COLOR;
    }

    public static int getIconColor() {
        return TEXT_ON_THEME;
    }

    public static int getTextColor() {
        return TEXT_ON_THEME;
    }

    public static int getTitleTextColor() {
        return TEXT_ON_THEME;
    }

    public static int getTopTextColor() {
        return TEXT_ON_THEME;
    }

    public static int getTopBarTextColor() {
        return TEXT_ON_THEME;
    }

    /** Colours of a dialog's buttons: [0] their text. */
    public static int[] getDialogButtonColors(Context context) {
        // The context is not read; the array has only index 0, holding the app colour.
        return new int[]{GlobalConfig.GLOBAL_COLOR};
    }

    public static int[] getThemeColors(Context context) {
        return getDialogButtonColors(context);
    }

    /** The back button's press ripple for the current skin. */
    public static int getBackRippleRes() {
        // Any theme other than exactly "night", null included, gets the day ripple.
        return "night".equals(ThemeManager.getCurrentTheme()) ? R.drawable.back_ripple_xdf_night : R.drawable.back_ripple_day_def;
    }
}
