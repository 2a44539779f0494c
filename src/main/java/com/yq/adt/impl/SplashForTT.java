/*
 * Loads one TT splash ad within TIME_OUT and, once loaded, wires its listener and puts the splash
 * view into the container, replacing what was there. Failures use the SDK's codes or local ones:
 * -1 for a missing activity or container, -2 for a timeout and -3 for a missing splash view. Skip
 * and time-over both end in onAdDismissed, told apart by from.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.yq.adt.Adv_Type;
import com.yq.adt.impl.config.TTUtil;

/**
 * TT full-screen splash shown in the given container.
 */
public class SplashForTT extends ADBaseImplByTT<TTSplashAd> {
    /**
     * Time limit passed to loadSplashAd; running past it is reported through onTimeout.
     */
    private static final int TIME_OUT = 3000;
    private final ViewGroup container;

    SplashForTT(Activity act, String appId, String adId, ViewGroup container) {
        super(act, appId, adId);
        this.container = container;
    }

    @Override
    public void load() {
        Activity activity = getWeakActivity();
        if (activity == null || container == null) {
            adCallback.onAdFailed(FailModel.toStr(-1, "no activity or container", adId, Adv_Type.tt));
            return;
        }
        TTAdManager manager = TTUtil.get().getAdManager();
        manager.setAppId(appId);
        AdSlot slot = new AdSlot.Builder().setCodeId(adId).setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920).build();
        manager.createAdNative(activity).loadSplashAd(slot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(getTAG(), "onError(" + code + "," + message + ")");
                adCallback.onAdFailed(FailModel.toStr(code, message, adId, Adv_Type.tt));
            }

            @Override
            public void onTimeout() {
                adCallback.onAdFailed(FailModel.toStr(-2, "time out", adId, Adv_Type.tt));
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                showSplash(ad);
            }
        }, TIME_OUT);
        // The load time is stamped when the request is sent, before any result.
        setLastLoadTime();
    }

    private void showSplash(TTSplashAd ad) {
        View view = ad.getSplashView();
        if (view == null) {
            adCallback.onAdFailed(FailModel.toStr(-3, "no splash view", adId, Adv_Type.tt));
            return;
        }
        ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                // Clicks carry index 0 and adType 1 for type 4, 2 otherwise.
                adCallback.onAdClick(ClickModel.getInstance(0, type == 4 ? 1 : 2, adId, Adv_Type.tt));
            }

            @Override
            public void onAdShow(View view, int type) {
                // Exposure also carries the size type under KP_AD_SIZE_TYPE_KEY.
                adCallback.onADExposed(PresentModel.getInstance(adId, Adv_Type.tt).put("KP_AD_SIZE_TYPE_KEY", getAdvSizeType()));
            }

            @Override
            public void onAdSkip() {
                // A user skip sets from to 1, while time over below leaves it at 0, matching
                // DismissModel's meaning.
                adCallback.onAdDismissed(DismissModel.newInstance(adId, Adv_Type.tt).setFrom(1));
            }

            @Override
            public void onAdTimeOver() {
                adCallback.onAdDismissed(DismissModel.newInstance(adId, Adv_Type.tt));
            }
        });
        // Clearing the container first leaves the splash view as its only child.
        container.removeAllViews();
        container.addView(view);
        // onAdPresent carries the size type and the TTSplashAd itself as data.
        adCallback.onAdPresent(PresentModel.getInstance(adId, Adv_Type.tt).put("KP_AD_SIZE_TYPE_KEY", getAdvSizeType()).setData(ad));
    }

    /** The size ("全屏" full or "半屏" half) given in the extra KP_AD_SIZE_TYPE_KEY; full when absent. */
    private String getAdvSizeType() {
        Bundle extra = getExtra();
        String size = extra == null ? null : extra.getString("KP_AD_SIZE_TYPE_KEY");
        // Either a missing bundle or a missing key yields the full-screen default.
        return size == null ? "全屏" : size;
    }
}
