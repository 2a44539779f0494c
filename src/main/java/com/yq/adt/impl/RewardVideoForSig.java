/*
 * Adapts a rewarded-video SDK to the app's ADRunnable contract. load() builds a request carrying
 * the user id and a fresh order UUID, starts loading on the shared SDK instance, and registers
 * this object with the proxy listener under adId. SDK callbacks then drive the state: a load
 * success, with a live activity and callback, records objAdvResult and reports the ad as present,
 * while play end and errors clear both the request and objAdvResult, so show() reports not-ready
 * until the next load. destroy() releases the SDK instance, drops the callback and unregisters
 * from the proxy.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;
import com.yq.adt.ADCallback;
import com.yq.adt.ADRunnable;
import com.yq.adt.Adv_Type;
import com.yq.adt.Conf;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.ShowModel;
import com.yq.adt.VideoADCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RewardVideoForSig implements WindRewardedVideoAdListener, ADRunnable {
    private VideoADCallback videoADCallback;
    private final String appId, adId;
    private Map<String, Object> extra;
    private WindAdRequest windAdRequest;
    private WeakReference<Activity> wrActivity;
    private WindRewardedVideoAd rewardedVideoAd;
    private Bundle extraBundle;
    /**
     * Placement id from the last successful load. Non-null marks a loaded ad that show() may play;
     * play end, load errors, play errors and preload failure all reset it to null.
     */
    private Object objAdvResult;
    /**
     * Order id regenerated on every load, sent in the request extras, and handed back through
     * getExtra() and onVideoAdClosed.
     */
    private String mUUID;

    private String L_TAG() {
        // Adding hashCode tells apart log lines from several instances that share one adId.
        return "RewardVideoForSig_" + adId + "_" + hashCode();
    }

    RewardVideoForSig(Activity activity, String appId, String adId, Map<String, Object> extra) {
        // Initialization must run before any SDK use. The activity is held weakly, so this object
        // alone does not keep it from being collected.
        SigConf.checkInit(activity.getApplication());
        this.wrActivity = new WeakReference<>(activity);
        this.appId = appId;
        this.adId = adId;
        this.extra = extra;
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
        // With no live activity or an empty id, load returns before onPreLoad, so the callback
        // hears nothing at all.
        if (wrActivity.get() == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(adId)) {
            Log.e(L_TAG(), "rewardedVideoAd is null");
            return;
        }
        if (videoADCallback != null) {
            videoADCallback.onPreLoad();
        }

        if (rewardedVideoAd == null) {
            rewardedVideoAd = WindRewardedVideoAd.sharedInstance();
        }

        Map<String, Object> map = this.extra;
        String uid = "";
        // With no extras, a new map is made and uid stays "". If a map was given without a userID
        // entry, uid is null instead of "".
        if (map == null) {
            extra = new HashMap<>();
        } else {
            uid = (String) map.get("userID");
        }
        // A new UUID per load means reload() sends a different orderId each time, and getExtra()
        // reports only the latest one.
        mUUID = UUID.randomUUID().toString();
        if (!TextUtils.isEmpty(mUUID)) {
            extra.put("orderId", mUUID);
        }

        this.windAdRequest = new WindAdRequest(adId, uid, extra);
        rewardedVideoAd.loadAd(windAdRequest);
        // The proxy is what the shared SDK instance reports to, and it forwards to this object by
        // adId.
        rewardedVideoAd.setWindRewardedVideoAdListener(ProxyWindRewardedVideoAdListener.getInstance().addListener(adId, this));

        Log.e(L_TAG(), "load(),adId=" + adId + ",uid=" + uid);

    }

    @Override
    public void destroy() {
        Log.e(L_TAG(), "destroy()");

        // Clearing the request first makes show() report not-ready after destroy.
        this.windAdRequest = null;
        try {
            Activity activity = wrActivity.get();
            if (activity != null && rewardedVideoAd != null) {
                rewardedVideoAd.onDestroy(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        rewardedVideoAd = null;
        videoADCallback = null;
        ProxyWindRewardedVideoAdListener.getInstance().removeListener(adId);
        if (extra != null) {
            // extra holds the map passed to the constructor, not a copy, so this also empties the
            // caller's map.
            extra.clear();
        }
    }

    @Override
    public void setCallback(ADCallback vadcb) {
        if (vadcb instanceof VideoADCallback) {
            videoADCallback = (VideoADCallback) vadcb;
        }
    }

    @Override
    public List<ADCallback> getCallBackList() {
        return null;
    }

    @Override
    public void removeAll() {

    }

    @Override
    public int getDataSize() {
        return 0;
    }

    @Override
    public void removeCallBack(ADCallback vadcb) {

    }

    @Override
    public void reload() {
        // A reload is a full fresh load, with a new request and a new orderId.
        load();
    }

    @Override
    public void resume(Object o) {

    }

    @Override
    public void show(View view, Object extra) {
        Activity activity = wrActivity.get();
        if (activity == null) {
            Log.i(L_TAG(), "show:wrActivity is null.");
            return;
        }

        ShowParam showParam = null;
        if (extra instanceof ShowParam) {
            showParam = (ShowParam) extra;
        }

        // 1 = shown, 2 = not ready
        int showStatus = 2;
        // All three must be set: the SDK instance from load(), the request not yet consumed by
        // play end or an error, and a load result.
        if (rewardedVideoAd != null && windAdRequest != null && objAdvResult != null) {
            Log.i(L_TAG(), "show(),成功,objAdvResult=" + objAdvResult);
            // mode 2 only checks readiness without showing the ad
            if (showParam == null || showParam.getMode() != 2) {
                // The activity is fetched again here. It was non-null at the top of this method.
                rewardedVideoAd.show(wrActivity.get(), windAdRequest);
            }
            showStatus = 1;
        } else {
            Log.i(L_TAG(), "show(),a=" + (rewardedVideoAd != null) + ",b=" + (windAdRequest != null)
                    + ",c=" + (objAdvResult != null));
        }
        // Status is reported only to a ShowParam caller. Mode 2 still yields 1 when the ad is
        // ready, even though nothing plays.
        if (showParam != null) {
            showParam.setStatus(showStatus);
        }
    }

    @Override
    public Adv_Type getAdvType() {
        return Adv_Type.sig_mob;
    }

    @Override
    public void setExtra(Bundle bd) {
        if (bd == null) {
            return;
        }
        // The bundle is kept for getExtra(). Its userID is copied into extra so the next load()
        // sends it as the request uid.
        extraBundle = bd;
        String userID = bd.getString("userID");
        if (!TextUtils.isEmpty(userID)) {
            if (extra == null) {
                extra = new HashMap<>();
            }
            extra.put("userID", userID);
        }
    }

    @Override
    public Bundle getExtra() {
        if (extraBundle == null) {
            extraBundle = new Bundle();
        }
        // Overwritten on every call, so it always reflects the latest load. It is null before the
        // first load.
        extraBundle.putString("uuid", mUUID);
        return extraBundle;
    }

    @Override
    public void click(View view, Object extra) {

    }

    @Override
    public void showTj(ShowModel sm) {

    }

    @Override
    public View getAdvertEntityView(View view, Object extra) {
        return null;
    }

    @Override
    public NativeAdResponse getAdvertEntity(String sdk, Map<String, String> param) {
        return null;
    }

    @Override
    public int getRequestCount() {
        return 1;
    }

    @Override
    public void onVideoAdLoadSuccess(String placementId) {
        Activity activity = wrActivity.get();
        if (activity == null) {
            Log.e(L_TAG(), "onVideoAdLoadSuccess(), but activity is null");
            return;
        }
        // Returning here leaves objAdvResult unset, so without a callback show() stays at status
        // 2.
        if (videoADCallback == null) {
            Log.e(L_TAG(), "onVideoAdLoadSuccess(), but videoADCallback is null");
            return;
        }

        Log.i(L_TAG(), "onVideoAdLoadSuccess(),s=" + placementId);
        objAdvResult = placementId;
        // The present model carries the extra map, which includes orderId and, if set, userID.
        videoADCallback.onAdPresent(PresentModel.getInstance(adId, Adv_Type.sig_mob).setData(extra));
    }

    @Override
    public void onVideoAdPreLoadSuccess(String placementId) {
        Log.i(L_TAG(), "onVideoAdPreLoadSuccess(),s=" + placementId);
    }

    @Override
    public void onVideoAdPreLoadFail(String placementId) {
        // Only the result is cleared, and the request survives. A later load success sets the
        // result again.
        objAdvResult = null;
        Log.i(L_TAG(), "onVideoAdPreLoadFail(),s=" + placementId);
    }

    @Override
    public void onVideoAdPlayStart(String placementId) {
        Log.i(L_TAG(), "onVideoAdPlayStart(),s=" + placementId);
        if (videoADCallback != null) {
            videoADCallback.onVideoStartPlay(PresentModel.getInstance(adId, Adv_Type.sig_mob));
        }
    }

    @Override
    public void onVideoAdPlayEnd(String placementId) {
        Log.i(L_TAG(), "onVideoAdPlayEnd(),s=" + placementId);
        if (videoADCallback != null) {
            videoADCallback.onVideoPlayComplete(PresentModel.getInstance(adId, Adv_Type.sig_mob));
        }
        // Clearing both means a played ad cannot be shown again. Another load() is needed first.
        windAdRequest = null;
        objAdvResult = null;
    }

    @Override
    public void onVideoAdClicked(String placementId) {
        Log.i(L_TAG(), "onVideoAdClicked(),s=" + placementId);
        if (videoADCallback != null) {
            videoADCallback.onAdClick(ClickModel.getInstance(0, 2, adId, Adv_Type.sig_mob));
        }
    }

    @Override
    public void onVideoAdClosed(WindRewardInfo windRewardInfo, String placementId) {
        Log.i(L_TAG(), "onVideoAdClosed(),s=" + placementId);
        if (videoADCallback != null) {
            PresentModel presentModel = PresentModel.getInstance(adId, Adv_Type.sig_mob);
            presentModel.setData(mUUID);
            // The reward counts as verified only when the SDK marks playback complete. Either way,
            // the dismissal is reported after the reward.
            if (windRewardInfo.isComplete()) {
                videoADCallback.onRewardVerify(true, presentModel);
            } else {
                videoADCallback.onRewardVerify(false, presentModel);
            }
            videoADCallback.onAdDismissed(DismissModel.newInstance(adId, Adv_Type.sig_mob));
        }
    }

    @Override
    public void onVideoAdLoadError(WindAdError windAdError, String placementId) {
        Log.i(L_TAG(), "onVideoAdLoadError(),code=" + windAdError.getErrorCode() + ",msg=" + placementId);
        if (videoADCallback != null) {
            // The SDK error code and placement id are folded into the failure model handed to the
            // caller.
            FailModel fm = FailModel.toStr(windAdError.getErrorCode(), placementId, adId, Adv_Type.sig_mob);
            videoADCallback.onAdFailed(fm);
        }
        windAdRequest = null;
        objAdvResult = null;
    }

    @Override
    public void onVideoAdPlayError(WindAdError windAdError, String placementId) {
        // A play error resets the state like a load error, but it does not notify the callback.
        windAdRequest = null;
        objAdvResult = null;
        Log.i(L_TAG(), "onVideoAdPlayError(),code=" + windAdError.getErrorCode() + ",msg=" + placementId);
    }
}
