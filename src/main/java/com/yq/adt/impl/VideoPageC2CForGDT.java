/*
 * Renders an already loaded unified native ad into an image-style layout. The ad is found in the
 * inherited mNativeResponses map using the response's image URL. getAdvertEntityView only inflates
 * the layout; show then fills in the title and description, hides the static image and passes the
 * container, button, click targets and media view to renderAd.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.yq.adt.NativeAdResponse;

public class VideoPageC2CForGDT extends ADBaseImplByGDT {
    VideoPageC2CForGDT(Activity act, String appId, String adId) {
        super(act,appId, adId);
    }



    @Override
    public String getTAG() {
        return VideoPageC2CForGDT.class.getSimpleName();
    }

    @Override
    public View getAdvertEntityView(View cacheview, Object data) {
        if (!(data instanceof NativeAdResponse)) {
            Log.e(getTAG(),"getAdvertEntityView(),return null");
            return null;
        }
        Log.e(getTAG(),"getAdvertEntityView()");
        // Inflates a new layout whenever data is a NativeAdResponse, without checking that its ad
        // is loaded.
        return LayoutInflater.from(act.get()).inflate(com.yq.adt.qq.R.layout.layout_adv_c2c_image,null);
    }

    @Override
    public void show(View adView, Object data) {
        // The layout's root must be a NativeAdContainer, or show does nothing.
        if (!(data instanceof NativeAdResponse && adView instanceof NativeAdContainer)) {
            Log.e(getTAG(),"show(),未显示");
            return;
        }
        NativeAdResponse resp=(NativeAdResponse) data;
        final NativeAdContainer mContainer=(NativeAdContainer) adView;
        String url=resp.getImageUrl();
        NativeUnifiedADData nativeAdData=this.mNativeResponses.get(url);

        if (nativeAdData != null) {
            String title=nativeAdData.getTitle();
            Log.e(getTAG(),"show(),response.title="+title);
            TextView tvTitle = (TextView) adView.findViewById(com.yq.adt.qq.R.id.layout_adv_for_gdt_tv_title);
            TextView tvDesc = (TextView) adView.findViewById(com.yq.adt.qq.R.id.layout_adv_for_gdt_tv_desc);
            tvTitle.setText(title);
            tvDesc.setText(nativeAdData.getDesc());
            TextView btnLookInfo = (TextView) adView.findViewById(com.yq.adt.qq.R.id.iv_adv_look_info);

            View viewTarget = adView.findViewById(com.yq.adt.qq.R.id.layout_adv_c2c_img_root);
            ImageView ivImage = (ImageView) adView.findViewById(com.yq.adt.qq.R.id.layout_adv_for_gdt_image);
            // The static image is hidden, leaving the ad's content to the MediaView passed to
            // renderAd.
            ivImage.setVisibility(View.GONE);

            MediaView mediaView = (MediaView) adView.findViewById(com.yq.adt.qq.R.id.layout_adv_for_gdt_media);

            // viewTarget is wrapped into the click-view list, and btnLookInfo is passed separately
            // alongside it.
            this.renderAd(act.get(),nativeAdData,mContainer, btnLookInfo,toClickViewList(viewTarget),mediaView);
        }else{
            Log.e(getTAG(),"show(),response is null");
        }
    }
}
