/*
 * Shows a splash ad through SkyDexSplash inside the given container and passes the SDK's events on
 * to adCallback as model objects tagged with adId and Adv_Type.bai_du. load() builds the splash
 * from the values stored by the constructor and hands it the listener field. The listener reports
 * dismissal, failure, presentation and clicks. On presentation it sends two events: a present
 * event and an exposure event that carries a size type read from getExtra().
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.quadanex.jymfxs.SkyDexSplash;
import com.quadanex.jymfxs.SkyLpCloseListener;
import com.yq.adt.Adv_Type;

/**
 *
 * Description 百度开屏
 */
public class SplashForBD extends ADBaseImpl {
	private Activity act;
	private ViewGroup baidu_container;
	private String appId;
	private String adId;
	private final String TAG = SplashForBD.class.getSimpleName();

	SplashForBD(Activity act, ViewGroup baidu_container, String appId, String adId) {
		this.act = act;
		this.baidu_container = baidu_container;
		this.appId = appId;
		this.adId = adId;
	}

	@Override
	public void load() {
		Log.e(TAG, "load(),appId=" + appId + ",adId=" + adId);
		// Each call builds a new SkyDexSplash and replaces the one held in bai_du_ad.
		bai_du_ad = new SkyDexSplash(act, baidu_container, listener, appId, adId, true);
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	//百度开屏回调
	private SkyDexSplash bai_du_ad;
	/**
	 * This is a field initializer, so the listener exists before load() passes it on. The
	 * callbacks read adId only when they fire.
	 */
	final SkyLpCloseListener listener = new SkyLpCloseListener() {

		@Override
		public void onLpClosed() {
			Log.e(TAG, "onAdPresent(),页面关闭~");
		}

		@Override
		public void onAdDismissed() {
			Log.e(TAG, "onAdDismissed()");
			adCallback.onAdDismissed(DismissModel.newInstance(adId, Adv_Type.bai_du));
		}

		@Override
		public void onAdFailed(String reason) {
			Log.e(TAG, "onAdFailed(),adId=" + adId + ",msg=" + reason);
			// The SDK gives only a reason text, so every failure is reported with code -1.
			adCallback.onAdFailed(FailModel.toStr(-1, reason, adId, Adv_Type.bai_du));
		}

		@Override
		public void onAdPresent() {
			Log.e(TAG, "onAdPresent(),加载成功&暴光成功");
			// A presentation is reported twice. The first call signals that the ad is on screen.
			// The second records the exposure with the size type under the same key.
			adCallback.onAdPresent(PresentModel.getInstance(adId, Adv_Type.bai_du));
			//记录广告展示
			adCallback.onADExposed(PresentModel.getInstance(adId, Adv_Type.bai_du).put("KP_AD_SIZE_TYPE_KEY", getAdvSizeType()));
		}

		@Override
		public void onAdClick() {
			Log.e(TAG, "onAdClick()");
			adCallback.onAdClick(ClickModel.getInstance(0, 2, adId, Adv_Type.bai_du));
		}
	};

	@Override
	public Adv_Type getAdvType() {
		return Adv_Type.bai_du;
	}

	/**
	 * Returns the extra's "KP_AD_SIZE_TYPE_KEY" value. If the Bundle is null or lacks the key, it
	 * returns "全屏". If the key is present but mapped to null, null is returned.
	 */
	private String getAdvSizeType(){
		Bundle extra = getExtra();
		if(extra != null && extra.containsKey("KP_AD_SIZE_TYPE_KEY"))
			return extra.getString("KP_AD_SIZE_TYPE_KEY");
		else
			return "全屏";
	}
}
