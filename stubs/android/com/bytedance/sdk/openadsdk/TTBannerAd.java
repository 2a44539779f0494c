// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): no ad is ever filled; a filled banner ad.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTBannerAd {
    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }

    View getBannerView();

    void setBannerInteractionListener(AdInteractionListener listener);

    void setShowDislikeIcon(TTAdDislike.DislikeInteractionCallback callback);

    void setSlideIntervalTime(int intervalTime);
}
