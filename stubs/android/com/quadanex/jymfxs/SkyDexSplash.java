// Stand-in for the Baidu Mobads SDK renamed into com.quadanex.jymfxs (not served): no ad is ever filled; a splash ad that reports onAdFailed and shows nothing.
package com.quadanex.jymfxs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SkyDexSplash {
    public SkyDexSplash(Context context, ViewGroup container, final SkyLpCloseListener listener, String appId, String adId, boolean canClick) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed(SkyDexFeed.NO_AD);
            }
        });
    }
}
