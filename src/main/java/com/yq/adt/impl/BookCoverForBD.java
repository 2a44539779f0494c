/*
 * Shows a bookshelf-cover ad from the native feed network behind ReaderPageForBD.
 * getAdvertEntityView inflates a cover layout whose click goes to click(). show() looks up the
 * network ad by the response's image URL, records the impression, and loads the cover image at a
 * fixed 86x115dp size. It then calls removeFirstKey().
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
import com.yq.adt.bd.R;
import com.yq.adt.util.SizeUtil;

public class BookCoverForBD extends ReaderPageForBD {

    /**
     * Cover image target size in pixels, converted once from the activity's density in the
     * constructor and reused by every show() call.
     */
    private int dp86;
    private int dp115;

    public BookCoverForBD(Activity activity, String appId, String adId) {
        super(activity, appId, adId);
        dp86 = SizeUtil.dip2px(activity, 86);
        dp115 = SizeUtil.dip2px(activity, 115);
    }

    @Override
    protected String getTAG() {
        return BookCoverForBD.class.getSimpleName();
    }

    @Override
    public View getAdvertEntityView(View convertView, Object obj) {
        if (!(obj instanceof NativeAdResponse)) {
            // A non-response object yields no view, so the caller gets null.
            Log.e(getTAG(), "getAdvertEntityView(),obj not instanceof NativeAdResponse");
            return null;
        }
        final NativeAdResponse resp = (NativeAdResponse) obj;
        LayoutInflater li = LayoutInflater.from(getContextFromView(convertView));
        final View v = li.inflate(R.layout.layout_adv_for_bd_bookshelf_cover, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(v, resp);
            }
        });
        Log.e(getTAG(), "getAdvertEntityView()");
        return v;
    }

    @Override
    public void show(View vv, Object obj) {
        if (obj instanceof NativeAdResponse) {
            NativeAdResponse response = (NativeAdResponse) obj;
            SkyDexFeedNetworkResponse ad = mNativeResponses.get(response.getImageUrl());
            // Without a view there is nothing to record an impression on or fill, so the method
            // returns before doing either.
            if (vv == null) {
                Log.e(getTAG(), "show(),vv == null");
                return;
            }
            if (ad != null) {
                Log.e(getTAG(), "show(),title=" + ad.getTitle());
                ad.recordImpression(vv);
            }
            ImageView mainIv = vv.findViewById(R.id.layout_adv_for_bd_bookcover_img);
            // Also reached when ad is null; the image is then requested only if getImgUrl still
            // yields a non-empty URL.
            String url = getImgUrl(ad);
            if (isNotEmpty(url)) {
                Log.e(getTAG(), "show(),url=" + url);
                // Loaded at the precomputed 86x115dp pixel size rather than the view's own size.
                PicassoUtil.show(mainIv, url, dp86, dp115);
            }
            removeFirstKey();
        }
    }
}
