/*
 * Reader-page banner for Baidu feed responses, reusing ReaderPageForBD's inherited response map
 * and helpers and changing only the layout and binding. getAdvertEntityView inflates an unfilled
 * view whose clicks go to click(); show then looks up the SkyDexFeedNetworkResponse by the
 * NativeAdResponse's image URL, records the impression, fills title, description and image, and
 * calls removeFirstKey.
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

public class BannerForBDReading extends ReaderPageForBD{

	@Override
	protected String getTAG() {
		return BannerForBDReading.class.getSimpleName();
	}

	public BannerForBDReading(Activity act, String sdkId, String adId) {
		super(act, sdkId, adId);
		
	}


	@Override
	public View getAdvertEntityView(View vv, Object data) {
		// Data of any other type yields null, not a view.
		if (!(data instanceof NativeAdResponse)) {
			return null;
		}
		final NativeAdResponse nar = (NativeAdResponse) data;
		Context context = getContextFromView(vv);
		LayoutInflater mInflater = LayoutInflater.from(context);
		final View advView = mInflater.inflate(R.layout.layout_adv_for_bd_banner_reading, null);
		advView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//业务方自己处理点击事件
				click(advView, nar);
			}
		});
		return advView;
	}
	
	@Override
	public void show(View vv, Object data) {
		if (!(data instanceof NativeAdResponse)) {
			return;
		}
		NativeAdResponse nar = (NativeAdResponse)data;
		// The image URL is the lookup key; if no response is stored under it, nothing is recorded
		// or filled.
		SkyDexFeedNetworkResponse mResponse = mNativeResponses.get(nar.getImageUrl());
		if (mResponse == null) {
			Log.e(getCustomTAG(), "show()," + "response is null");
			return;
		}
		mResponse.recordImpression(vv);
		logResponse(mResponse, "show()");
		updateBtnText(vv, nar);
		final ImageView phv = (ImageView)vv.findViewById(R.id.iv_main_bd_reading);
		TextView iv_title_bd = (TextView)vv.findViewById(R.id.iv_title_bd_reading);
		TextView iv_adv_desc_tv_bd = (TextView)vv.findViewById(R.id.iv_adv_desc_tv_bd_reading);
		iv_title_bd.setText(getTitle(mResponse));
		iv_adv_desc_tv_bd.setText(getDesc(mResponse));
		String url = getImgUrl(mResponse);
		// No image is loaded for an empty URL; the title and description are still set.
		if (isNotEmpty(url)) {
			PicassoUtil.show(phv, url);
		}
		// Reached only after a full bind; the early returns above skip it.
		removeFirstKey();
	}
	

}
