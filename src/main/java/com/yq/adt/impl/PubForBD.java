/*
 * Shows a feed advert backed by a SkyDexFeedNetworkResponse on a page. getAdvertEntityView only
 * inflates the shelf layout and wires its click to the inherited click. show looks up the native
 * response by image URL, records an impression, and loads the image when the target view is an
 * ImageView. show always ends by calling the inherited removeFirstKey.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.quadanex.jymfxs.SkyDexFeedNetworkResponse;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.PicassoUtil;

public class PubForBD extends ReaderPageForBD {
    public PubForBD(Activity act, String adId, String pageId) {
        super(act, adId, pageId);
    }

    @Override
    protected String getTAG() {
        return PubForBD.class.getSimpleName();
    }

    @Override
    public View getAdvertEntityView(View refreshVisibleItems, Object obj) {
        if (!(obj instanceof NativeAdResponse)) {
            Log.e(getTAG(), "getAdvertEntityView(),obj not instanceof NativeAdResponse");
            return null;
        }

        final NativeAdResponse res = (NativeAdResponse) obj;
        // The layout is inflated without a parent and carries no data; its content comes later
        // from show.
        final View itemView = LayoutInflater.from(getContextFromView(refreshVisibleItems))
                .inflate(com.yq.adt.bd.R.layout.layout_adv_for_bd_shelf, null);
        // The final locals let the anonymous listener pass the same view and response to click.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click(itemView, res);
            }
        });

        Log.e(getTAG(), "getAdvertEntityView()");
        return itemView;
    }

    @Override
    public void show(View refreshVisibleItems, Object obj) {
        if (!(obj instanceof NativeAdResponse)) return;
        NativeAdResponse pst = (NativeAdResponse) obj;
        SkyDexFeedNetworkResponse ad = mNativeResponses.get(pst.getImageUrl());
        // An impression is recorded only when a stored response matches, but the image step below
        // still runs when ad is null.
        if (ad != null) {
            Log.e(getTAG(), "show(),title=" + ad.getTitle());
            ad.recordImpression(refreshVisibleItems);
        }

        if (refreshVisibleItems instanceof ImageView) {
            ImageView _img = (ImageView) refreshVisibleItems;
            String url = getImgUrl(ad);
            if (isNotEmpty(url)) {
                PicassoUtil.show(_img, url);
            }
        }

        // Reached on every call that receives a NativeAdResponse, whether or not a stored response
        // was found.
        removeFirstKey();
    }
}
