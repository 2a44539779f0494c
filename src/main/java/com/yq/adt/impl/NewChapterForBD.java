/*
 * Shows a BD network ad at a chapter end on top of ReaderPageForBD. getAdvertEntityView picks one
 * of two layouts from the extra bundle and routes clicks on the whole view to click(). show()
 * records an impression for the SDK response matching the image URL, then fills the button, the
 * longer of title and description as headline, the shorter as subtitle, and the image. It finishes
 * by calling removeFirstKey().
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanex.jymfxs.SkyDexFeedNetworkResponse;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.PicassoUtil;
import com.yq.adt.bd.R;

public class NewChapterForBD extends ReaderPageForBD {

    public NewChapterForBD(Activity act, String appId, String adId) {
        super(act, appId, adId);
    }

    @Override
    protected String getTAG() {
        return NewChapterForBD.class.getSimpleName();
    }


    @Override
    public View getAdvertEntityView(View itemLayoutView, Object obj) {
        if (obj instanceof NativeAdResponse) {
            final NativeAdResponse ad = (NativeAdResponse) obj;
            //加载布局
            Bundle extra = getExtra();
            final View v;
            // reading type 1 uses the "_s" layout
            if(extra!=null&&extra.getInt("KEY_BANNER_READING_TYPE")==1){
                v = LayoutInflater.from(getContextFromView(itemLayoutView)).inflate(R.layout.layout_adv_for_bd_chapter_end_s, null);
            }else{
                v = LayoutInflater.from(getContextFromView(itemLayoutView)).inflate(R.layout.layout_adv_for_bd_chapter_end, null);
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    // The inflated root, not the clicked view, is passed to click(); both are the
                    // same view here because the listener is set on v.
                    click(v,ad);
                }
            });
            return v;
        }
        return null;
    }

    /**
     * 显示广告
     */
    @Override
    public void show(View view, Object obj) {
        if (obj instanceof NativeAdResponse) {
            NativeAdResponse ar = (NativeAdResponse) obj;
            SkyDexFeedNetworkResponse ad = mNativeResponses.get(ar.getImageUrl());
            // An impression is recorded only when the URL maps to a stored response; text and
            // image are still filled when it does not.
            if (ad != null && ad instanceof SkyDexFeedNetworkResponse) {
                Log.e(getTAG(),"show(),title=" + ad.getTitle());
                ad.recordImpression(view);
            }
            updateBtnText(view,ar);
            ImageView iv_main = view.findViewById(R.id.iv_main);
            String desc = ar.getDesc();
            String title = ar.getTitle();
            TextView tv_title = view.findViewById(R.id.iv_title);
            tv_title.setText(getLongStr(title, desc));
            TextView tv_desc = view.findViewById(R.id.iv_adv_desc_tv);
            tv_desc.setText(getShortStr(title, desc));
            String imgUrl = ar.getImageUrl();
            if (isNotEmpty(imgUrl)) {
                PicassoUtil.show(iv_main, imgUrl);
            }
            // removeFirstKey() runs after every show with a NativeAdResponse, whether or not a
            // stored response was found.
            removeFirstKey();
        }
    }

    /**
     * Blank inputs become "" and the longer string wins, ties going to the title; title "Ad" and
     * description "Great deal" give "Great deal".
     */
    private String getLongStr(String title, String desc) {
        if (title == null || title.trim().length() == 0) {
            title = "";
        }
        if (desc == null || desc.trim().length() == 0) {
            desc = "";
        }
        if (title.length() >= desc.length()) {
            return title;
        }
        return desc;
    }

    /**
     * Mirror of getLongStr with ties going to the description, so equal lengths still put
     * different strings in the two views; "Ad" and "Great deal" give "Ad".
     */
    private String getShortStr(String title, String desc) {
        if (title == null || title.trim().length() == 0) {
            title = "";
        }
        if (desc == null || desc.trim().length() == 0) {
            desc = "";
        }
        if (desc.length() <= title.length()) {
            return desc;
        }
        return title;
    }
}
