/*
 * Wraps a full-screen video ad from the TTAdSdk open ad API behind the ADRunnable interface. The
 * constructor creates the SDK loader from the activity. load() checks its inputs and
 * asynchronously requests one vertical ad. On success it keeps the ad and attaches an interaction
 * listener that forwards show, click, close and completion events to the registered
 * VideoADCallback. show() later plays the kept ad on the activity and writes an outcome status
 * into a ShowParam, so setCallback must be called before the load returns or the loaded ad is
 * dropped.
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
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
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

public class FullScreenVideoAdForTT implements ADRunnable {

    /**
     * Log tag made of class name, ad id, "_" and identity hash, e.g. ad id "123" gives
     * "FullScreenVideoAdForTT123_" plus the hash, so instances sharing an ad id still log apart.
     */
    private String  L_TAG()
    {
        return FullScreenVideoAdForTT.class.getSimpleName()+adId+"_"+hashCode();
    }

    private String appId;
    /**
     * Held weakly so this object does not keep the activity alive; load, the load callback and
     * show all bail out when get() returns null.
     */
    private WeakReference<Activity> wrActivity;
    private TTAdNative mTTAdNative;

    /**
     * Set only by a successful load and cleared after the video completes, so it is non-null
     * exactly while a playable ad is held.
     */
    private TTFullScreenVideoAd mTTFullScreenVideoAd;
    private String adId;

    /**
     * Only assigned through setCallback and cleared by destroy(); each SDK event checks it for
     * null before forwarding.
     */
    private VideoADCallback videoADCallback = null;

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

    FullScreenVideoAdForTT(Activity act, String appId, String adId) {
        wrActivity = new WeakReference<>(act);
        this.appId = appId;
        this.adId = adId;
        // The loader is created once per instance from the activity passed in, not from the weak
        // reference.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(act);
    }


    @Override
    public void load() {
        Log.e(L_TAG(),"load(),begin,adId="+adId);
        // Missing activity or empty ids end the load with only a log line; no failure callback
        // reaches the caller in this case.
        if(wrActivity.get()==null|| TextUtils.isEmpty(appId)||TextUtils.isEmpty(adId)) {
            Log.e(L_TAG(), "adId is null");
            return;
        }
        if(mTTAdNative==null){
            Log.e(L_TAG(), "mTTAdNative is null");
            return;
        }
        // onPreLoad fires before the request is sent, so callers see it even if the SDK later
        // reports an error.
        if (videoADCallback != null) {
            videoADCallback.onPreLoad();
        }
        // orientation 1: vertical
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setAdCount(1)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(1)
                .setSupportDeepLink(true)
                .build();

        // The request is asynchronous; results arrive in the listener below after load() has
        // returned.
        mTTAdNative.loadFullScreenVideoAd(adSlot,new TTAdNative.FullScreenVideoAdListener(){
            @Override
            public void onError(int code, String message) {
                if (videoADCallback != null) {
                    // The SDK error code and message are packed with the ad id into a FailModel
                    // for the callback.
                    FailModel model = FailModel.toStr(code, message, adId,Adv_Type.tt);
                    videoADCallback.onAdFailed(model);
                }
                Log.e(L_TAG(),"onError"+message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // A loaded ad is discarded if the activity is gone or no callback is set, leaving
                // any previously stored ad untouched.
                if(wrActivity.get()==null){
                    Log.e(L_TAG(),"onRewardVideoAdLoad, but activity is null");
                    return;
                }
                if(videoADCallback ==null){
                    Log.e(L_TAG(),"onRewardVideoAdLoad, but videoADCallback is null");
                    return;
                }
                Log.i(L_TAG(),"onRewardVideoAdLoad");
                // onAdPresent reports that an ad is ready, before any show(); actual playback is
                // reported separately by onVideoStartPlay.
                videoADCallback.onAdPresent(PresentModel.getInstance(adId,Adv_Type.tt));
                mTTFullScreenVideoAd = ad;
                mTTFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        if (videoADCallback != null) {
                            videoADCallback.onVideoStartPlay(PresentModel.getInstance(adId,Adv_Type.tt));
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        if (videoADCallback != null) {
                            videoADCallback.onAdClick(ClickModel.getInstance(0,2,adId,Adv_Type.tt));
                        }
                    }

                    @Override
                    public void onAdClose() {
                        if (videoADCallback != null) {
                            videoADCallback.onAdDismissed(DismissModel.newInstance(adId,Adv_Type.tt));
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        if (videoADCallback != null) {
                            videoADCallback.onVideoPlayComplete(PresentModel.getInstance(adId,Adv_Type.tt));
                        }
                        // Dropping the ad after completion means a second show() without a new
                        // load() reports status 2 instead of replaying.
                        mTTFullScreenVideoAd = null;
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                Log.i(L_TAG(),"onRewardVideoCached");
            }
        });
    }

    /**
     * 释放变量
     */
    @Override
    public void destroy() {
        // Only the callback is released; later SDK events are then ignored by their null checks.
        if (videoADCallback != null) {
            videoADCallback = null;
        }
    }


    @Override
    public View getAdvertEntityView(View itemLayoutView, Object obj) {
        return null;
    }

    @Override
    public void setCallback(ADCallback adCallback) {
        // Callbacks of any other ADCallback type are ignored and the previous callback stays in
        // place.
        if (adCallback instanceof VideoADCallback) {
            videoADCallback = (VideoADCallback) adCallback;
        }
    }

    @Override
    public void click(View v, Object o) {

    }

    @Override
    public void removeCallBack(ADCallback adCallback) {

    }

    /**
     * 显示广告
     */
    @Override
    public void show(View itemLayout, Object obj) {
        if(wrActivity.get()==null){
            Log.e(L_TAG(),"show:wrActivity is null.");
            return;
        }
        // Status 1 means an ad was available (even if not played), 2 means nothing was loaded; it
        // is written back only when obj is a ShowParam.
        int status=1;
        ShowParam par = null;
        if(obj instanceof ShowParam)par=(ShowParam)obj;
        if (mTTFullScreenVideoAd != null) {
            Log.e(L_TAG(),"show(),开始展示");
            // With mode 2 the caller can probe availability: status becomes 1 but playback is
            // skipped.
            boolean isValid=true;
            // mode 2: do not show the ad now
            if(par!=null&&par.getMode()==2){
                isValid=false;
            }
            if(isValid) {
                mTTFullScreenVideoAd.showFullScreenVideoAd(wrActivity.get());
            }
        }else{
            Log.e(L_TAG(),"show(),mTTFullScreenVideoAd is null.");
            status=2;
        }
        if(par!=null){
            par.setStatus(status);
        }
    }

    @Override
    public int getRequestCount() {
        // Matches the single ad requested through setAdCount(1) in load().
        return 1;
    }

    @Override
    public int getDataSize() {
        return 0;
    }

    @Override
    public NativeAdResponse getAdvertEntity(String data, Map<String, String> params) {
        return null;
    }

    @Override
    public void reload() {
    }

    @Override
    public void removeAll() {

    }

    @Override
    public void showTj(ShowModel sm) {

    }

    @Override
    public List<ADCallback> getCallBackList() {
        return null;
    }

    @Override
    public void resume(Object extra) {

    }

    @Override
    public void setExtra(Bundle extra) {

    }

    @Override
    public Bundle getExtra() {
        return null;
    }
}
