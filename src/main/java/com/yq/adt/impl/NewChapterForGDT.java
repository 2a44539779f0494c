/*
 * Displays a GDT native unified ad in a list-style native layout. getAdvertEntityView inflates the
 * layout from the held activity; show() finds the SDK data by image URL and, when present, passes
 * data, container, call-to-action button and item root to renderAd. The GDT logo, title,
 * description and main image are then always set from the NativeAdResponse itself.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.PicassoUtil;
import com.yq.adt.qq.R;

public class NewChapterForGDT extends ADBaseImplByGDT {

    private final String TAG = NewChapterForGDT.class.getSimpleName();

    NewChapterForGDT(Activity act, String appId, String adId) {
        super(act, appId, adId);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public View getAdvertEntityView(View itemLayoutView, Object obj) {
        if (obj instanceof NativeAdResponse) {
            //加载布局
            return LayoutInflater.from(act.get()).inflate(R.layout.layout_adv_for_gdt_native, null);
        }
        return null;
    }


    /**
     * 显示广告
     */
    @Override
    public void show(View imgView, Object obj) {
        // Nothing happens, not even a log line, when the view is not a NativeAdContainer or obj is
        // not a NativeAdResponse.
        if (obj instanceof NativeAdResponse && imgView instanceof NativeAdContainer) {
            NativeAdResponse ar = (NativeAdResponse) obj;
            NativeUnifiedADData data = mNativeResponses.get(ar.getImageUrl());
            NativeAdContainer nav = (NativeAdContainer) imgView;
            TextView tv=(TextView)imgView.findViewById(R.id.layout_list_ad_btn);
            if (data != null) {
                Log.e(TAG, "show(),title=" + data.getTitle());
                View tmp=imgView.findViewById(R.id.item_book_list_layout);
                // The context comes from the view, unlike the C2C variant, which uses the held
                // activity.
                renderAd(imgView.getContext(),data,nav,tv,tmp);
            }
            ImageView iconView=(ImageView)imgView.findViewById(R.id.layout_list_ad_flag);
            iconView.setImageResource(R.drawable.ad_logo_gdt);
            TextView titleView=(TextView)imgView.findViewById(R.id.layout_list_ad_title);
            TextView descView=(TextView)imgView.findViewById(R.id.layout_list_ad_desc);
            // Title and description come from the response rather than the SDK data, so they show
            // even when the lookup above missed.
            titleView.setText(ar.getTitle());
            descView.setText(ar.getDesc());
            ImageView iv_main = imgView.findViewById(R.id.layout_list_img);
            PicassoUtil.show(iv_main, ar.getImageUrl());
        }
    }
}
