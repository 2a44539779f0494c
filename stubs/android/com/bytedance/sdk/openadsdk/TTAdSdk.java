// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): no ad is ever filled; the SDK's static entry.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
