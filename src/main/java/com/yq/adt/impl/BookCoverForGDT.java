/*
 * Shows a bookshelf-cover ad from GDT's unified native SDK through ADBaseImplByGDT.
 * getAdvertEntityView only inflates the cover layout. show() finds the NativeUnifiedADData by the
 * response's image URL and loads the cover picture, falling back to the icon. It then hands the ad
 * container and click view to renderAd in the superclass.
 */
package com.yq.adt.impl;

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

public class BookCoverForGDT extends ADBaseImplByGDT {
    @Override
    public String getTAG() {
        return BookCoverForGDT.class.getSimpleName();
    }

    public BookCoverForGDT(Activity act, String appId, String adId) {
        super(act, appId, adId);
    }

    @Override
    public View getAdvertEntityView(View convertView, Object obj) {
        if (!(obj instanceof NativeAdResponse)) {
            return null;
        }
        LayoutInflater li = LayoutInflater.from(getContextFromView(convertView));
        return li.inflate(R.layout.layout_adv_for_gdt_bookshelf_cover, null);
    }

    @Override
    public void show(final View vv, Object obj) {
        if (obj instanceof NativeAdResponse) {
            NativeAdResponse response = (NativeAdResponse) obj;
            NativeUnifiedADData nb = mNativeResponses.get(response.getImageUrl());
            // Without a loaded ad for this key nothing is bound, and the inflated layout stays
            // empty.
            if (nb == null) {
                Log.e(getTAG(), "show(),response == null");
                return;
            }
            if (vv == null) {
                Log.e(getTAG(), "show(),vv == null");
                return;
            }
            ImageView iv_main = vv.findViewById(R.id.iv_main_gdt_book_cover_iv);
            String url = response.getImageUrl();
            // A blank or whitespace-only image URL falls back to the icon; if both are blank, no
            // image is requested.
            if (url == null || url.trim().length() == 0) {
                url = response.getIcon();
            }
            if (url != null && url.trim().length() > 0) {
                PicassoUtil.show(iv_main, url);
            }
            NativeAdContainer container = vv.findViewById(R.id.native_ad_container);
            View clickView = vv.findViewById(R.id.rlTemplate1_tt_reading);
            // The Activity comes from a weak reference, so get() returns null once it has been
            // collected.
            super.renderAd(act.get(), nb, container, clickView);
        }
    }
}
