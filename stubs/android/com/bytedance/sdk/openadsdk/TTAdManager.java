// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): no ad is ever filled; the SDK's entry object.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    TTAdManager() {
    }

    public TTAdManager setAppId(String appId) {
        return this;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
