package com.pelverix.util;

import android.content.Context;

/** Starts eye protection once the overlay grant is back; see EyeProtectHelper. */
public class EyeCareHelper {

    public static void start(Context context) {
        EyeProtectHelper.enableEyeProtect(context);
    }
}
