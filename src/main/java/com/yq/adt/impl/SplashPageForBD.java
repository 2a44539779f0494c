/*
 * Reuses the reader-page native ad logic with a splash layout. getAdvertEntityView inflates that
 * layout for a NativeAdResponse and routes taps on it to click(). show() binds a response to that
 * view and then drops the first stored key.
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

/**
 *
 * Description 百度AD实现是否需要下载图片
 */
public class SplashPageForBD extends ReaderPageForBD {
	
	@Override
	protected String getTAG() {
		return super.getTAG();
	}

	public SplashPageForBD(Activity activity,String appId, String adId){
		super(activity, appId,adId);
	}

	@Override
	public View getAdvertEntityView(View view, Object obj) {
		// Any other object type gets no view, and the caller receives null.
		if (!(obj instanceof NativeAdResponse))
			return null;
		final NativeAdResponse nar = (NativeAdResponse)obj;
		final View vv = LayoutInflater.from(getContextFromView(view)).inflate(R.layout.layout_adv_for_bd_splash, null);
		vv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				click(vv, nar);
			}
		});
		return vv;
	}

	/**
	 * 执行业务展示
	 * @param obj
	 */
	@Override
	public void show(final View view, Object obj) {
		if (obj instanceof NativeAdResponse) {
			final NativeAdResponse response = (NativeAdResponse) obj;
			// Responses are stored by image URL, so a response whose URL is not in the map gives
			// null.
			final SkyDexFeedNetworkResponse fResp = mNativeResponses.get(response.getImageUrl());
			if(fResp != null){
				Log.e(getTAG(), "show(),title=" + fResp.getTitle());
				// The impression is recorded only when the stored response is found. The button
				// text and image are still set when it is missing.
				fResp.recordImpression(view);
			}
			updateBtnText(view, response);
			ImageView imageView = (ImageView) view.findViewById(R.id.layout_adv_for_bd_splash_image_view);
			String imgUrl = getImgUrl(fResp);
			if(isNotEmpty(imgUrl))
				PicassoUtil.show(imageView, imgUrl);
			// Runs after every show of a NativeAdResponse, whether or not a stored response was
			// found.
			removeFirstKey();
		}
	}
}
