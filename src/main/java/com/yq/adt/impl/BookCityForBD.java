/*
 * Renders a book-city card ad from the native feed network reached through ReaderPageForBD.
 * getAdvertEntityView inflates an empty card and wires its click to click(), and show() later
 * fills that card for the same NativeAdResponse. Both methods find the network ad object in the
 * superclass map mNativeResponses, keyed by the response's image URL. show() records the
 * impression, sizes the image to the screen, loads it, and finally calls removeFirstKey().
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanex.jymfxs.SkyDexFeedNetworkResponse;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.PicassoUtil;
import com.yq.adt.bd.R;
import com.yq.adt.util.SizeUtil;

public class BookCityForBD extends ReaderPageForBD {

    public BookCityForBD(Activity activity, String appId, String adId) {
        super(activity, appId, adId);
    }

    @Override
    protected String getTAG() {
        return BookCityForBD.class.getSimpleName();
    }

    @Override
    public View getAdvertEntityView(View convertView, Object obj) {
        if (!(obj instanceof NativeAdResponse)) {
            return null;
        }
        // Final so the click listener can capture it, which binds each inflated card to the
        // response it was created for.
        final NativeAdResponse resp = (NativeAdResponse) obj;
        LayoutInflater li = LayoutInflater.from(getContextFromView(convertView));
        // Inflated with a null parent, so the XML root's layout params are not applied; show()
        // sizes the image explicitly afterwards.
        final View v = li.inflate(R.layout.layout_adv_for_bd_book_city_card, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(v, resp);
            }
        });
        return v;
    }

    @Override
    public void show(View vv, Object obj) {
        if (obj instanceof NativeAdResponse) {
            NativeAdResponse response = (NativeAdResponse) obj;
            // When nothing is stored under this image URL, ad is null: no impression is recorded,
            // but the title is still filled in.
            SkyDexFeedNetworkResponse ad = mNativeResponses.get(response.getImageUrl());
            if (ad != null) {
                Log.e(getTAG(), "show(),title=" + ad.getTitle());
                ad.recordImpression(vv);
            }
            ImageView mainIv = vv.findViewById(R.id.iv_main);
            TextView textView = vv.findViewById(R.id.iv_title);
            textView.setText(response.getTitle());
            Context ctx = getContextFromView(mainIv);
            // Image width is the screen width minus 30dp, and the height keeps a 330:188 ratio.
            // For example, a 1080px screen with 90px for 30dp gives a width of 990 and a height of
            // round(990*188/330f) = 564.
            int newWidth = SizeUtil.getScreenSize(ctx).getWidth() - SizeUtil.dip2px(ctx, 30);
            int newHeight = Math.round(newWidth * 188 / 330f);
            setLayoutParamsByPX(mainIv, newWidth, newHeight);
            String url = getImgUrl(ad);
            if (isNotEmpty(url)) {
                PicassoUtil.show(mainIv, url);
            }
            removeFirstKey();
        }
    }
}
