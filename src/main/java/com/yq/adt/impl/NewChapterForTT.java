/*
 * Builds and fills a feed advert view for a chapter page backed by a TTFeedAd. getAdvertEntityView
 * inflates a fresh list-ad layout and passes it, with the matched ad, to the inherited bindData.
 * show writes the text, logo, button label and image into a view that already exists. Both methods
 * find the ad in the inherited mNativeResponses by the response's image URL, so a response whose
 * URL was never stored there gets no ad.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.PicassoUtil;

import java.util.List;

public class NewChapterForTT extends ReaderPageForTT {
    public NewChapterForTT(Activity act, String adId, String pageId) {
        super(act, adId, pageId);
    }

    @Override
    protected String getTAG() {
        return NewChapterForTT.class.getSimpleName();
    }

    @Override
    public View getAdvertEntityView(View refreshVisibleItems, Object obj) {
        // Input that is not a NativeAdResponse yields null, so callers must handle a missing view.
        if (!(obj instanceof NativeAdResponse)) return null;
        Log.e(getTAG(), "getAdvertEntityView()");
        removeLastResp();
        NativeAdResponse pAdvert = (NativeAdResponse) obj;
        // With a null root, the inflated layout is not attached anywhere and its root layout
        // params are not applied here.
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(getAct()).
                inflate(R.layout.layout_insert_list_ad, null);
        // The ad may be null when no entry matches the image URL; it is passed to bindData as it
        // is.
        TTFeedAd ad = mNativeResponses.get(pAdvert.getImageUrl());
        bindData(itemView, ad, pAdvert);
        return itemView;
    }

    @Override
    protected int getAcceptHeight() {
        return 300;
    }

    @Override
    protected int getAcceptWidth() {
        return 210;
    }

    @Override
    public void show(View refreshVisibleItems, Object obj) {
        if (!(obj instanceof NativeAdResponse)) return;
        removeLastResp();
        NativeAdResponse pAdvert = (NativeAdResponse) obj;
        TTFeedAd ad = mNativeResponses.get(pAdvert.getImageUrl());
        // Without a stored ad there is no button text, so the view is left untouched.
        if(ad==null){
            Log.e(getTAG(),"show(),ad is null");
            return;
        }

        // Each of these ids must exist in the passed view, because every findViewById result is
        // used without a null check.
        ImageView _img_flag = (ImageView) refreshVisibleItems.findViewById(R.id.layout_list_ad_flag);
        _img_flag.setImageResource(R.drawable.ad_logo_tt);
        refreshVisibleItems.findViewById(R.id.layout_list_ad_flag_vg).setVisibility(View.VISIBLE);
        TextView _tv_desc = (TextView) refreshVisibleItems.findViewById(R.id.layout_list_ad_desc);
        _tv_desc.setText(pAdvert.getDesc());
        String txt = ad.getButtonText();
        ((TextView) refreshVisibleItems.findViewById(R.id.layout_list_ad_btn)).setText(txt);
        TextView _title = (TextView) refreshVisibleItems.findViewById(R.id.layout_list_ad_title);

        // Fall back to a default title when the ad has none
        String title = pAdvert.getTitle();
        if (title == null || title.trim().length() <= 0) {
            title = "今日头条";
        } else {
            title = title.trim();
        }
        _title.setText(title);

        ImageView _img = (ImageView) refreshVisibleItems.findViewById(R.id.layout_list_img);
        List<String> _imgs = pAdvert.getImgUrlLst();
        // For example, a list of three URLs shows its first entry, while a list of one entry or no
        // list at all uses getImageUrl instead.
        boolean _isOne = _imgs == null || _imgs.size() <= 1;
        bindImageView(_isOne ? pAdvert.getImageUrl() : _imgs.get(0), _img);
    }

    private void bindImageView(String url, ImageView img) {
        // A blank URL or a missing view leaves the image as it was.
        if (url == null || url.trim().length() <= 0) return;
        if (img == null) return;
        PicassoUtil.show(img, url);
    }
}
