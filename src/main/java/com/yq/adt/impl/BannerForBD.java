/*
 * Puts a SkyDexBanner into a caller-supplied container and relays its listener events to
 * adCallback. The constructor only stores arguments; load() creates the banner, sizes it from
 * screenWidth and inserts it at index 0, so destroy() has a banner to clear only after load().
 * Show, failure, click and close each send one model tagged Adv_Type.bai_du; ready is only logged.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quadanex.jymfxs.SkyDexBanner;
import com.quadanex.jymfxs.SkyDexBannerListener;
import com.yq.adt.Adv_Type;

public class BannerForBD extends ADBaseImpl  {
	SkyDexBanner baiduBannerView;
	private Context act;
	private String adId;
	private String appId;
	private ViewGroup banner_container;
	private int screenWidth;
	private final String TAG = BannerForBD.class.getSimpleName();
	public BannerForBD(Activity act, ViewGroup mBannerContainer, String sdkId, String adId, int screenWidth) {
		this.act = act;
		this.banner_container = mBannerContainer;
		this.appId = sdkId;
		this.adId = adId;
		this.screenWidth = screenWidth;
	}

	@Override
	public void load()  {
		baiduBannerView = new SkyDexBanner(act, appId, adId);
		baiduBannerView.setListener(ad_view_listener);
		// Height is 3/20 of the width with integer division, e.g. 1080 px wide gives 3240 / 20 =
		// 162 px tall.
		int h = screenWidth * 3 / 20;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth,h);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		//把广告条加入到动态创建的的ViewGroup中
		banner_container.addView(baiduBannerView,0, lp);
	}

	@Override
	public void destroy()  {
		super.destroy();
		if (baiduBannerView != null) {
			// Only the banner's children are removed; the banner view itself stays in the
			// container.
			baiduBannerView.removeAllViews();
		}
	}

	@Override
	public Adv_Type getAdvType() {
		return Adv_Type.bai_du;
	}

	final SkyDexBannerListener ad_view_listener = new SkyDexBannerListener() {
		
		@Override
		public void onAdShow() {
			Log.e(TAG, "onAdShow()");
			adCallback.onAdPresent(PresentModel.getInstance(adId, Adv_Type.bai_du));
		}
		
		@Override
		public void onAdReady() {
			Log.e(TAG, "onAdReady()");
		}
		
		@Override
		public void onAdFailed(String reason) {
			Log.e(TAG, "onAdFailed(),reason=" + reason);
			// This callback supplies no error code, so -1 is passed along with the reason.
			adCallback.onAdFailed(FailModel.toStr(-1, reason, adId, Adv_Type.bai_du));
		}
		
		@Override
		public void onAdClick() {
			Log.e(TAG, "onAdClick()");
			adCallback.onAdClick(ClickModel.getInstance(0, 2, adId, Adv_Type.bai_du));
		}
		
		@Override
		public void onAdClose() {
			Log.e(TAG, "onAdClose()");
			adCallback.onAdDismissed(DismissModel.newInstance(adId, Adv_Type.bai_du));
		}
	};
	
}
