/*
 * Shows a mid-chapter card ad from the native feed network behind ReaderPageForBD.
 * getAdvertEntityView inflates the card and routes its clicks to the overridden click(). click()
 * reports to adCallback and then passes the click to the network ad found by image URL. show()
 * records the impression, fills the button text, the two text lines and the image, and then calls
 * removeFirstKey().
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanex.jymfxs.SkyDexFeedNetworkResponse;
import com.yq.adt.Adv_Type;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.PicassoUtil;
import com.yq.adt.bd.R;

public class ChapterMiddleForBD extends ReaderPageForBD {

    public ChapterMiddleForBD(Activity activity, String appId, String adId) {
        super(activity, appId, adId);
    }

    @Override
    protected String getTAG() {
        return ChapterMiddleForBD.class.getSimpleName();
    }

    @Override
    public View getAdvertEntityView(View convertView, Object obj) {
        if (!(obj instanceof NativeAdResponse)) {
            return null;
        }
        final NativeAdResponse resp = (NativeAdResponse) obj;
        LayoutInflater li = LayoutInflater.from(getContextFromView(convertView));
        final View v = li.inflate(R.layout.layout_adv_for_bd_chapter_middle, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(v, resp);
            }
        });
        return v;
    }

    @Override
    public void click(View vv, Object obj) {
        if (obj instanceof NativeAdResponse) {
            NativeAdResponse response = (NativeAdResponse) obj;
            SkyDexFeedNetworkResponse ad = mNativeResponses.get(response.getImageUrl());
            // Reported before the lookup result is checked, so adCallback hears of the click even
            // when ad is null and handleClick is skipped.
            adCallback.onAdClick(ClickModel.getInstance(0, 2, adId, Adv_Type.bai_du).setData(response));
            if (ad != null) {
                Log.e(getTAG(), "click(),title=" + ad.getTitle());
                ad.handleClick(vv);
            }
        }
    }

    @Override
    public void show(View vv, Object obj) {
        if (obj instanceof NativeAdResponse) {
            NativeAdResponse response = (NativeAdResponse) obj;
            SkyDexFeedNetworkResponse ad = mNativeResponses.get(response.getImageUrl());
            if (null != ad) {
                Log.e(getTAG(), "show(),title=" + ad.getTitle());
                ad.recordImpression(vv);
            }
            updateBtnText(vv, response);
            TextView iv_desc = vv.findViewById(R.id.iv_adv_desc_tv_bd_middle);
            iv_desc.setText(response.getTitle());//响应-标题
            ImageView mainIv = vv.findViewById(R.id.iv_main_bd_middle);
            // The ids cross over: the response title went into the desc view above, and the
            // response description goes into this title view.
            TextView textView = vv.findViewById(R.id.iv_title_bd_middle);
            String text = response.getDesc();
            // A blank description is replaced by a fixed network label; otherwise it is shown
            // trimmed.
            if (text == null || text.trim().length() == 0) {
                text = "百度广告联盟";
            } else {
                text = text.trim();
            }
            textView.setText(text);
            // The image URL comes from the network ad, not from the response, so it may be empty
            // when ad is null.
            String url = getImgUrl(ad);
            if (isNotEmpty(url)) {
                PicassoUtil.show(mainIv, url);
            }
            removeFirstKey();
        }
    }
}
