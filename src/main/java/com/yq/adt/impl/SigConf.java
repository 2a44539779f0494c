/*
 * Starts the ad SDK once per process. checkInit is synchronized and sets INIT before starting, so
 * every later call returns immediately.
 */
package com.yq.adt.impl;

import android.content.Context;

import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;

final class SigConf {
    private static boolean INIT;

    static synchronized void checkInit(Context context) {
        if (INIT) {
            return;
        }
        INIT = true;

        WindAds.sharedAds().setDebugEnable(true);
        String appID = "YOUR_SIGMOB_APP_ID", appKey = "YOUR_SIGMOB_APP_KEY";
        WindAds.sharedAds().startWithOptions(context, new WindAdOptions(appID, appKey));
    }
}
