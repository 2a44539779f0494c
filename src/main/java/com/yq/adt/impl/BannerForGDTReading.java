/*
 * Reader-page banner for GDT native ads on top of ADBaseImplByGDT, which supplies
 * mNativeResponses, act and renderAd. getAdvertEntityView only inflates the layout; show finds the
 * NativeUnifiedADData stored under the NativeAdResponse's image URL, fills the text and image
 * views, then passes the ad container and click area to renderAd.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.PicassoUtil;
import com.yq.adt.qq.R;

public class BannerForGDTReading extends ADBaseImplByGDT{

	@Override
	public String getTAG() {
		return BannerForGDTReading.class.getSimpleName();
	}

	public BannerForGDTReading(Activity act, String sdkId, String adId) {
		super(act, sdkId, adId);
	}


	@Override
	public View getAdvertEntityView(View vv, Object data) {
		if (!(data instanceof NativeAdResponse)) {
			return null;
		}
		Context context = getContextFromView(vv);
		LayoutInflater mInflater = LayoutInflater.from(context);
		return mInflater.inflate(R.layout.layout_adv_for_gdt_banner_reading, null);
	}
	
	@Override
	public void show(View vv, Object data) {
		if (!(data instanceof NativeAdResponse)) {
			return;
		}
		NativeAdResponse nar = (NativeAdResponse)data;
		NativeUnifiedADData mResponse = mNativeResponses.get(nar.getImageUrl());
		if (mResponse == null) {
			Log.e(getTAG(), "show(),response == null");
			return;
		}
		ImageView phv = null;
		if (vv == null) {
			Log.e(getTAG(), "show(),vv == null");
			return;
		}
		phv = (ImageView)vv.findViewById(R.id.iv_main_tt_reading);
		TextView iv_title_bd = (TextView)vv.findViewById(R.id.iv_title_tt_reading);
		updateBtnText(vv, nar);
		TextView iv_adv_desc_tv_bd = (TextView)vv.findViewById(R.id.iv_adv_desc_tv_tt_reading);
		// The title slot is read from getDesc() and the description from getTitle(); each blank
		// one falls back to the fixed label, and only the first is trimmed.
		String title = nar.getDesc();
		if (title == null || title.trim().length() <= 0) {
			title = "腾讯广告";
		} else {
			title = title.trim();
		}
		
		String desc = nar.getTitle();
		if (desc == null || desc.trim().length() == 0) {
			desc = "腾讯广告";
		}
		// Both text views get the one string that getMaxStr returns.
		String t_d = getMaxStr(title, desc);
		iv_adv_desc_tv_bd.setText(t_d);
		iv_title_bd.setText(t_d);
		
		String new_url = nar.getImageUrl();
		// A blank image URL falls back to the icon; if both are blank, no image is loaded.
		if (new_url == null || new_url.trim().length() == 0) {
			new_url = nar.getIcon();
		}
		if (new_url != null && new_url.trim().length() > 0) {

			PicassoUtil.show(phv, new_url);
		}
		NativeAdContainer mAdCOntainer = (NativeAdContainer)vv.findViewById(R.id.native_ad_container);
		// This area is handed to renderAd as the clickable view.
		View clickView = vv.findViewById(R.id.rlTemplate1_tt_reading);
		//渲染
		super.renderAd(act.get(), mResponse, mAdCOntainer, clickView);
	}
}
