/*
 * Loads TT banner ads, queues each one as a NativeAdResponse keyed by the ad's hash code, and puts
 * the banner view either into a fixed container or into the view passed to show. startRequest
 * builds an AdSlot and has TTAdNative load a banner with this object as listener; onBannerAdLoad
 * stores the ad in mQueue and mNativeResponses, reports it, and shows it at once when a container
 * is set. getAdvertEntity tops the queue up with two requests whenever two or fewer items are
 * left. Clicks and errors reach adCallback; dislike and show events are only logged.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.yq.adt.Adv_Type;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.impl.config.TTUtil;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class BannerForTT extends ADBaseImplByTT<TTBannerAd> implements TTAdDislike.DislikeInteractionCallback,
	TTAdNative.BannerAdListener,
	TTBannerAd.AdInteractionListener {
	private final ViewGroup mBannerContainer;
	private View lastAddView;

	
	/**
	 * The 600x90 size is sent to AdSlot as the accepted image size; subclasses can override either
	 * value.
	 */
	protected int getImgHeight() {
		return 90;
	}

	protected int getImgWidth() {
		return 600;
	}
	
	/**
	 * Milliseconds; show() applies it to the ad only when it is at least 30000.
	 */
	protected int getIntervalTime() {
		return 30000;
	}
	/**
	 * 渲染view的屏幕px宽度
	 */
	private final int screenWidth;

	protected String getTAG() {
		return BannerForTT.class.getSimpleName();
	}


	/**
	 * Without a fixed container, show() draws only into a ViewGroup the caller passes, such as the
	 * layout from getAdvertEntityView.
	 */
	BannerForTT(Activity act, String appId, String adId, int screenWidth) {
		super(act, appId, adId);
		this.screenWidth = screenWidth;
		this.mBannerContainer = null;
	}
	
	BannerForTT(Activity act, String appId, String adId, ViewGroup mBannerContainer, int screenWidth) {
		super(act, appId, adId);
		
		this.mBannerContainer = mBannerContainer;
		this.screenWidth = screenWidth;
	}

	@Override
	public void load()  {
		startRequest("load()");
	}

	@Override
	public void reload()  {
		startRequest("reload()");
	}
	@Override
	public NativeAdResponse getAdvertEntity(String callID, Map<String, String> params) {
		synchronized (mQueue) {
			// With two or fewer queued, no item is given: two requests start and null is returned.
			// With three, one is polled and the two left trigger two more requests; with four,
			// three are left and no request starts.
			if (mQueue.size() <= 2) {
				Log.e(getTAG(), "getAdvertEntity()," + "mQueue.size() == 0");
				startRequest("get_advert_entity_1" + "A");
				startRequest("get_advert_entity_1" + "B");
				return null;
			}
			NativeAdResponse item = mQueue.poll();
			Log.e(getTAG(), "getAdvertEntity()," + "mQueue.size()=" + mQueue.size() 
					+ ",url=" + item.getImageUrl());
			
			if (mQueue.size() <= 2) {
				startRequest("get_advert_entity_2" + "A");
				startRequest("get_advert_entity_2" + "B");
			}
			return item;
		}
	}

	@Override
	public View getAdvertEntityView(View vv, Object data) {
		// Without a fixed container a new layout is inflated on each call; with one, the container
		// itself is the entity view.
		if (mBannerContainer == null) {
			Context context = getAct();
			LayoutInflater mInflater = LayoutInflater.from(context);
			return mInflater.inflate(R.layout.layout_adv_for_tt_banner, null);
		} else {
			return mBannerContainer;
		}
	}

	@Override
	public void show(View view, Object data0) {
		if (!(data0 instanceof NativeAdResponse)) {
			return;
		}
		NativeAdResponse data = (NativeAdResponse)data0;
		TTBannerAd mResponse = mNativeResponses.get(data.getImageUrl());
		if (mResponse == null) {
			Log.e(getTAG(), "show(),ad is null");
			return;
		}
		View bannerView = mResponse.getBannerView();
		if (bannerView == null) {
			Log.e(getTAG(), "show(),ad.getBannerView() is null");
			return;
		}
		int curTime = getIntervalTime();
		Log.e(getTAG(), "show(),intervalTime=" + curTime + ",nar=" + data.getImageUrl());
		//小于一定的值时，设置会报错
		if (curTime >= 30 * 1000 ) {
			mResponse.setSlideIntervalTime(curTime);
		}

		if (mBannerContainer != null) {
			// Only the banner added last is removed, so other children of the container stay; the
			// new banner goes in at index 0.
			if (lastAddView != null) {
				mBannerContainer.removeView(lastAddView);
			}
			mBannerContainer.addView(bannerView,0,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			lastAddView = bannerView;
		} else {
			// A passed ViewGroup is emptied first; a view of any other type gets nothing.
			if (view instanceof  ViewGroup) {
				ViewGroup vg = (ViewGroup)view;
				vg.removeAllViews();
				vg.addView(bannerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}
		
	}

	/**
	 * Time of the last throttled request; starting at 0 lets the first load() through.
	 */
	private final AtomicLong last_load_time = new AtomicLong(0);

	private void startRequest(String extra) {
		// Only non-refill calls are throttled: one arriving within 50 ms of the previous throttled
		// call is dropped. Refill tags start with get_advert_entity and skip this check, so both
		// the A and B requests run.
		if (extra == null || !extra.startsWith("get_advert_entity")) {
			long now = System.currentTimeMillis();
			long pastTime = now - last_load_time.get();
			
			if (pastTime < 50) {
				Log.e(getTAG(), "startRequest(" + extra + ")," + "调用太频繁" + ",adId=" + adId);
				return;
			}
			last_load_time.set(now);
		}
		
		int imgWidth = getImgWidth();
		int imgHeight = getImgHeight();
		Log.e(getTAG(), "startRequest(" + extra + ")" + ",appId=" + appId + ",adId=" + adId
				+ ",imgWidth=" + imgWidth + ",imgHeight=" + imgHeight + ",tid=" + Thread.currentThread().getId());
		//创建Banner广告请求参数AdSlot
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(adId)
				.setSupportDeepLink(false)
				.setImageAcceptedSize(imgWidth, imgHeight)
				.build();
		TTAdManager mTTAdManager = TTUtil.get().getAdManager();
		mTTAdManager.setAppId(appId);
		TTAdNative mTTAdNative = mTTAdManager.createAdNative(getWeakActivity());

		//请求Banner广告，结果回调到本类的BannerAdListener
		mTTAdNative.loadBannerAd(adSlot, this);
	}



	@Override
	public void onError(int code, String message) {
		Log.e(getTAG(), "onError(" + code + "," + message + ")");
		// A fixed container is emptied on any error, including a failed refill request.
		if (mBannerContainer != null) {
			mBannerContainer.removeAllViews();
		}
		FailModel fi = FailModel.toStr(code, message
				, adId, Adv_Type.tt);
		adCallback.onAdFailed(fi);
	}



	@Override
	public void onSelected(int position, String reason) {
		Log.e(getTAG(), "onSelected(),value=" + reason);
	}

	@Override
	public void onCancel() {
		Log.e(getTAG(), "onCancel()");
	}


	@Override
	public void onBannerAdLoad(TTBannerAd ad) {
		// Ads without a banner view are dropped with no callback.
		if (ad == null) {
			Log.e(getTAG(), "onBannerAdLoad(),ad is null");
			return;
		}
		if (ad.getBannerView() == null) {
			Log.e(getTAG(), "onBannerAdLoad(),bannerView is null");
			return;
		}

		Log.e(getTAG(), "onBannerAdLoad()");
		// The hash-code string fills the image-URL field, which show() uses as the key into
		// mNativeResponses.
		NativeAdResponse nar = new NativeAdResponse(String.valueOf(ad.hashCode()), adId, Adv_Type.tt);
		mQueue.add(nar);
		mNativeResponses.put(nar.getImageUrl(), ad);
		adCallback.onAdPresent(PresentModel.getInstance(adId, Adv_Type.tt));
		if (mBannerContainer != null) {
			show(mBannerContainer, nar);
		}
		// Listeners are attached after show; clicks then reach onAdClicked, and dislike choices
		// reach onSelected or onCancel.
		ad.setBannerInteractionListener(this);
		ad.setShowDislikeIcon(this);
	}

	@Override
	public void onAdClicked(View view, int type) {
		Log.e(getTAG(), "onAdClicked(),type=" + type);
		adCallback.onAdClick(ClickModel.getInstance(0, 2, adId, Adv_Type.tt));
	}

	@Override
	public void onAdShow(View view, int type) {
		Log.e(getTAG(), "onAdShow(),type=" + type + ",view=" + view);
	}

}
