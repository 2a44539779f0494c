package com.yq.adt.impl.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast for the ad module; a null context shows nothing.
 */
public class TToast {

    public static void show(Context context, String msg) {
        if (context == null || msg == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
