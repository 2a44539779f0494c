/*
 * Shares ReaderPageForTT's loading and binding while using its own video layout and a 1280×720
 * accepted size. getAdvertEntityView inflates and binds on every NativeAdResponse, even when the
 * map lookup finds nothing. show writes the ad's title, with a fixed fallback, into the
 * description TextView.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.yq.adt.NativeAdResponse;

/**
 * Video-page variant that inserts getAdView, when present, into the placeholder, with no fallback to the
 * parent's show.
 */
public class VideoPageForTT extends ReaderPageForTT {
    protected String getTAG() {
        return VideoPageForTT.class.getSimpleName();
    }
    public VideoPageForTT(Activity act, String appId, String adId) {
        super(act,appId, adId);
    }

    @Override
    protected boolean needAddToCreateView() {
        return false;
    }

    @Override
    public View getAdvertEntityView(View cacheview, Object data) {
        if (!(data instanceof NativeAdResponse)) {
            return null;
        }
        Log.e(getTAG(),"getAdvertEntityView()");
        this.removeLastResp();
        NativeAdResponse nativeAdResponseWrap = (NativeAdResponse) data;
        ViewGroup adView = (ViewGroup) LayoutInflater.from(this.getContextFromView(cacheview)).inflate(R.layout.layout_adv_for_tt_page_video,null);
        // bindData receives whatever the lookup returns, which may be null.
        this.bindData(adView, this.mNativeResponses.get(nativeAdResponseWrap.getImageUrl()), nativeAdResponseWrap);
        return adView;
    }

    @Override
    public void show(View adView, Object data) {
        if (!(data instanceof NativeAdResponse)) {
            return;
        }
        // removeLastResp runs before each render, as it does in getAdvertEntityView.
        this.removeLastResp();
        NativeAdResponse nativeAdResponseWrap = (NativeAdResponse) data;
        TTFeedAd o = this.mNativeResponses.get(nativeAdResponseWrap.getImageUrl());
        if (o == null) {
            Log.e(getTAG(),"show(),ad is null");
            return;
        }
        ViewGroup adView2 = (ViewGroup) adView.findViewById(R.id.layout_adv_for_tt_image_view_layout);
        // getAdView may return null, in which case nothing is inserted; a returned view must have
        // no parent, since ViewGroup.addView throws on an attached child.
        View feedView = o.getAdView();
        if (feedView != null) {
            adView2.addView(feedView);
        }

        // Updates the button text after any inserted view.
        this.updateBtnText(adView,nativeAdResponseWrap);

        // A blank or null title is replaced by a fixed fallback string.
        String title = o.getTitle();
        if (title == null || title.trim().length()==0) {
            title = "今日头条";
        }
        TextView tvDesc = (TextView) adView.findViewById(R.id.layout_adv_for_tt_tv_desc);
        // The null check lets a layout without a description view skip this step.
        if (null != tvDesc) {
            tvDesc.setText(title);
        }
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
