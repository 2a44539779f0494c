/*
 * Wraps a GDT BannerView in a caller-supplied container, using isLoading so that load() and
 * reload() start no second request while one is pending. load() builds the view, adds it at index
 * 0 and requests an ad; reload() only re-requests on that view, so it does nothing before load().
 * Listener callbacks clear the flag and forward present, failure, click and dismiss models to
 * adCallback; exposure only clears it.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.comm.util.AdError;
import com.yq.adt.Adv_Type;
import com.yq.adt.Conf;

import java.lang.ref.WeakReference;

public class BannerForGDT extends ADBaseImpl {
	/**
	 * Held weakly so this object does not keep the activity alive; get() returns null once the
	 * activity has been collected.
	 */
	private WeakReference<Activity> act;
	private String appId;
	private String adId;
	private ViewGroup banner_container;
	private BannerView gdtBannerView;
	private boolean isLoading = false;
	private static final String TAG = BannerForGDT.class.getSimpleName();
	
	public BannerForGDT(Activity act, ViewGroup mBannerContainer, String sdkId, String adId) {
		this.act =  new WeakReference<Activity>(act);
		this.banner_container = mBannerContainer;
		this.appId = sdkId;
		this.adId = adId;
	}

	@Override
	public void load()  {
		Log.e(TAG, "load()");
		if (isLoading) {
			return;
		}
		MultiProcessFlag.setMultiProcess(true);
		gdtBannerView = new BannerView(act.get(), ADSize.BANNER,  appId, adId);
		gdtBannerView.setRefresh(30);
		gdtBannerView.setADListener(bannerADListener);
		banner_container.addView(gdtBannerView, 0);
		gdtBannerView.loadAD();
		gdtBannerView.setDownConfirmPilicy(DownAPPConfirmPolicy.NOConfirm);
		isLoading = true;
	}

	@Override
	public void reload()  {
		Log.e(TAG, "reload()");
		if (isLoading) {
			return;
		}
		if (gdtBannerView != null) {
			gdtBannerView.loadAD();
			isLoading = true;
		}
	}

	@Override
	public void destroy()  {
		super.destroy();
		Log.e(TAG, "destroy()");
		// Empties the whole container, not just this banner, then destroys the view if load() made
		// one.
		banner_container.removeAllViews();
		if (gdtBannerView != null) {
			gdtBannerView.destroy();
		}
	}

	@Override
	public Adv_Type getAdvType() {
		return Adv_Type.gdt;
	}

	/**
	 * Builds a fresh Conf on each call, holding only the app and ad ids.
	 */
	@Override
	public Conf getCfg() {
		Conf cfg = new Conf();
		cfg.setAppId(appId);
		cfg.setAdId(adId);
		return cfg;
	}

	final AbstractBannerADListener bannerADListener = new AbstractBannerADListener() {
		@Override
		public void onNoAD(AdError error) {
			FailModel fi = FailModel.toStr(error.getErrorCode(), error.getErrorMsg(), adId, Adv_Type.gdt);
			Log.e(TAG, "onNoAD(),err_msg=" + fi.toFullMsg());
			adCallback.onAdFailed(fi);
			
			// Clearing the flag here lets a later reload() try again after a failure.
			isLoading = false;
		}

		@Override
		public void onADReceiv() {
			Log.e(TAG, "onADReceiv()");
			isLoading = false;
			adCallback.onAdPresent(PresentModel.getInstance(adId, Adv_Type.gdt));
		}

		@Override
		public void onADExposure() {
			Log.e(TAG, "onADExposure()");
			isLoading = false;
		}

		@Override
		public void onADClosed() {
			Log.e(TAG, "onADClosed()");
			isLoading = false;
			adCallback.onAdDismissed(DismissModel.newInstance(adId, Adv_Type.gdt));
		}



		@Override
		public void onADClicked() {
			Log.e(TAG, "onADClicked()");
			isLoading = false;
			adCallback.onAdClick(ClickModel.getInstance(0, 2, adId, Adv_Type.gdt));
		}

	};
}
