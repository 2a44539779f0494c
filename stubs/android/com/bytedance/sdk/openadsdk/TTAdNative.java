// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): no ad is ever filled; loads ads; every load reports onError (no fill) on the main thread.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class TTAdNative {
    /** The code every load reports: no ad to show. */
    public static final int NO_AD = 20001;

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    private interface ErrorListener {
        void onError(int code, String message);
    }

    TTAdNative() {
    }

    /**
     * Every load posts onError with NO_AD to the main looper and never delivers an ad, while the
     * real SDK makes a request and can call the load callback with filled ads.
     */
    private static void noFill(final ErrorListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_AD, "no ad filled (stand-in)");
            }
        });
    }

    public void loadBannerAd(AdSlot slot, final BannerAdListener listener) {
        noFill(listener::onError);
    }

    public void loadBannerExpressAd(AdSlot slot, final NativeExpressAdListener listener) {
        noFill(listener::onError);
    }

    public void loadFeedAd(AdSlot slot, final FeedAdListener listener) {
        noFill(listener::onError);
    }

    public void loadFullScreenVideoAd(AdSlot slot, final FullScreenVideoAdListener listener) {
        noFill(listener::onError);
    }

    public void loadNativeExpressAd(AdSlot slot, final NativeExpressAdListener listener) {
        noFill(listener::onError);
    }

    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        noFill(listener::onError);
    }

    /**
     * The timeout is ignored and onTimeout is never called.
     */
    public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeout) {
        noFill(listener::onError);
    }
}
