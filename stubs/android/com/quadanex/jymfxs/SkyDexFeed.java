// Stand-in for the Baidu Mobads SDK renamed into com.quadanex.jymfxs (not served): no ad is ever filled; feed ads; every request reports onNativeFail on the main thread.
package com.quadanex.jymfxs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class SkyDexFeed {
    static final String NO_AD = "no ad filled (stand-in)";

    public interface SkyDexFeedEventListener {
        void onADExposed();

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();

        void onAdClick();

        void onNativeLoad(List<SkyDexFeedNetworkResponse> responses);

        void onNativeFail(String errorCode);
    }

    private final SkyDexFeedEventListener listener;

    public SkyDexFeed(Context context, String appId, String adId, SkyDexFeedEventListener listener) {
        this.listener = listener;
    }

    public void makeRequest(SkyDexFeedRequestParameters parameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeFail(NO_AD);
            }
        });
    }
}
