/*
 * Loads one TT express ad per request and has the SDK render it; only a successful render builds a
 * NativeAdResponse holding the rendered view, queues it and keeps the ad in mNativeResponses.
 * getAdvertEntity takes from that queue or starts a new request when it is empty,
 * getAdvertEntityView supplies an empty card, and show moves the rendered view into that card.
 * destroy releases every kept ad before the base cleanup.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.yq.adt.ADStyle;
import com.yq.adt.Adv_Type;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.impl.config.TTUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * TT template (express) ad on a reader page: the SDK renders the ad's view, which show() puts into
 * the card.
 */
public class ReaderPageForTTMode extends ADBaseImplByTT<TTNativeExpressAd> {
    private static final float EXPRESS_WIDTH = 340, EXPRESS_HEIGHT = 0;

    ReaderPageForTTMode(Activity act, String appId, String adId) {
        super(act, appId, adId);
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
    public NativeAdResponse getAdvertEntity(String from, Map<String, String> params) {
        synchronized (mQueue) {
            // An empty queue starts a request and returns null; an ad is available only after its
            // render succeeds.
            if (mQueue.isEmpty()) {
                startRequest("getAdvertEntity(" + from + ")");
                return null;
            }
            return mQueue.poll();
        }
    }

    private void startRequest(String from) {
        Activity activity = getWeakActivity();
        if (activity == null) {
            Log.e(getTAG(), "startRequest(),from=" + from + ",activity is null");
            return;
        }
        TTAdManager manager = TTUtil.get().getAdManager();
        manager.setAppId(appId);
        AdSlot slot = new AdSlot.Builder().setCodeId(adId).setSupportDeepLink(true)
                .setExpressViewAcceptedSize(EXPRESS_WIDTH, EXPRESS_HEIGHT).setAdCount(1).build();
        manager.createAdNative(activity).loadNativeExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(getTAG(), "onError(" + code + "," + message + ")");
                adCallback.onAdFailed(FailModel.toStr(code, message, adId, Adv_Type.tt));
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Every loaded ad is rendered; nothing is queued or reported as present until
                // onRenderSuccess.
                for (TTNativeExpressAd ad : ads) {
                    render(ad);
                }
            }
        });
        setLastLoadTime();
    }

    /**
     * The ad is queued once the SDK has rendered its view.
     */
    private void render(final TTNativeExpressAd ad) {
        // The key joins the tag and the ad object's hash code; it names both the response and the
        // map entry.
        final String key = getTAG() + "_" + ad.hashCode();
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                // Clicks carry adType 1 for type 4 and 2 otherwise, with no response attached,
                // unlike the feed variant.
                adCallback.onAdClick(ClickModel.getInstance(0, type == 4 ? 1 : 2, adId, Adv_Type.tt));
            }

            @Override
            public void onAdShow(View view, int type) {
                adCallback.onADExposed(PresentModel.getInstance(adId, Adv_Type.tt));
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // A failed render destroys the ad before reporting, and that ad is never queued.
                ad.destroy();
                adCallback.onAdFailed(FailModel.toStr(code, msg, adId, Adv_Type.tt));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                NativeAdResponse resp = new NativeAdResponse(key, adId, Adv_Type.tt);
                resp.setAdvType(ad.getInteractionType() == 4 ? 1 : 0);
                // Image mode 16 is styled READER_PAGE_VERTICAL, any other mode
                // READER_PAGE_HORIZONTAL.
                resp.setAdvStyle(ad.getImageMode() == 16 ? ADStyle.READER_PAGE_VERTICAL : ADStyle.READER_PAGE_HORIZONTAL);
                resp.setViewList(Collections.singletonList(view));
                mNativeResponses.put(key, ad);
                mQueue.add(resp);
                // onAdPresent fires once per rendered ad, each time with a one-element list.
                adCallback.onAdPresent(PresentModel.getInstance(adId, Adv_Type.tt).setData(Collections.singletonList(resp)));
            }
        });
        ad.render();
    }

    @Override
    public View getAdvertEntityView(View view, Object data) {
        // Both arguments are ignored; the card is inflated from the activity returned by getAct.
        return LayoutInflater.from(getAct()).inflate(R.layout.layout_adv_for_tt_page_card, null);
    }

    /**
     * Puts the rendered ad view into the card (a ViewGroup).
     */
    @Override
    public void show(View view, Object data) {
        if (!(data instanceof NativeAdResponse) || !(view instanceof ViewGroup)) {
            return;
        }
        List<View> views = ((NativeAdResponse) data).getViewList();
        if (views == null || views.isEmpty()) {
            return;
        }
        View adView = views.get(0);
        // A rendered view may still sit in an earlier card; Android refuses to add a view that
        // already has a parent, so it is detached first.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        ViewGroup card = (ViewGroup) view;
        // Clearing the card first leaves only this ad's view in it.
        card.removeAllViews();
        card.addView(adView);
    }

    @Override
    public void destroy() {
        // Every kept ad is destroyed, queued ones included, before super.destroy runs.
        for (TTNativeExpressAd ad : mNativeResponses.values()) {
            ad.destroy();
        }
        super.destroy();
    }
}
