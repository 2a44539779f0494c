/*
 * Shows a GDT native ad on a splash layout. getAdvertEntityView only inflates the layout for a
 * NativeAdResponse and adds no listeners. show() finds the matching NativeUnifiedADData in
 * mNativeResponses by image URL. It then sets the button text and loads the image with
 * PicassoUtil. Last, it passes the data, the NativeAdContainer and the image view to renderAd with
 * the activity from act.get().
 */
package com.yq.adt.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.PicassoUtil;
import com.yq.adt.qq.R;

/**
 *
 * Description GDT AD实现是否需要下载图片
 */
public class SplashPageForGDT extends ADBaseImplByGDT {

    @Override
    public String getTAG() {
        return SplashPageForGDT.class.getSimpleName();
    }

    private static final String TAG = SplashPageForGDT.class.getSimpleName();

    public SplashPageForGDT(Activity activity, String appId, String adId){
        super(activity, appId,adId);
    }

    /**
     * 根据response动态加载视图，正常情况是不会为null的
     */
    @Override
    public View getAdvertEntityView(View view, Object obj) {
        if (!(obj instanceof NativeAdResponse))
            return null;
        // The layout is inflated with no parent, so the caller must attach the view. Any other
        // object type returns null.
        @SuppressLint("InflateParams") final View vv = LayoutInflater.from(getContextFromView(view)).inflate(R.layout.layout_adv_for_gdt_splash, null);
        return vv;
    }

    @Override
    public void show(final View vv, final Object obj) {
        if(obj instanceof NativeAdResponse){
            final NativeAdResponse response = (NativeAdResponse) obj;
            // The lookup key is the response's image URL, so a response not stored under that URL
            // stops show() at the null check below.
            final NativeUnifiedADData response2 = mNativeResponses.get(response.getImageUrl());
            if(response2 == null){
                Log.e(getTAG(), "show(),response == null");
                return;
            }
            // This check runs after the lookup. A null view is only logged, and nothing is bound
            // to it.
            if(vv == null){
                Log.e(getTAG(), "show(),vv == null");
                return;
            }
            updateBtnText(vv, response);
            final ImageView imageView = (ImageView) vv.findViewById(R.id.layout_adv_for_bd_splash_image_view);
            // The image is loaded straight from the response's URL. No empty check is made first.
            PicassoUtil.show(imageView, response.getImageUrl());
            final NativeAdContainer container = (NativeAdContainer) vv.findViewById(R.id.native_ad_container);
            // The data and container are passed to renderAd only after the image request, so it
            // receives the same image view that PicassoUtil is filling.
            super.renderAd(act.get(), response2, container, imageView);
        }
    }
}
