package com.pelverix.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/** The system's automatic brightness, which a manual reader brightness must switch off. */
public class BrightnessHelper {

    public static boolean isAutoBrightness(ContentResolver cr) {
        try {
            return Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE)
                    == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    /** Needs the WRITE_SETTINGS grant; does nothing without it. */
    public static void disableAutoBrightness(Context context) {
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
