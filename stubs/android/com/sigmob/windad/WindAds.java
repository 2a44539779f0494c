// Stand-in for the Sigmob ad SDK (com.sigmob.windad, not served): no ad is ever filled; the SDK's entry.
package com.sigmob.windad;

import android.content.Context;

public class WindAds {
    private static final WindAds INSTANCE = new WindAds();

    public static WindAds sharedAds() {
        return INSTANCE;
    }

    public void setDebugEnable(boolean debug) {
    }

    public boolean startWithOptions(Context context, WindAdOptions options) {
        return true;
    }
}
