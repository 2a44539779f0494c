/*
 * Renders a GDT native unified ad into the C2C image page layout. getAdvertEntityView inflates the
 * layout; show() then looks up the SDK ad data by image URL in the base class's mNativeResponses
 * map, fills title and description, and hands data, container, call-to-action text and root view
 * to renderAd. The main image is loaded with PicassoUtil whether or not SDK data was found.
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

public class ImagePageC2CForGDT  extends ADBaseImplByGDT{

    /**
     * The tag is taken from ReaderPageForGDT, so this class's log lines appear under that class's
     * name.
     */
    private static final String TAG = ReaderPageForGDT.class.getSimpleName();

    ImagePageC2CForGDT(Activity act, String appId, String adId) {
        super(act, appId, adId);
    }


    @Override
    public View getAdvertEntityView(View itemLayoutView, Object obj) {
        if (obj instanceof NativeAdResponse) {
            //加载布局
            return LayoutInflater.from(act.get()).inflate(R.layout.layout_adv_c2c_image, null);
        }
        return null;
    }

    /**
     * 显示广告
     */
    @Override
    public void show(View imgView, Object obj) {
        // The view passed in must be the NativeAdContainer root of the inflated layout; anything
        // else only logs an error.
        if (obj instanceof NativeAdResponse && imgView instanceof NativeAdContainer) {
            NativeAdResponse ar = (NativeAdResponse) obj;
            NativeAdContainer nav = (NativeAdContainer) imgView;
            String imageUrl = ar.getImageUrl();
            // Entries are keyed by image URL; on a miss the text fields and renderAd are skipped
            // but the image below is still loaded.
            NativeUnifiedADData data = mNativeResponses.get(imageUrl);
            if (data != null) {
                String title=data.getTitle();
                TextView iconView=(TextView)imgView.findViewById(R.id.layout_adv_for_gdt_tv_title);
                TextView descView=(TextView)imgView.findViewById(R.id.layout_adv_for_gdt_tv_desc);
                iconView.setText(title);
                descView.setText(data.getDesc());
                View tmp=imgView.findViewById(R.id.layout_adv_c2c_img_root);
                TextView cta =(TextView) imgView.findViewById(R.id.iv_adv_look_info);
                renderAd(act.get(),data,nav,cta,tmp);
                Log.e(TAG, "show(),imageUrl=" + imageUrl+",title="+title);
            }
            PicassoUtil.show((ImageView) imgView.findViewById(R.id.layout_adv_for_gdt_image),imageUrl);
        } else {
            Log.e(TAG, "show(),参数异常");
        }
    }
}
