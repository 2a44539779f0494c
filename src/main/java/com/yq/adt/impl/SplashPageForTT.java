/*
 * Loads feed ads one at a time for a splash slot, wraps each one as a NativeAdResponse and renders
 * it into a freshly inflated splash layout. Requests come from load(), reload() or a nearly empty
 * queue in getAdvertEntity, and all of them pass through startRequest, which drops calls made
 * within 50 ms of the last accepted one. A successful load pushes each response onto mQueue,
 * stores the SDK ad in mNativeResponses under its image URL and reports the batch through
 * onAdPresent. Callers then poll a response, inflate and bind its view, show the image and report
 * clicks, and each step looks the ad up again by image URL.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.yq.adt.Adv_Type;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.PicassoUtil;
import com.yq.adt.impl.config.TTUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class SplashPageForTT extends ADBaseImplByTT<TTFeedAd> {
    /**
     * Holds the time in milliseconds of the last request that was accepted; starting at 0 lets the
     * first request through.
     */
    private final AtomicLong last_load_time = new AtomicLong(0);

    protected String getTAG() {
        return SplashPageForTT.class.getSimpleName();
    }

    SplashPageForTT(Activity act, String appId, String adId) {
        super(act,appId, adId);
    }

    @Override
    public NativeAdResponse getAdvertEntity(String pageId, Map<String, String> hashMap) {
        // Reading the size and polling both happen under the queue's lock.
        synchronized (mQueue) {
            int size=mQueue.size();
            // A refill starts when one or no responses remain, but it is asynchronous. With size 1
            // the last item is still returned now; with size 0 a request starts and null is
            // returned.
            if(size<=1){
                startRequest("getAdvertEntity()");
            }
            if(size==0){
                Log.e(getTAG(),"getAdvertEntity(),mQueue.size() == 0");
                return null;
            }
            NativeAdResponse ret=mQueue.poll();
            Log.e(getTAG(),"getAdvertEntity(),size="+size+",url="+ret.getImageUrl());
            return ret;
        }
    }

    @Override
    public View getAdvertEntityView(View cacheview, Object data) {
        if (!(data instanceof NativeAdResponse)) {
            return null;
        }
        NativeAdResponse resp = (NativeAdResponse) data;
        // A new layout is inflated on every call; cacheview is only used to get a context.
        ViewGroup adView = (ViewGroup) LayoutInflater.from(this.getContextFromView(cacheview)).inflate(R.layout.layout_adv_for_tt_splash, null);
        TTFeedAd ad = mNativeResponses.get(resp.getImageUrl());
        // Registers the inflated root, plus any extra views carried by the response, with the SDK.
        bindData(adView, ad, resp, adId);
        return adView;
    }

    @Override
    public void show(View adView, Object data) {
        if (!(data instanceof NativeAdResponse)) {
            return;
        }
        NativeAdResponse nativeAdResponseWrap = (NativeAdResponse) data;
        // The ad is only checked for presence here; the image comes from the response's own URL.
        TTFeedAd o = mNativeResponses.get(nativeAdResponseWrap.getImageUrl());
        if (o == null) {
            Log.e(getTAG(), "show(),ad is null");
            return;
        }
        ImageView imageView=(ImageView) adView.findViewById(R.id.layout_adv_for_tt_splash_image_view);
        updateBtnText(adView,nativeAdResponseWrap);
        String imageUrl=nativeAdResponseWrap.getImageUrl();
        // Blank or null URLs leave the ImageView as it was inflated.
        if(imageUrl!=null && imageUrl.trim().length()>0){
            PicassoUtil.show(imageView,imageUrl);
        }
    }

    @Override
    public void click(View adView, Object data) {
        if (!(data instanceof NativeAdResponse)) {
            return;
        }
        NativeAdResponse nativeAdResponseWrap = (NativeAdResponse) data;
        TTFeedAd ad = mNativeResponses.get(nativeAdResponseWrap.getImageUrl());
        // The click is reported with the response attached whether or not the ad is still in the
        // map; the lookup only feeds the log.
        this.adCallback.onAdClick(ClickModel.getInstance(0, 2,adId, Adv_Type.tt).setData(nativeAdResponseWrap));
        if (ad != null) {
            Log.e(getTAG(), "click(),title=" + ad.getTitle());
        }
    }

    @Override
    public void load() {
        this.startRequest("load()");
    }

    @Override
    public void reload() {
        this.startRequest("reload()");
    }

    // Requests closer than 50 ms to the previous one are ignored
    private void startRequest(String from) {
        long now=System.currentTimeMillis();
        // Example: if the last accepted request was at 1000 ms, a call at 1030 ms is dropped and
        // one at 1060 ms goes through. The stamp moves only when a request is accepted.
        if(now-last_load_time.get()<50){
            return;
        }
        last_load_time.set(now);
        Log.e(getTAG(), "startRequest(),from=" + from);
        TTAdManager adManager = TTUtil.get().getAdManager();
        // The shared manager's app id is set again before every request.
        adManager.setAppId(this.appId);
        TTAdNative tadNative = adManager.createAdNative(getWeakActivity());
        // Asks for a single ad, with the image size taken from getAcceptWidth/getAcceptHeight so
        // that subclasses can change it.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(this.adId).setSupportDeepLink(true).setImageAcceptedSize(this.getAcceptWidth(), this.getAcceptHeight()).setAdCount(1).build();
        tadNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            public void onError(int code, String message) {
                Log.e(SplashPageForTT.this.getTAG(), "onError(" + code + "," + message + ")");
                FailModel failModel = FailModel.toStr(code, message, SplashPageForTT.this.adId, Adv_Type.tt);
                SplashPageForTT.this.adCallback.onAdFailed(failModel);
            }

            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // An empty or null result returns with no callback, so adCallback hears neither
                // success nor failure.
                if(ads==null || ads.isEmpty()){
                    Log.e(SplashPageForTT.this.getTAG(),"onFeedAdLoad(),ads is empty");
                    return;
                }
                Log.e(SplashPageForTT.this.getTAG(), "onFeedAdLoad(),ads.size()=" + ads.size());
                List<NativeAdResponse> adResponses = new ArrayList();
                for (TTFeedAd tmp : ads) {
                    List<TTImage> tmpList = tmp.getImageList();
                    // Ads without images are skipped, because the first image URL becomes the
                    // response's key.
                    if (tmpList == null || tmpList.size() == 0) {
                        continue;
                    }
                    String imageUrl = tmpList.get(0).getImageUrl();
                    String iconUrl = tmp.getIcon().getImageUrl();
                    NativeAdResponse nativeAdResponse = new NativeAdResponse(imageUrl, SplashPageForTT.this.adId, Adv_Type.tt);
                    // An interaction type of 4 maps to advType 1, and any other value maps to 0.
                    nativeAdResponse.setAdvType(tmp.getInteractionType() == 4 ? 1 : 0);
                    nativeAdResponse.setIcon(iconUrl);
                    String title = tmp.getTitle();
                    nativeAdResponse.setTitle(title);
                    String desc = tmp.getDescription();
                    nativeAdResponse.setDesc(desc);

                    mQueue.add(nativeAdResponse);
                    adResponses.add(nativeAdResponse);
                    // A later ad with the same image URL replaces the earlier entry in the map.
                    mNativeResponses.put(nativeAdResponse.getImageUrl(), tmp);
                }
                // Sent even when every ad was skipped, in which case the list is empty.
                SplashPageForTT.this.adCallback.onAdPresent(PresentModel.getInstance(SplashPageForTT.this.adId, Adv_Type.tt).setData(adResponses));
            }
        });
    }

    /**
     * The root view and the response's extra views are registered both as click views and as
     * creative views, so a tap on any of them reaches AdListener.
     */
    protected final void bindData(ViewGroup adView, TTFeedAd ad, NativeAdResponse resp, String advId) {
        List<View> clickViewList = new ArrayList();
        clickViewList.add(adView);
        List<View> creativeViewList = new ArrayList();
        creativeViewList.add(adView);
        if (resp != null) {
            List<View> viewList = resp.getViewList();
            if (viewList != null && viewList.size() > 0) {
                clickViewList.addAll(viewList);
                creativeViewList.addAll(viewList);
            }
        }
        ad.registerViewForInteraction(adView, clickViewList, creativeViewList, new AdListener(advId, adCallback, getTAG()));
    }

    protected int getAcceptHeight() {
        // This width and height (690 by 388) go into the AdSlot as the accepted image size.
        return 388;
    }

    protected int getAcceptWidth() {
        return 690;
    }

    /**
     * As a static class it keeps no reference to the outer page, and it holds the callback only
     * through a WeakReference. Once that callback is collected, clicks are only logged.
     */
    private static class AdListener implements TTNativeAd.AdInteractionListener{
        private String adId;
        private WeakReference<ADCallBackImpl> wrCallback;
        private final String curTag;

        public AdListener(String adId, ADCallBackImpl callBack,String tag) {
            this.adId = adId;
            this.wrCallback = new WeakReference(callBack);
            this.curTag=tag;
        }

        public void onAdClicked(View view, TTNativeAd ad) {
            if (ad == null) {
                return;
            }
            Log.e(this.curTag, "onAdClicked(),ad.title=" + ad.getTitle());
            // Here interaction type 4 maps to 1 and any other type maps to 2, unlike the 1/0
            // mapping in onFeedAdLoad.
            int adType = ad.getInteractionType() == 4 ? 1 : 2;
            ADCallBackImpl callback = wrCallback.get();
            if (callback != null) {
                callback.onAdClick(ClickModel.getInstance(0, adType, adId, Adv_Type.tt));
            }
        }

        /**
         * Creative clicks are reported in exactly the same way as ordinary clicks.
         */
        public void onAdCreativeClick(View view, TTNativeAd ad) {
            if (ad == null) {
                return;
            }
            Log.e(this.curTag, "onAdCreativeClick(),ad.title=" + ad.getTitle());
            int adType = ad.getInteractionType() == 4 ? 1 : 2;
            ADCallBackImpl callback = wrCallback.get();
            if (callback != null) {
                callback.onAdClick(ClickModel.getInstance(0, adType, adId, Adv_Type.tt));
            }
        }

        /**
         * Impressions are only logged, not forwarded to the callback.
         */
        public void onAdShow(TTNativeAd ad) {
            if (ad == null) {
                return;
            }
            Log.e(this.curTag, "onAdShow(),ad.name=" + ad.getTitle());
        }
    }
}
