// Stand-in for the Sigmob ad SDK (com.sigmob.windad, not served): no ad is ever filled; rewarded videos; loads and shows report an error on the main thread.
package com.sigmob.windad.rewardedVideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdRequest;

/**
 * Every loadAd and show posts only an ERROR_AD_NOT_READY error to the listener, whereas the Sigmob
 * SDK loads and plays a video.
 */
public class WindRewardedVideoAd {
    private static final WindRewardedVideoAd INSTANCE = new WindRewardedVideoAd();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WindRewardedVideoAdListener listener;

    public static WindRewardedVideoAd sharedInstance() {
        return INSTANCE;
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final WindAdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoAdLoadError(WindAdError.ERROR_AD_NOT_READY, request.getPlacementId());
                }
            }
        });
    }

    public void show(Activity activity, final WindAdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoAdPlayError(WindAdError.ERROR_AD_NOT_READY, request.getPlacementId());
                }
            }
        });
    }

    public void onDestroy(Activity activity) {
    }
}
