// Stand-in for the Baidu Mobads SDK renamed into com.quadanex.jymfxs (not served): no ad is ever filled; banner events.
package com.quadanex.jymfxs;

public interface SkyDexBannerListener {
    void onAdShow();

    void onAdReady();

    void onAdFailed(String reason);

    void onAdClick();

    void onAdClose();
}
