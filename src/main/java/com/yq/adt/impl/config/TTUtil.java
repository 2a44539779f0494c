/*
 * Keeps one process-wide instance that holds the application context given to init, and hands out
 * the TT SDK's ad manager straight from TTAdSdk, whether init ran or not.
 */
package com.yq.adt.impl.config;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Holds the TT (Pangle) SDK's manager for the process.
 */
public class TTUtil {
    private static final TTUtil INSTANCE = new TTUtil();
    private Context appContext;

    public static TTUtil get() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (context != null) {
            // Stores the application context, not the one passed in; a null argument leaves the
            // earlier value, so getContext stays null until a non-null init.
            appContext = context.getApplicationContext();
        }
    }

    public Context getContext() {
        return appContext;
    }

    public TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }
}
