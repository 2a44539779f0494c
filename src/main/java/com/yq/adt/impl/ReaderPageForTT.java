/*
 * Loads TT feed ads three at a time, turns each into a NativeAdResponse queued in mQueue, and
 * keeps the SDK ad in mNativeResponses under the same key. getAdvertEntity hands out queued
 * responses or starts a request when none are left; getAdvertEntityView inflates a card and
 * registers it with the SDK through bindData, and show fills its image, icon and texts.
 * removeLastResp trims the kept ads after each load.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.yq.adt.ADStyle;
import com.yq.adt.Adv_Type;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.PicassoUtil;
import com.yq.adt.impl.config.TTUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * TT feed ad on a reader page, and the base of the other TT feed ads: loads TTFeedAd, queues them
 * as NativeAdResponse keyed by their first image, and registers a shown view for clicks.
 */
public class ReaderPageForTT extends ADBaseImplByTT<TTFeedAd> {
    private static final int LOAD_COUNT = 3;
    /** Above this many kept ads besides the queued ones, the oldest is dropped. */
    private static final int MAX_KEPT = 20;

    ReaderPageForTT(Activity act, String appId, String adId) {
        super(act, appId, adId);
    }

    /** Whether the bound root view also counts as the ad's creative (video variants add the SDK's own view). */
    protected boolean needAddToCreateView() {
        return true;
    }

    /**
     * Width and height sent as the accepted image size in startRequest; subclasses may override
     * them.
     */
    protected int getAcceptWidth() {
        return 1280;
    }

    protected int getAcceptHeight() {
        return 720;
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
            // An empty queue starts a request and returns null at once; the caller only gets an ad
            // on a later call, after onFeedAdLoad has queued results.
            if (mQueue.isEmpty()) {
                startRequest("getAdvertEntity(" + from + ")");
                return null;
            }
            return mQueue.poll();
        }
    }

    /**
     * Builds the feed slot from adId and the accepted size and loads asynchronously; results
     * arrive in onFeedAdLoad, and setLastLoadTime is stamped when the request is sent, not when it
     * returns.
     */
    private void startRequest(String from) {
        Activity activity = getWeakActivity();
        // The activity is held weakly; once it is gone no request is made and no callback fires.
        if (activity == null) {
            Log.e(getTAG(), "startRequest(),from=" + from + ",activity is null");
            return;
        }
        Log.e(getTAG(), "startRequest(),from=" + from + ",adId=" + adId);
        TTAdManager manager = TTUtil.get().getAdManager();
        manager.setAppId(appId);
        TTAdNative adNative = manager.createAdNative(activity);
        AdSlot slot = new AdSlot.Builder().setCodeId(adId).setSupportDeepLink(true)
                .setImageAcceptedSize(getAcceptWidth(), getAcceptHeight()).setAdCount(LOAD_COUNT).build();
        adNative.loadFeedAd(slot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(getTAG(), "onError(" + code + "," + message + ")");
                adCallback.onAdFailed(FailModel.toStr(code, message, adId, Adv_Type.tt));
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                List<NativeAdResponse> lst = new ArrayList<>();
                for (TTFeedAd ad : ads) {
                    List<String> urls = new ArrayList<>();
                    if (ad.getImageList() != null) {
                        for (TTImage img : ad.getImageList()) {
                            urls.add(img.getImageUrl());
                        }
                    }
                    String icon = ad.getIcon() != null ? ad.getIcon().getImageUrl() : null;
                    // The first image url keys the ad; an ad with no images falls back to its icon
                    // url.
                    String key = urls.isEmpty() ? icon : urls.get(0);
                    // Ads with no usable key, or whose key is still held, are skipped, so a
                    // creative is not queued twice while kept; if every ad is skipped, onAdPresent
                    // still fires with an empty list.
                    if (!isNotEmpty(key) || mNativeResponses.containsKey(key)) {
                        continue;
                    }
                    NativeAdResponse resp = new NativeAdResponse(key, adId, Adv_Type.tt);
                    resp.setImgUrlLst(urls);
                    resp.setIcon(icon);
                    resp.setTitle(ad.getTitle());
                    resp.setDesc(ad.getDescription());
                    // Interaction type 4 is marked as advType 1; any other as 0.
                    resp.setAdvType(ad.getInteractionType() == 4 ? 1 : 0);
                    mNativeResponses.put(key, ad);
                    mQueue.add(resp);
                    lst.add(resp);
                }
                // Trimming runs after the new ads are added, with the queue already counted in its
                // limit.
                removeLastResp();
                adCallback.onAdPresent(PresentModel.getInstance(adId, Adv_Type.tt).setData(lst));
            }
        });
        setLastLoadTime();
    }

    /**
     * Drops the oldest kept ad once more than MAX_KEPT are held besides the queued ones. The queued
     * ads come last in the map, so neither they nor the one just handed out are dropped.
     */
    protected final void removeLastResp() {
        // E.g. 25 kept with 3 queued exceeds 20 + 3, so two entries are removed.
        while (mNativeResponses.size() > MAX_KEPT + mQueue.size()) {
            mNativeResponses.remove(mNativeResponses.keySet().iterator().next());
        }
    }

    @Override
    public View getAdvertEntityView(View view, Object data) {
        if (!(data instanceof NativeAdResponse)) {
            return null;
        }
        NativeAdResponse resp = (NativeAdResponse) data;
        // A response styled READER_PAGE_VERTICAL gets the vertical layout; any other style the
        // horizontal one.
        int layout = resp.getAdvStyle() == ADStyle.READER_PAGE_VERTICAL ? R.layout.layout_adv_for_bd_pge_ver : R.layout.layout_adv_for_bd_pge;
        ViewGroup adView = (ViewGroup) LayoutInflater.from(getContextFromView(view)).inflate(layout, null);
        // If the response's image url is no longer a key in mNativeResponses, bindData receives
        // null and the card is returned unbound.
        bindData(adView, mNativeResponses.get(resp.getImageUrl()), resp);
        return adView;
    }

    @Override
    public void show(View view, Object data) {
        if (!(data instanceof NativeAdResponse) || view == null) {
            return;
        }
        NativeAdResponse resp = (NativeAdResponse) data;
        PicassoUtil.show((ImageView) view.findViewById(R.id.layout_adv_for_tt_image_view), resp.getImageUrl());
        String icon = resp.getIcon();
        if (isNotEmpty(icon)) {
            PicassoUtil.show((ImageView) view.findViewById(R.id.layout_adv_for_tt_icon_iv), icon);
        }
        // A fixed title stands in when the ad has none; the description is set as is, even when
        // empty.
        String title = isNotEmpty(resp.getTitle()) ? resp.getTitle() : "今日头条";
        ((TextView) view.findViewById(R.id.layout_adv_for_tt_tv)).setText(title);
        ((TextView) view.findViewById(R.id.layout_adv_for_tt_tv_desc)).setText(resp.getDesc());
        updateBtnText(view, resp);
    }

    /**
     * Registers the view with the SDK so it counts the exposure and clicks; a null ad binds nothing.
     */
    protected final void bindData(ViewGroup adView, TTFeedAd ad, final NativeAdResponse resp) {
        if (ad == null || adView == null) {
            return;
        }
        List<View> clickViews = new ArrayList<>();
        // The whole card is registered as the click area.
        clickViews.add(adView);
        List<View> creativeViews = new ArrayList<>();
        if (needAddToCreateView()) {
            creativeViews.add(adView);
        }
        ad.registerViewForInteraction(adView, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                // Each click is reported with index 0, adType 1 for interaction type 4 and 2
                // otherwise, and the response as data.
                adCallback.onAdClick(ClickModel.getInstance(0, ad.getInteractionType() == 4 ? 1 : 2, adId, Adv_Type.tt).setData(resp));
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                // Creative clicks are reported exactly like ordinary clicks.
                onAdClicked(view, ad);
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                adCallback.onADExposed(PresentModel.getInstance(adId, Adv_Type.tt).setData(resp));
            }
        });
    }
}
