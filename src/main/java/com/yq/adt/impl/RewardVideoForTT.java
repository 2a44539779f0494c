/*
 * Starts a rewarded video request in load, keeps the loaded ad in mRewardVideoAd and attaches
 * Listener, which turns the SDK's playback events into calls on the single videoADCallback. show
 * plays the kept ad once and clears it, so each further showing needs another load; a ShowParam
 * lets the caller only check readiness. With no callback set every event is dropped, so
 * setCallback must come before load for the caller to receive onPreLoad and the load result.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.yq.adt.ADCallback;
import com.yq.adt.ADRunnable;
import com.yq.adt.Adv_Type;
import com.yq.adt.Conf;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.ShowModel;
import com.yq.adt.VideoADCallback;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * Rewarded video ad for the TT SDK. It loads one ad, keeps it until it is shown, and passes the
 * SDK's events (start, completion, reward verdict, close) to one VideoADCallback. The reward
 * verdict is the SDK's, given once the video has been watched.
 */
public class RewardVideoForTT implements ADRunnable {
    private final WeakReference<Activity> wrActivity;
    private final String appId, adId;
    private final Map<String, Object> extra;
    private final String userID;
    /**
     * Only one callback is held; setCallback replaces it and the remove methods clear it.
     */
    private VideoADCallback videoADCallback;
    /**
     * The loaded ad waiting to be shown; null before a load completes and after show or destroy.
     */
    private TTRewardVideoAd mRewardVideoAd;
    /**
     * Set through setExtra; load reads a userID from it when none was given to the constructor.
     */
    private Bundle extraBundle;

    RewardVideoForTT(Activity act, String appId, String adId, Map<String, Object> extra, String userID) {
        this.wrActivity = new WeakReference<>(act);
        this.appId = appId;
        this.adId = adId;
        this.extra = extra;
        this.userID = userID;
    }

    private String L_TAG() {
        return "RewardVideoForTT_" + adId + "_" + hashCode();
    }

    @Override
    public Adv_Type getAdvType() {
        return Adv_Type.tt;
    }

    @Override
    public Conf getCfg() {
        Conf conf = new Conf();
        conf.setAppId(appId);
        conf.setAdId(adId);
        return conf;
    }

    @Override
    public void load() {
        Activity activity = wrActivity.get();
        // Without an activity or either id nothing is requested and no callback fires, not even a
        // failure.
        if (activity == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(adId)) {
            Log.e(L_TAG(), "load(),no activity or id");
            return;
        }
        if (videoADCallback != null) {
            videoADCallback.onPreLoad();
        }
        String uid = userID;
        // The bundle is only consulted when the constructor's userID is empty, and only if
        // setExtra ran before load.
        if (TextUtils.isEmpty(uid) && extraBundle != null) {
            uid = extraBundle.getString("userID");
        }
        StringBuilder media = new StringBuilder();
        if (extra != null) {
            for (Map.Entry<String, Object> e : extra.entrySet()) {
                // Entries are joined as key=value with & between them, e.g. a=1 and b=2 give
                // a=1&b=2, in the map's iteration order; a null or empty map gives an empty
                // string.
                media.append(media.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        // Asks for one ad with a 1080 by 1920 image size and orientation 1; a null user id is sent
        // as an empty string.
        AdSlot slot = new AdSlot.Builder().setCodeId(adId).setSupportDeepLink(true).setAdCount(1)
                .setImageAcceptedSize(1080, 1920).setOrientation(1)
                .setUserID(uid == null ? "" : uid).setMediaExtra(media.toString()).build();
        TTAdSdk.getAdManager().createAdNative(activity).loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(L_TAG(), "onError(" + code + "," + message + ")");
                if (videoADCallback != null) {
                    videoADCallback.onAdFailed(FailModel.toStr(code, message, adId, Adv_Type.tt));
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // A later successful load replaces any ad still waiting.
                mRewardVideoAd = ad;
                ad.setRewardAdInteractionListener(new Listener());
                if (videoADCallback != null) {
                    videoADCallback.onAdPresent(PresentModel.getInstance(adId, Adv_Type.tt));
                }
            }

            // The cache event is ignored; the ad counts as ready from onRewardVideoAdLoad.
            @Override
            public void onRewardVideoCached() {
            }
        });
    }

    private class Listener implements TTRewardVideoAd.RewardAdInteractionListener {
        @Override
        public void onAdShow() {
            if (videoADCallback != null) {
                videoADCallback.onVideoStartPlay(PresentModel.getInstance(adId, Adv_Type.tt));
            }
        }

        @Override
        public void onAdVideoBarClick() {
            if (videoADCallback != null) {
                // Bar clicks are reported with index 0 and adType 2.
                videoADCallback.onAdClick(ClickModel.getInstance(0, 2, adId, Adv_Type.tt));
            }
        }

        @Override
        public void onAdClose() {
            if (videoADCallback != null) {
                videoADCallback.onAdDismissed(DismissModel.newInstance(adId, Adv_Type.tt));
            }
        }

        @Override
        public void onVideoComplete() {
            if (videoADCallback != null) {
                videoADCallback.onVideoPlayComplete(PresentModel.getInstance(adId, Adv_Type.tt));
            }
        }

        @Override
        public void onVideoError() {
            Log.e(L_TAG(), "onVideoError()");
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
            if (videoADCallback != null) {
                // Only the verdict is passed on; the amount and name from the SDK are dropped.
                videoADCallback.onRewardVerify(rewardVerify, PresentModel.getInstance(adId, Adv_Type.tt));
            }
        }

        @Override
        public void onSkippedVideo() {
        }
    }

    /**
     * Shows the loaded video once (mode 2 only checks); status 1 = ready, 2 = none loaded.
     */
    @Override
    public void show(View view, Object obj) {
        Activity activity = wrActivity.get();
        // With the activity gone nothing is shown, and a ShowParam keeps its initial status of 0.
        if (activity == null) {
            return;
        }
        ShowParam par = obj instanceof ShowParam ? (ShowParam) obj : null;
        int status = 2;
        if (mRewardVideoAd != null) {
            status = 1;
            // Mode 2 only reports readiness and keeps the ad; any other mode, or no ShowParam,
            // plays and clears it. E.g. with an ad loaded, ShowParam(2) gets status 1 and
            // getDataSize stays 1, while ShowParam(1) gets status 1 and getDataSize turns 0.
            if (par == null || par.getMode() != 2) {
                mRewardVideoAd.showRewardVideoAd(activity);
                mRewardVideoAd = null;
            }
        }
        if (par != null) {
            par.setStatus(status);
        }
    }

    @Override
    public void destroy() {
        // The ad reference is dropped without any SDK call, and no more events are forwarded.
        videoADCallback = null;
        mRewardVideoAd = null;
    }

    @Override
    public void setCallback(ADCallback adCallback) {
        // A callback that is not a VideoADCallback is ignored, leaving the current one in place.
        if (adCallback instanceof VideoADCallback) {
            videoADCallback = (VideoADCallback) adCallback;
        }
    }

    @Override
    public void removeCallBack(ADCallback adCallback) {
        if (adCallback == videoADCallback) {
            videoADCallback = null;
        }
    }

    @Override
    public void removeAll() {
        videoADCallback = null;
    }

    @Override
    public List<ADCallback> getCallBackList() {
        return null;
    }

    @Override
    public void reload() {
        load();
    }

    @Override
    public NativeAdResponse getAdvertEntity(String from, Map<String, String> params) {
        return null;
    }

    @Override
    public View getAdvertEntityView(View view, Object data) {
        return null;
    }

    @Override
    public void click(View view, Object data) {
    }

    @Override
    public void showTj(ShowModel showModel) {
    }

    @Override
    public int getRequestCount() {
        return 1;
    }

    @Override
    public int getDataSize() {
        // 1 while a loaded ad awaits show, else 0.
        return mRewardVideoAd == null ? 0 : 1;
    }

    @Override
    public void resume(Object extra) {
    }

    @Override
    public void setExtra(Bundle extra) {
        extraBundle = extra;
    }

    @Override
    public Bundle getExtra() {
        return extraBundle;
    }
}
