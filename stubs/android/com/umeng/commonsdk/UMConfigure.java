// Stand-in for Umeng's UMConfigure (the served jar com.umeng.umsdk:common cannot load on the JVM): initialising starts no reporting.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
