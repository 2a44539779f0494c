/*
 * Variant of ReaderPageForTT for a video page with a 1280×720 accepted image size.
 * getAdvertEntityView inflates and binds the video layout only when the ad is still in
 * mNativeResponses. show puts the SDK's own ad view into the placeholder layout and hides the
 * static image. If the ad has no such view, show falls back to the parent's show.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.yq.adt.NativeAdResponse;

public class VideoPageC2CForTT extends ReaderPageForTT {
    protected String getTAG() {
        return VideoPageC2CForTT.class.getSimpleName();
    }
    public VideoPageC2CForTT(Activity act, String appId, String adId) {
        super(act,appId, adId);
    }

    @Override
    protected boolean needAddToCreateView() {
        return false;
    }

    @Override
    public View getAdvertEntityView(View cacheview, Object data) {
        if (!(data instanceof NativeAdResponse)) {
            Log.e(getTAG(),"getAdvertEntityView() data is null.");
            return null;
        }
        // removeLastResp runs before the lookup in both getAdvertEntityView and show.
        removeLastResp();
        NativeAdResponse nativeAdResponseWrap = (NativeAdResponse) data;
        TTFeedAd ad=mNativeResponses.get(nativeAdResponseWrap.getImageUrl());
        // Returns null rather than binding a missing ad.
        if(ad==null){
            Log.e(getTAG(),"getAdvertEntityView() ad is null.");
            return null;
        }
        ViewGroup adView = (ViewGroup) LayoutInflater.from(this.getContextFromView(cacheview)).inflate(R.layout.layout_adv_for_tt_page_video,null);
        this.bindData(adView, ad, nativeAdResponseWrap);
        return adView;
    }

    @Override
    public void show(View adView_parent, Object data) {
        // A null parent view is rejected before any lookup takes place.
        if (null==adView_parent) {
            Log.e(getTAG(),"show(),adView is null");
            return;
        }
        if (!(data instanceof NativeAdResponse)) {
            Log.e(getTAG(),"show(),data is null");
            return;
        }
        removeLastResp();
        NativeAdResponse nativeAdResponseWrap = (NativeAdResponse) data;
        TTFeedAd o = this.mNativeResponses.get(nativeAdResponseWrap.getImageUrl());
        if (o == null) {
            Log.e(getTAG(),"show(),ad is null");
            return;
        }
        ViewGroup adView = (ViewGroup) adView_parent.findViewById(R.id.layout_adv_for_tt_image_view_layout);
        View subAdView=o.getAdView();
        // With no SDK view, the parent's show renders into the same parent view instead.
        if(subAdView==null){
            Log.e(getTAG(),"show(),adView is null");
            super.show(adView_parent,data);
            return;
        }

        ImageView adv=(ImageView)adView_parent.findViewById(R.id.layout_adv_for_tt_image_ad);
        // The static image is hidden only on this path, where the SDK view is inserted.
        adv.setVisibility(View.GONE);
        adView.addView(subAdView);

        this.updateBtnText(adView_parent,nativeAdResponseWrap);

        String desc = o.getDescription();
        // A blank description falls back to the title; for example, a description of "  " shows
        // the title instead.
        if (desc == null || desc.trim().length()==0) {
            desc = o.getTitle();
        }
        TextView tvDesc = (TextView) adView_parent.findViewById(R.id.layout_adv_for_tt_tv_desc);
        tvDesc.setText(desc);
        String title = o.getTitle();
        // A blank title is replaced by a fixed fallback string.
        if (title == null || title.trim().length()==0) {
            title = "今日头条";
        }
        TextView tvTitle = (TextView) adView_parent.findViewById(R.id.layout_adv_for_tt_tv_title);
        tvTitle.setText(title);
    }

    /**
     * Overrides the parent's accepted image size with 1280 wide by 720 high.
     */
    protected int getAcceptHeight() {
        return 720;
    }

    protected int getAcceptWidth() {
        return 1280;
    }
}
