/*
 * Loads GDT unified native ads in batches, wraps each in a NativeAdResponse keyed by image url or
 * hash code, and keeps the SDK object in mNativeResponses under the same key so a subclass can
 * find the data for a shown response. getAdvertEntity hands out queued responses oldest first and
 * starts a load only when the queue is empty; load and reload start one directly. Results and
 * failures go to adCallback, and renderAd binds an SDK object to a container and forwards its
 * exposure and click events. destroy frees every kept SDK object and empties both stores before
 * dropping the callbacks.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.yq.adt.Adv_Type;
import com.yq.adt.Conf;
import com.yq.adt.NativeAdResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Base of the GDT self-rendered ads: loads NativeUnifiedADData, queues them as NativeAdResponse
 * (keyed by image url in mNativeResponses) and binds a shown one to its container.
 */
public abstract class ADBaseImplByGDT extends ADBaseImpl {
    /**
     * Each request asks the SDK for 3 ads.
     */
    private static final int LOAD_COUNT = 3;
    /** Above this many kept ads, the oldest is freed. */
    private static final int MAX_KEPT = 20;

    /**
     * Held weakly so the runnable does not keep an activity alive; once it is collected, every
     * request fails with code -1.
     */
    protected final WeakReference<Activity> act;
    protected final String appId;
    protected final String adId;
    /**
     * Insertion ordered, so the first key is always the oldest kept ad, which freeOldest relies
     * on.
     */
    protected final Map<String, NativeUnifiedADData> mNativeResponses = new LinkedHashMap<>();
    protected final Queue<NativeAdResponse> mQueue = new LinkedBlockingQueue<>();

    ADBaseImplByGDT(Activity activity, String appId, String adId) {
        this.act = new WeakReference<>(activity);
        this.appId = appId;
        this.adId = adId;
    }

    public String getTAG() {
        return getClass().getSimpleName();
    }

    @Override
    public final Adv_Type getAdvType() {
        return Adv_Type.gdt;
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
        startRequest("load()");
    }

    @Override
    public void reload() {
        startRequest("reload()");
    }

    @Override
    public int getDataSize() {
        return mQueue.size();
    }

    /**
     * Takes the oldest queued ad; an empty queue starts a load and gives null this time.
     */
    @Override
    public NativeAdResponse getAdvertEntity(String from, Map<String, String> params) {
        // The empty check and the poll run under the same lock that freeOldest takes before it
        // polls the queue.
        synchronized (mQueue) {
            if (mQueue.isEmpty()) {
                startRequest("getAdvertEntity(" + from + ")");
                return null;
            }
            return mQueue.poll();
        }
    }

    private void startRequest(String from) {
        Activity activity = act.get();
        // A missing activity or a blank id fails at once through adCallback with code -1, without
        // contacting the SDK.
        if (activity == null || !isNotEmpty(appId) || !isNotEmpty(adId)) {
            Log.e(getTAG(), "startRequest(),from=" + from + ",no activity or id");
            adCallback.onAdFailed(FailModel.toStr(-1, "no activity or id", adId, Adv_Type.gdt));
            return;
        }
        Log.e(getTAG(), "startRequest(),from=" + from + ",adId=" + adId);
        new NativeUnifiedAD(activity, appId, adId, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> ads) {
                List<NativeAdResponse> lst = new ArrayList<>();
                for (NativeUnifiedADData data : ads) {
                    String key = data.getImgUrl();
                    if (!isNotEmpty(key)) {
                        // An ad without an image url falls back to its hash code as the key.
                        key = String.valueOf(data.hashCode());
                    }
                    // An ad whose key is already kept is skipped, so it is neither queued twice
                    // nor included in this batch's report.
                    if (mNativeResponses.containsKey(key)) {
                        continue;
                    }
                    NativeAdResponse resp = new NativeAdResponse(key, adId, Adv_Type.gdt);
                    resp.setTitle(data.getTitle());
                    resp.setDesc(data.getDesc());
                    resp.setIcon(data.getIconUrl());
                    resp.setAdvType(data.isAppAd() ? 1 : 0);
                    mNativeResponses.put(key, data);
                    mQueue.add(resp);
                    lst.add(resp);
                }
                // Trims only after the whole batch is added; onAdPresent then reports just this
                // batch's new responses, which is an empty list when every ad was already kept.
                freeOldest();
                adCallback.onAdPresent(PresentModel.getInstance(adId, Adv_Type.gdt).setData(lst));
            }

            @Override
            public void onNoAD(AdError error) {
                Log.e(getTAG(), "onNoAD(),code=" + error.getErrorCode() + ",msg=" + error.getErrorMsg());
                adCallback.onAdFailed(FailModel.toStr(error.getErrorCode(), error.getErrorMsg(), adId, Adv_Type.gdt));
            }
        }).loadData(LOAD_COUNT);
        // Records when the request was started, not when its result arrives.
        setLastLoadTime();
    }

    private void freeOldest() {
        synchronized (mQueue) {
            while (mNativeResponses.size() > MAX_KEPT) {
                // For example with 21 kept and 21 queued, the head is polled and the first key
                // removed, leaving 20 and 20; with 21 kept but only 5 queued, the oldest kept ad
                // was already handed out, so only the map entry is removed.
                if (mQueue.size() >= mNativeResponses.size()) {
                    // the oldest kept ad is still at the head of the queue
                    mQueue.poll();
                }
                String key = mNativeResponses.keySet().iterator().next();
                // Frees the SDK resources of the dropped ad as well as forgetting it.
                mNativeResponses.remove(key).destroy();
            }
        }
    }

    protected final List<View> toClickViewList(View clickView) {
        List<View> lst = new ArrayList<>();
        // A null clickView gives an empty list, so only the button, if any, is then registered for
        // clicks.
        if (clickView != null) {
            lst.add(clickView);
        }
        return lst;
    }

    protected final void renderAd(Context context, NativeUnifiedADData data, NativeAdContainer container, View clickView) {
        renderAd(context, data, container, null, toClickViewList(clickView), null);
    }

    protected final void renderAd(Context context, NativeUnifiedADData data, NativeAdContainer container, View adBtn, View clickView) {
        renderAd(context, data, container, adBtn, toClickViewList(clickView), null);
    }

    /**
     * Binds the ad to its container so the SDK counts its exposure and clicks on clickViews (and the
     * button); a video ad also plays in mediaView.
     */
    protected final void renderAd(Context context, final NativeUnifiedADData data, NativeAdContainer container,
                                  View adBtn, List<View> clickViews, MediaView mediaView) {
        if (context == null || data == null || container == null) {
            Log.e(getTAG(), "renderAd(),context, data or container is null");
            return;
        }
        // Copies the list so adding the button does not change the caller's list.
        List<View> views = new ArrayList<>(clickViews);
        if (adBtn != null) {
            views.add(adBtn);
        }
        data.bindAdToView(context, container, null, views);
        if (mediaView != null) {
            data.bindMediaView(mediaView);
        }
        data.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                adCallback.onADExposed(PresentModel.getInstance(adId, Adv_Type.gdt).setData(data));
            }

            @Override
            public void onADClicked() {
                // The second value is 1 for an app ad and 2 otherwise, unlike the 1/0 stored in
                // NativeAdResponse's advType.
                adCallback.onAdClick(ClickModel.getInstance(0, data.isAppAd() ? 1 : 2, adId, Adv_Type.gdt));
            }

            @Override
            public void onADError(AdError error) {
                // Render errors are only logged; no callback hears of them.
                Log.e(getTAG(), "onADError(),code=" + error.getErrorCode());
            }

            @Override
            public void onADStatusChanged() {
            }
        });
    }

    @Override
    public void destroy() {
        // Each kept SDK object is freed before the map is cleared; super.destroy then removes the
        // callbacks, so nothing is reported afterwards.
        for (NativeUnifiedADData data : mNativeResponses.values()) {
            data.destroy();
        }
        mNativeResponses.clear();
        mQueue.clear();
        super.destroy();
    }
}
