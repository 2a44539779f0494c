/*
 * Shows a mid-chapter card ad from GDT's unified native SDK via ADBaseImplByGDT.
 * getAdvertEntityView only inflates the card. show() looks up the NativeUnifiedADData by the
 * response's image URL and shows either the static image or, for pattern type 2, a MediaView. It
 * then collects the click views, calls renderAd, and fills the two text lines and the icon. showTj
 * just delegates to the superclass.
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
import com.yq.adt.PicassoUtil;
import com.yq.adt.ShowModel;
import com.yq.adt.qq.R;

import java.util.List;

public class ChapterMiddleForGDT extends ADBaseImplByGDT {

    public ChapterMiddleForGDT(Activity act, String appId, String adId) {
        super(act, appId, adId);
    }

    @Override
    public String getTAG() {
        return ChapterMiddleForGDT.class.getSimpleName();
    }

    @Override
    public View getAdvertEntityView(View convertView, Object obj) {
        if (!(obj instanceof NativeAdResponse)) {
            return null;
        }
        LayoutInflater li = LayoutInflater.from(getContextFromView(convertView));
        return li.inflate(R.layout.layout_adv_for_gdt_pge_card, null);
    }

    @Override
    public void showTj(ShowModel sm) {
        super.showTj(sm);
    }

    @Override
    public void show(final View vv, Object obj) {
        if (obj instanceof NativeAdResponse) {
            NativeAdResponse response = (NativeAdResponse) obj;
            NativeUnifiedADData nb = mNativeResponses.get(response.getImageUrl());
            if (nb == null) {
                Log.e(getTAG(), "show(),response == null");
                return;
            }
            if (vv == null) {
                Log.e(getTAG(), "show(),vv == null");
                return;
            }
            NativeAdContainer container = vv.findViewById(R.id.native_ad_container);
            View clickView = vv.findViewById(R.id.layout_adv_for_tt_all_layout);
            // Handed to renderAd apart from the list of click views.
            View adBtn = vv.findViewById(R.id.iv_adv_look_info);
            updateBtnText(vv, response);
            ImageView iv_main = vv.findViewById(R.id.layout_adv_for_tt_image_view);
            String url = response.getImageUrl();
            Log.e(getTAG(), "show(),img_url=" + url);
            // Loaded for every pattern type; the non-video branch below loads it again without the
            // blank check.
            if (url != null && url.trim().length() > 0) {
                PicassoUtil.show(iv_main, url);
            }
            MediaView media = vv.findViewById(R.id.layout_adv_for_gdt_media);
            MediaView videoView = null;
            // For pattern type 2 the image is hidden and the MediaView is shown and passed to
            // renderAd. Any other type keeps the image and passes a null media view.
            if (nb.getAdPatternType() == 2) {
                iv_main.setVisibility(View.GONE);
                media = vv.findViewById(R.id.layout_adv_for_gdt_media);
                media.setVisibility(View.VISIBLE);
                videoView = media;
            } else {
                PicassoUtil.show(iv_main, url);
                iv_main.setVisibility(View.VISIBLE);
                media.setVisibility(View.GONE);
            }
            List<View> clickList = toClickViewList(clickView);
            // The MediaView joins the click list even when it is hidden.
            clickList.add(media);
            renderAd(act.get(), nb, container, adBtn, clickList, videoView);

            ImageView iv_icon = vv.findViewById(R.id.layout_adv_for_tt_icon_iv);
            // The SDK description goes to tv_desc, falling back to the title; the SDK title goes
            // to tv, falling back to a fixed network label. For example, title "A" with an empty
            // description shows "A" on both lines.
            String title = nb.getDesc();
            if (title == null || title.trim().length() == 0) {
                title = nb.getTitle();
            }
            String desc = nb.getTitle();
            if (desc == null || desc.trim().length() == 0) {
                desc = "腾讯广告";
            }
            TextView tv = vv.findViewById(R.id.layout_adv_for_tt_tv);
            tv.setText(desc);
            TextView tv_desc = vv.findViewById(R.id.layout_adv_for_tt_tv_desc);
            tv_desc.setText(title);
            // url is reused for the icon, so the final log prints the icon URL, not the image URL.
            url = response.getIcon();
            if (url != null && url.trim().length() > 0) {
                PicassoUtil.show(iv_icon, url);
            }
            Log.e(getTAG(), "show(),end,title=" + title + ",desc=" + desc + ",icon_url=" + url);
        }
    }
}
