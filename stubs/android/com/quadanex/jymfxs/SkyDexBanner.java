// Stand-in for the Baidu Mobads SDK renamed into com.quadanex.jymfxs (not served): no ad is ever filled; an empty banner that reports onAdFailed once it has a listener.
package com.quadanex.jymfxs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class SkyDexBanner extends RelativeLayout {
    public SkyDexBanner(Context context, String appId, String adId) {
        super(context);
    }

    public void setListener(final SkyDexBannerListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed(SkyDexFeed.NO_AD);
            }
        });
    }
}
