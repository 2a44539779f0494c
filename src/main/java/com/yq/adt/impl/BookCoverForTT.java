/*
 * Shows a bookshelf-cover ad from the TT feed SDK on top of ReaderPageForTT. getAdvertEntityView
 * inflates the cover layout and binds the TTFeedAd, found by image URL, straight away. show() only
 * loads the cover image. Both first call removeLastResp() from the superclass. The accept-size
 * overrides give this placement 258x345.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.PicassoUtil;

public class BookCoverForTT extends ReaderPageForTT {

    BookCoverForTT(Activity act, String appId, String adId) {
        super(act, appId, adId);
    }

    @Override
    protected String getTAG() {
        return BookCoverForTT.class.getSimpleName();
    }

    @Override
    public View getAdvertEntityView(View convertView, Object obj) {
        if (!(obj instanceof NativeAdResponse)) {
            return null;
        }
        Log.e(getTAG(), "getAdvertEntityView()");
        removeLastResp();
        NativeAdResponse response = (NativeAdResponse) obj;
        LayoutInflater li = LayoutInflater.from(getAct());
        ViewGroup v = (ViewGroup) li.inflate(R.layout.layout_adv_for_tt_bookcover, null);
        // bindData gets the map lookup result, which is null when no ad is stored under this image
        // URL.
        bindData(v, mNativeResponses.get(response.getImageUrl()), response);
        return v;
    }

    @Override
    protected int getAcceptHeight() {
        // Paired with getAcceptWidth to give a 258:345 portrait ratio for a cover.
        return 345;
    }

    @Override
    protected int getAcceptWidth() {
        return 258;
    }

    @Override
    public void show(View vv, Object obj) {
        if (obj instanceof NativeAdResponse) {
            removeLastResp();
            NativeAdResponse response = (NativeAdResponse) obj;
            TTFeedAd ad = mNativeResponses.get(response.getImageUrl());
            // Without an ad for this key the image is not loaded.
            if (ad == null) {
                Log.e(getTAG(), "show(),ad is null");
                return;
            }
            ImageView mainIv = vv.findViewById(R.id.layout_adv_for_tt_bookcover_img);
            String url = response.getImageUrl();
            // A blank or whitespace-only image URL falls back to the icon; if both are blank, no
            // image is loaded.
            if (url == null || url.trim().length() == 0) {
                url = response.getIcon();
            }
            if (url != null && url.trim().length() > 0) {
                PicassoUtil.show(mainIv, url);
            }
        }
    }
}
