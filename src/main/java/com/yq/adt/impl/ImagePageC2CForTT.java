/*
 * Adapts the TT feed-ad reader page to the C2C image page. getAdvertEntityView inflates the page
 * layout and binds the TTFeedAd found by image URL through bindData; show() fills image, button
 * text, description and title on an existing view. Both paths call removeLastResp() before looking
 * up the current ad. Overrides set an accepted size of 1280 by 720 and turn off
 * needAddToCreateView.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.PicassoUtil;

public class ImagePageC2CForTT extends ReaderPageForTT {

    public ImagePageC2CForTT(Activity act, String appId, String adId) {
        super(act, appId, adId);
    }

    @Override
    protected String getTAG() {
        return ImagePageC2CForTT.class.getSimpleName();
    }



    @Override
    public View getAdvertEntityView(View itemLayoutView, Object obj) {
        if (obj instanceof NativeAdResponse) {
            Log.e(getTAG(),"getAdvertEntityView()");
            removeLastResp();
            NativeAdResponse rad = (NativeAdResponse) obj;
            //加载布局
            Context context = getContextFromView(itemLayoutView);
            ViewGroup group = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_adv_for_tt_page_video, null);
            // The lookup can return null when the URL is not in the map; the null ad is passed on
            // to bindData unchanged.
            TTFeedAd ad = mNativeResponses.get(rad.getImageUrl());
            bindData(group, ad, rad);
            return group;
        }
        return null;
    }

    /**
     * 显示广告
     */
    @Override
    public void show(View view, Object obj) {
        if (obj instanceof NativeAdResponse) {
            removeLastResp();
            NativeAdResponse ar = (NativeAdResponse) obj;
            TTFeedAd ad = mNativeResponses.get(ar.getImageUrl());
            if (ad == null) {
                Log.e(getTAG(),"show(),ad is null");
                return;
            }
            Log.e(getTAG(),"show()");
            PicassoUtil.show((ImageView)view.findViewById(R.id.layout_adv_for_tt_image_ad),ar.getImageUrl());
            updateBtnText(view,ar);
            //设置描述
            String desc = ad.getDescription();
            // A blank description falls back to the title, e.g. description "  " with title "Sale"
            // shows "Sale"; the title itself may also be blank here.
            if (desc == null || desc.trim().length() == 0) {
                desc = ad.getTitle();
            }
            ((TextView)view.findViewById(R.id.layout_adv_for_tt_tv_desc)).setText(desc);
            //设置标题
            String title = ad.getTitle();
            // A blank title falls back to a fixed display string, so the title view is never left
            // empty.
            if (title == null || title.trim().length() == 0) {
                title = "今日头条";
            }
            ((TextView)view.findViewById(R.id.layout_adv_for_tt_tv_title)).setText(title);
        } else {
            Log.e(getTAG(), "show(),data is null");
        }
    }

    @Override
    protected int getAcceptHeight() {
        // Accepted image height reported to the base class; with the width below this is a 16:9
        // landscape frame.
        return 720;
    }

    @Override
    protected int getAcceptWidth() {
        return 1280;
    }

    @Override
    protected boolean needAddToCreateView() {
        return false;
    }
}
