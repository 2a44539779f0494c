/*
 * Renders a reader-page ad from the TT feed SDK, building on ReaderPageForTT and reporting an
 * accepted slot of 228 by 150. Both view methods look up the SDK TTFeedAd in mNativeResponses,
 * using the response's image URL as the key. Each calls removeLastResp before binding.
 * getAdvertEntityView builds a fresh layout and passes it to bindData, while show fills title,
 * description, button text and image into a view the caller already holds.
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
import com.yq.adt.PicassoUtil;

public class BannerForTTReading extends ReaderPageForTT {
    public BannerForTTReading(Activity act, String appId, String adId) {
        super(act, appId, adId);
    }

    @Override
    protected int getAcceptWidth() {
        return 228;
    }

    @Override
    protected int getAcceptHeight() {
        return 150;
    }

    @Override
    protected String getTAG() {
        return BannerForTTReading.class.getSimpleName();
    }

    @Override
    public View getAdvertEntityView(View convertView,Object object) {
        // Any object that is not a NativeAdResponse, including null, gives a null view.
        if(!(object instanceof NativeAdResponse)){
            return null;
        }
        Log.e(getTAG(),  "getAdvertEntityView()");
        //每当获取NativeResponse之后，先移除上一条广告记录
        removeLastResp();
        //初始化数据
        NativeAdResponse nativeResponse = (NativeAdResponse)object;
        // Inflated with no parent on every call, so convertView is never reused.
        ViewGroup convertView_bak = (ViewGroup) LayoutInflater.from(getAct()).inflate(R.layout.layout_adv_for_tt_banner_reading, null);
        bindData(convertView_bak,mNativeResponses.get(nativeResponse.getImageUrl()),nativeResponse);
        return convertView_bak;
    }

    @Override
    public void show(View convertView,Object object) {
        if( !(object instanceof  NativeAdResponse)){
            return;
        }
        //每当获取NativeResponse之后，先移除上一条广告记录
        removeLastResp();
        NativeAdResponse resp = (NativeAdResponse)object;
        // If nothing is stored under this image URL, show stops here and leaves the view as it
        // was.
        TTFeedAd ad = mNativeResponses.get(resp.getImageUrl());
        if (ad == null){
            Log.e(getTAG(),  "show(),ad is null");
            return;
        }
        ImageView iv = convertView.findViewById(R.id.iv_main_tt_reading);
        TextView iv_title = convertView.findViewById(R.id.iv_title_tt_reading);
        updateBtnText(convertView,resp);
        TextView iv_adv_desc_tv = convertView.findViewById(R.id.iv_adv_desc_tv_tt_reading);
        String desc = resp.getDesc();
        // A blank description falls back to a fixed label and a non-blank one is trimmed; the
        // title gets the same fallback below but is not trimmed.
        if(desc == null || desc.trim().length()<=0){
            desc = "今日头条";
        }else {
            desc = desc.trim();
        }
        String title_str = resp.getTitle();
        if(title_str== null || title_str.trim().length() == 0){
            title_str = "今日头条";
        }
        iv_title.setText(getMinStr(desc,title_str));
        iv_adv_desc_tv.setText(getMaxStr(desc,title_str));
        String img_url = resp.getImageUrl();
        // With no image URL the icon URL is tried; if that is blank too, no load starts and the
        // ImageView keeps whatever picture it had.
        if(img_url == null || img_url.trim().length() == 0){
            img_url = resp.getIcon();
        }
        if (img_url != null && img_url.trim().length() >0){
            PicassoUtil.show(iv, img_url);
        }
    }
}
