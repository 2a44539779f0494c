// Stand-in for the Baidu Mobads SDK renamed into com.quadanex.jymfxs (not served): no ad is ever filled; a filled feed ad.
package com.quadanex.jymfxs;

import android.view.View;
import android.webkit.WebView;

import java.util.List;

public interface SkyDexFeedNetworkResponse {
    String getTitle();

    String getDesc();

    String getBrandName();

    String getImageUrl();

    String getIconUrl();

    String getLogoUrl();

    String getAdLogoUrl();

    List<String> getMultiPicUrls();

    boolean isDownloadApp();

    WebView getWebView();

    void recordImpression(View view);

    void handleClick(View view);
}
