/*
 * Runs a sequential splash-ad waterfall: one SDK runnable is built for each configured position
 * from two config lists, and they are loaded one at a time in sorted order, moving on after each
 * failure. A single scheduled timeout task races this chain. checkResult, under a lock, decides
 * when to report a present or a failure to the outer callback. The runnable that presented becomes
 * ar_last, and later show, click and query calls are delegated to it. Callers construct the object
 * (which runs initAd), then call load, then call destroy.
 */
package com.pelverix.adt;

import ad.model.AdConfig;
import ad.model.AdPosition;
import ad.model.AdPositionList;
import adconfig.AdTestConfig;

import app.stat.PageKey;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import analytics.AdStatHelper;

import com.core.sdk.core.Logger;
import com.pelverix.activity.GuideActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.GlobalConfig;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;
import com.yq.adt.ADCallback;
import com.yq.adt.ADRunnable;
import com.yq.adt.ADUtil;
import com.yq.adt.Adv_Type;
import com.yq.adt.Conf;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.impl.AbstractADCallback;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;

import app.device.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import kit.StringUtil;
import kit.ToastUtil;

/**
 * Also serves as the timeout task: load schedules this object itself on es.
 */
public class AdvProxyByKaiPin extends AdvProxyByKaiPinAbstract implements Runnable {
	private static final String TAG = AdvProxyByKaiPin.class.getSimpleName();
	/**
	 * ttContainer is created in the constructor and handed to every SDK runnable as its ad
	 * container; adParentContainer is the caller's view that hosts it.
	 */
	private final ViewGroup ttContainer, adParentContainer;
	/**
	 * Created in initAd only when an ad config exists; its one thread runs only the timeout task.
	 */
	private volatile ScheduledExecutorService es;
	/**
	 * Tag passed by run so that checkResult takes the timeout branch; every other caller passes a
	 * descriptive string.
	 */
	private final String FROM_RUN = "run";
	private final List<ADRunnable> adRunnableLst;
	/**
	 * Set only on checkResult's timeout path; afterwards checkResult returns early and onAdFailed
	 * stops advancing the chain.
	 */
	private final AtomicBoolean is_time_out = new AtomicBoolean(false);
	private WeakReference<Activity> wrAct;
	/**
	 * Set by onAdPresent to the runnable that presented; it is null until then, so each delegating
	 * method returns null or does nothing before a present.
	 */
	private volatile ADRunnable ar_last;// 最后一个runnable

	/**
	 * Keyed by adId in insertion order; each list records the statuses seen for that position and
	 * is filled only in debug or test mode.
	 */
	private final Map<String, List<KaiPinStatus>> id_status = new LinkedHashMap<>();

	private TextView tvSkip;

	/**
	 * Latest models written by the callbacks and read by checkResult when it reports.
	 */
	private volatile PresentModel present_result_all = null;
	private volatile FailModel err_result_all = null;
	/**
	 * Held across all of checkResult so that the timeout thread and SDK callbacks decide the
	 * outcome one at a time.
	 */
	private final Object tmp_lock = new Object();

	private boolean inited = false;

	/**
	 * Counts checkResult calls; it is only logged.
	 */
	private final AtomicInteger coming_count = new AtomicInteger(0);

	private final AbstractADCallback callback;

	/**
	 * Set when checkResult reports a result, so a timeout that fires afterwards returns without
	 * reporting.
	 */
	private final AtomicBoolean ab_checked = new AtomicBoolean(false);

	/**
	 * Kept index-aligned with adRunnableLst so that ad_load_index can look up the position behind
	 * the current runnable.
	 */
	List<AdPosition> adApLst = null;

	/**
	 * Load start time, used only to log the elapsed time in checkResult.
	 */
	private final AtomicLong start_load_time = new AtomicLong(0);

	/**
	 * Index of the runnable currently loading; it starts at 0 and is advanced only by onAdFailed.
	 */
	private final AtomicInteger ad_load_index = new AtomicInteger(0);

	/**
	 * The activity is held weakly. The container must be added to the parent before initAd,
	 * because every runnable is built with it.
	 */
	public AdvProxyByKaiPin(Activity act, AbstractADCallback callback, ViewGroup adParentContainer, TextView tvSkip) {
		this.callback = callback;
		this.wrAct = new WeakReference<Activity>(act);
		this.ttContainer = GuideActivity.createRootLayout(act);
		this.adParentContainer = adParentContainer;
		this.adParentContainer.addView(ttContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.adRunnableLst = new ArrayList<>();
		this.tvSkip = tvSkip;
		initAd();
	}


	/**
	 * Null or empty input is ignored, and outside debug/test mode nothing is recorded; a missing
	 * list is created on first use.
	 */
	private void addKaiPinStatus(String adId, KaiPinStatus stLast) {
		if (StringUtil.isEmpty(adId) || stLast == null)
			return;
		if (!GlobalConfig.isDebugModel() && !GlobalConfig.isTestModel())
			return;
		List<KaiPinStatus> st_lst = null;
		if (this.id_status.containsKey(adId)) {
			st_lst = this.id_status.get(adId);
		}
		if (st_lst != null) {
			st_lst.add(stLast);
		} else {
			st_lst = new ArrayList<>();
			st_lst.add(stLast);
			this.id_status.put(adId, st_lst);
		}
	}

	/**
	 * Inspects only the last status of each adId. Only status 1 (loaded but no exposure after it)
	 * is collected into a long toast, while 2 and 3 are just logged. The map is cleared
	 * afterwards.
	 */
	private void checkKaiPinStatus() {
		if (this.id_status.size() == 0)
			return;
		if (!GlobalConfig.isDebugModel() && !GlobalConfig.isTestModel())
			return;
		StringBuilder sb = new StringBuilder();
		Set<String> keySet = this.id_status.keySet();
		for (String adId : keySet) {
			List<KaiPinStatus> st_lst = this.id_status.get(adId);
			if (st_lst == null || st_lst.size() == 0)
				continue;
			String statusText = "";
			// Example: statuses [1, 2] give a last status of 2, so there is no toast entry; [2, 1]
			// gives 1 and adds "adId:…#".
			KaiPinStatus ks = st_lst.get(st_lst.size() - 1);
			int stLast = ks.getSt();
			if (stLast == 1) {
				statusText = "加载成功_曝光失败";
				sb.append(adId + ":" + statusText + "#");
			} else if (stLast == 2) {
				statusText = "加载成功_曝光成功";
			} else if (stLast == 3) {
				statusText = "加载失败";
			}
			Logger.e(TAG, "checkKaiPinStatus(),adId=" + adId + ",stLast=" + stLast + "," + "str=" + statusText);
		}
		if (sb.length() > 0) {
			ToastUtil.show(SupperApplication.getInstance(), sb.toString(), Toast.LENGTH_LONG);
		}
		this.id_status.clear();
	}

	/**
	 * If the config is missing it returns before creating es, leaving inited false and the
	 * runnable list empty, so load does nothing.
	 */
	private void initAd() {
		AdConfig apr = UserManager.getAdConfig();

		if (apr == null) {
			Logger.e(TAG, "initAd(),apr is null");
			return;
		}

		List<AdPosition> oldLst = new ArrayList<>();
		AdPositionList kp = apr.getKaiPin();

		if (kp != null) {
			List<AdPosition> lst = kp.getApLst();
			if (lst != null && lst.size() > 0) {
				Logger.e(TAG, "initAd(),kp.getApLst.size()=" + lst.size());
				for (AdPosition ap : lst) {
					// kpSizeType 1 is later written as full-screen and 3 as half-screen in each
					// runnable's extra bundle.
					ap.setKpSizeType(1);
					oldLst.add(ap);
				}
			}
		}
		AdPositionList kp3 = apr.getKaiPin3();
		if (kp3 != null) {
			List<AdPosition> lst = kp3.getApLst();
			if (lst != null && lst.size() > 0) {
				Logger.e(TAG, "initAd(),kp3.getApLst.size()=" + lst.size());
				for (AdPosition ap : lst) {
					ap.setKpSizeType(3);
					oldLst.add(ap);
				}
			}
		}

		Logger.e(TAG, "initAd(),排序前,oldLst.size()=" + oldLst.size());
		for (AdPosition ap : oldLst) {
			Logger.e(TAG, "initAd(),(" + ap.getAdId() + "," + ap.getWeight() + ",advType=" + ap.getAdv_type_name() + ",kpSizeType=" + ap.getKpSizeType() + ",pri=" + ap.getPri() + ")");
		}
		Logger.e(TAG, "initAd(),=============================================================");
		// The order returned by sortLst is the order in which the waterfall loads runnables.
		List<AdPosition> apLst = sortLst(oldLst);
		Logger.e(TAG, "initAd(),排序后,apLst.size()=" + apLst.size());
		for (AdPosition ap : apLst) {
			Logger.e(TAG, "initAd(),(" + ap.getAdId() + "," + ap.getWeight() + ",advType=" + ap.getAdv_type_name() + ",kpSizeType=" + ap.getKpSizeType() + ",pri=" + ap.getPri() + ")");
		}
		Logger.e(TAG, "initAd(),=============================================================");


		this.adApLst = new ArrayList<>();
		for (AdPosition ap : apLst) {
			String appId = ap.getAppId();
			String adId = ap.getAdId();
			String advType = ap.getAdv_type_name();
			// In debug mode, an active test flag keeps only that network's positions; with no flag
			// set, positions of unlisted types are dropped.
			if (GlobalConfig.isDebugModel()) {// 调试模式
				boolean is_gdt = Adv_Type.gdt.name().equalsIgnoreCase(advType);
				boolean is_baidu = Adv_Type.bai_du.name().equalsIgnoreCase(advType);
				boolean is_tt = Adv_Type.tt.name().equalsIgnoreCase(advType);
				boolean is_api = Adv_Type.api_magic_mobile.name().equalsIgnoreCase(advType);

				if (AdTestConfig.is_test_gdt_adv()) {
					if (!is_gdt) {
						Logger.e(TAG, "initAd(),跳过_A,appId=" + appId + ",tmpIds=" + adId + ",weight=" + ap.getWeight());
						continue;
					}
				} else if (AdTestConfig.is_test_tt_adv()) {
					if (!is_tt) {
						Logger.e(TAG, "initAd(),跳过_B,appId=" + appId + ",tmpIds=" + adId + ",weight=" + ap.getWeight());
						continue;
					}
				} else if (AdTestConfig.is_test_baidu_adv()) {
					if (!is_baidu) {
						Logger.e(TAG, "initAd(),跳过_C,appId=" + appId + ",tmpIds=" + adId + ",weight=" + ap.getWeight());
						continue;
					}
				} else if (AdTestConfig.is_test_api_adv()) {
					if (!is_api) {
						Logger.e(TAG, "initAd(),跳过_C,appId=" + appId + ",tmpIds=" + adId + ",weight=" + ap.getWeight());
						continue;
					}
				} else {
					// api_magic_mobile positions pass this filter, but no branch below builds a
					// runnable for them, so they end up as unknown.
					if (!is_gdt && !is_tt && !is_baidu && !is_api) {
						Logger.e(TAG, "initAd(),跳过,appId=" + appId + ",tmpIds=" + adId + ",weight=" + ap.getWeight());
						continue;
					}
				}
			}
			ADRunnable runnable = null;
			if (Adv_Type.tt.name().equalsIgnoreCase(advType)) {// 穿山甲
				Logger.e(TAG, "initAd(),穿山甲,appId=" + appId + ",tmpIds=" + adId + ",weight=" + ap.getWeight());
				runnable = ADUtil.getSplashADForTT(this.wrAct.get(), appId, adId, this.ttContainer, null);
				if (runnable != null) {
					// The callback index is the list size before the add, and the add happens only
					// for a non-null runnable, so the index matches the runnable's slot.
					runnable.setCallback(new ADCallbackImpl(this.adRunnableLst.size(), Adv_Type.tt, "开屏", ap));
					Bundle tmpExtra = new Bundle();
					tmpExtra.putString("KP_AD_SIZE_TYPE_KEY", ap.getKpSizeType() == 3 ? "半屏" : "全屏");
					runnable.setExtra(tmpExtra);
				}
			} else if (Adv_Type.gdt.name().equalsIgnoreCase(advType)) {// 广点通
				Logger.e(TAG, "initAd(),广点通,appId=" + appId + ",tmpIds=" + adId + ",weight=" + ap.getWeight());
				runnable = ADUtil.getSplashADForGDT(this.wrAct.get(), appId, adId, this.ttContainer, null, this.tvSkip);
				if (runnable != null) {
					runnable.setCallback(new ADCallbackImpl(this.adRunnableLst.size(), Adv_Type.gdt, "开屏", ap));
					Bundle tmpExtra = new Bundle();
					tmpExtra.putString("KP_AD_SIZE_TYPE_KEY", ap.getKpSizeType() == 3 ? "半屏" : "全屏");
					runnable.setExtra(tmpExtra);
				}
			} else if (Adv_Type.bai_du.name().equalsIgnoreCase(advType)) {// 百度
				Logger.e(TAG, "initAd(),百度,appId=" + appId + ",tmpIds=" + adId + ",weight=" + ap.getWeight());
				runnable = ADUtil.getSplashADForBD(this.wrAct.get(), appId, adId, this.ttContainer, null);
				if (runnable != null) {
					runnable.setCallback(new ADCallbackImpl(this.adRunnableLst.size(), Adv_Type.bai_du, "开屏", ap));
					Bundle tmpExtra = new Bundle();
					tmpExtra.putString("KP_AD_SIZE_TYPE_KEY", ap.getKpSizeType() == 3 ? "半屏" : "全屏");
					runnable.setExtra(tmpExtra);
				}
			} else {
				Logger.e(TAG, "initAd(),unknown advType=" + advType);
			}
			// Both lists grow together, so adApLst.get(i) describes adRunnableLst.get(i).
			if (runnable != null) {
				this.adRunnableLst.add(runnable);
				this.adApLst.add(ap);
			}
		}
		Logger.e(TAG, "initAd(),apLst.size()=" + apLst.size());
		if (this.es == null) {
			this.es = Executors.newScheduledThreadPool(1);
		}
		int size = this.adRunnableLst.size();
		// True only when at least one runnable was built.
		this.inited = size > 0;
		Logger.e(TAG, "initAd(),adRunnableLst.size()=" + size);
	}


	@Override public boolean isInited() {
		return inited;
	}


	/**
	 * Loads only the runnable at the current index; the rest are started one by one from
	 * onAdFailed. The timeout covers the whole chain, not each step.
	 */
	@Override public void load() {
		if (this.adRunnableLst.size() > 0) {
			ADRunnable arTmp = this.adRunnableLst.get(this.ad_load_index.get());
			arTmp.load();
			long aDTime = REQUEST_TIME_OUT();
			// After REQUEST_TIME_OUT ms, run checks whether anything has presented yet.
			this.es.schedule(this, aDTime, TimeUnit.MILLISECONDS);
			this.start_load_time.set(System.currentTimeMillis());
			Logger.e(TAG, "load(),开始加载广告,超时时间=" + aDTime + "毫秒");
		}
	}

	/**
	 * shutdownNow cancels a pending timeout. Each destroy is caught separately so that one failing
	 * runnable does not stop the others. The status summary runs last.
	 */
	@Override public void destroy() {
		super.destroy();
		if (this.es != null) {
			this.es.shutdownNow();
		}
		for (ADRunnable ar : this.adRunnableLst) {
			try {
				ar.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		checkKaiPinStatus();
	}

	/**
	 * The removal is applied to the proxy and to every runnable, not only to the one that
	 * presented.
	 */
	@Override public void removeCallBack(ADCallback callback) {
		super.removeCallBack(callback);
		for (ADRunnable ar : this.adRunnableLst) {
			ar.removeCallBack(callback);
		}
	}

	@Override public void removeAll() {
		super.removeAll();
		for (ADRunnable ar : this.adRunnableLst) {
			ar.removeAll();
		}
	}

	/**
	 * Reports none until some runnable has presented.
	 */
	@Override public Adv_Type getAdvType() {
		return this.ar_last == null ? Adv_Type.none : this.ar_last.getAdvType();
	}

	/**
	 * The base show runs even when nothing has presented; only the delegation is skipped.
	 */
	@Override public void show(View showItemParent, Object extra) {
		super.show(showItemParent, extra);
		if (this.ar_last == null) {
			return;
		}
		this.ar_last.show(showItemParent, extra);
	}

	@Override public void click(View item, Object extraMap) {
		super.click(item, extraMap);
		if (this.ar_last == null) {
			return;
		}
		this.ar_last.click(item, extraMap);
	}

	@Override public NativeAdResponse getAdvertEntity(String resType, Map<String, String> otherInfo) {
		if (this.ar_last == null) {
			return null;
		}
		return this.ar_last.getAdvertEntity(resType, otherInfo);
	}

	@Override
	public View getAdvertEntityView(View rootView, Object extraInfo) {
		if(this.ar_last==null){
			return null;
		}
		return this.ar_last.getAdvertEntityView(rootView,extraInfo);
	}

	@Override public List<ADCallback> getCallBackList() {
		if (this.ar_last == null) {
			return null;
		}
		return this.ar_last.getCallBackList();
	}

	/**
	 * The same bundle is passed to every runnable.
	 */
	@Override public void setExtra(Bundle extra) {
		for (ADRunnable ar : this.adRunnableLst) {
			ar.setExtra(extra);
		}
	}

	@Override public Bundle getExtra() {
		if (this.ar_last == null) {
			return null;
		}
		return this.ar_last.getExtra();
	}

	/**
	 * Reloads every runnable, not just the current one; exceptions are swallowed per runnable. The
	 * index and result state are not reset.
	 */
	@Override public void reload() {
		for (ADRunnable ar : this.adRunnableLst) {
			try {
				ar.reload();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override public Conf getCfg() {
		if (this.ar_last == null) {
			return null;
		}
		return this.ar_last.getCfg();
	}

	/**
	 * Timeout entry point. It skips if an ad already presented or a result was already reported;
	 * checkResult then re-checks under the lock.
	 */
	@Override public void run() {
		synchronized (this.tmp_lock) {
			if (this.ar_last != null || this.ab_checked.get()) {
				return;
			}
		}
		checkResult(FROM_RUN);
	}

	/**
	 * Decides the outcome from ar_last, the caller and the remaining runnables, and reports only
	 * when ST_LOAD is above 0.
	 */
	private void checkResult(String fromStr) {
		synchronized (this.tmp_lock) {
			this.coming_count.incrementAndGet();
			if (this.isTimeOut()) {
				Logger.e(TAG, "checkResult(),已经超时了,will return");
				return;
			}
			Logger.e(TAG, "checkResult(0),from=" + fromStr + ",====================start======================");
			long now_time = System.currentTimeMillis();
			// ST_LOAD: 0 keep waiting, 1 an ad presented, 2 timed out, 3 the last runnable failed
			// before the timeout.
			int ST_LOAD = 0;
			if (this.ar_last != null) {
				ST_LOAD = 1;
			} else {
				long used_time = now_time - this.start_load_time.get();
				// Only the timeout task passes FROM_RUN, so no present by now means a timeout.
				if (FROM_RUN.equalsIgnoreCase(fromStr)) {
					ST_LOAD = 2;
					this.is_time_out.set(true);
					Logger.e(TAG, "checkResult(1),from=" + fromStr + ",请求超时,used_time=" + used_time);
				} else {
					// A non-timeout caller with runnables left means onAdFailed is loading the
					// next one, so nothing is reported yet.
					if (hasNextAdRunnable()) {
						Logger.e(TAG, "checkResult(2),from=" + fromStr + ",请求未超时，继续等待下一个广告的回调,used_time=" + used_time);
					} else {
						Logger.e(TAG, "checkResult(3),from=" + fromStr + ",请求未超时，但没有广告了,used_time" + used_time);
						ST_LOAD = 3;
					}
				}
			}
			Logger.e(TAG, "checkResult(4),from=" + fromStr + ",coming_count=" + this.coming_count.get() + ",ST_LOAD=" + ST_LOAD);
			if (ST_LOAD > 0) {
				this.ab_checked.set(true);
				// present_result_all is written by onAdPresent before it calls here, so it is set
				// on this path.
				if (ST_LOAD == 1) {
					if (this.callback != null) {
						this.callback.onAdPresent(this.present_result_all);
					}
				} else {
					// The most recent SDK failure is reported as is; the message below is
					// synthesized only when no runnable has failed yet.
					if (this.err_result_all != null) {
						Logger.e(TAG, "checkResult(6),err_msg=" + this.err_result_all.toFullMsg());
						if (this.callback != null) {
							this.callback.onAdFailed(this.err_result_all);
						}
					} else {
						String errMsg = "广告SDK还没返回";
						if (this.is_time_out.get()) {
							errMsg = "加载超时";
						}
						Logger.e(TAG, "checkResult(5),err_msg=" + errMsg);
						if (this.callback != null) {
							try {
								// With no failure model yet, a failure is synthesized from the
								// position at the current index. The stored name is matched to a
								// constant name ignoring case.
								AdPosition ap = this.adApLst.get(this.ad_load_index.get());
								// An exception here, from the lookup or from valueOf, is caught
								// below and logged, and the callback then gets no failure.
								Adv_Type advTpe = Adv_Type.valueOf(ap.getAdv_type_name().toLowerCase(Locale.ENGLISH));
								this.callback.onAdFailed(FailModel.toStr(-1, errMsg, ap.getAdId(), advTpe));
							} catch (Exception e) {
								Logger.e(TAG, "checkResult(7),from=" + fromStr + ",回调时出错！");
							}
						}
					}
				}
			}
			Logger.e(TAG, "checkResult(0),from=" + fromStr + ",====================end======================");
		}
	}


	public boolean isTimeOut() {
		return this.is_time_out.get();
	}

	/**
	 * Example: with 3 runnables, index 1 gives 2 <= 2, which is true; index 2 gives 3 <= 2, which
	 * is false. With 0 runnables it is always false.
	 */
	private boolean hasNextAdRunnable() {
		int tmpMax = this.ad_load_index.get() + 1;
		return tmpMax <= this.adRunnableLst.size() - 1;
	}

	/**
	 * One instance per runnable; it maps SDK events back to the proxy's shared state by
	 * runnableIndex.
	 */
	private class ADCallbackImpl extends ADCallback {
		private int runnableIndex;
		private Adv_Type advType;
		private String pageName;
		private final AdPosition adInfo;
		private final AtomicBoolean AB_IS_GDT_FULLSCREEN;

		public ADCallbackImpl(int runnableIndex, Adv_Type advType, String pageName, AdPosition adInfo) {
			super();
			this.runnableIndex = runnableIndex;
			this.advType = advType;
			this.pageName = pageName;
			this.adInfo = adInfo;
			// True only for gdt positions, so debug status tracking covers gdt ads alone.
			this.AB_IS_GDT_FULLSCREEN = new AtomicBoolean(advType == Adv_Type.gdt);
		}

		/**
		 * ar_last and present_result_all must be set before checkResult, which reads both to
		 * report success. Reporting follows the decision.
		 */
		@Override public void onAdPresent(PresentModel presentModel) {
			AdvProxyByKaiPin.this.ar_last = AdvProxyByKaiPin.this.adRunnableLst.get(this.runnableIndex);
			AdvProxyByKaiPin.this.present_result_all = presentModel;
			checkResult("onAdPresent(" + presentModel.getAdvType() + "_" + presentModel.getAdId() + ")");
			Map<String, String> sdkRequestMap = AdStatHelper.createMap(presentModel.getAdId());
			sdkRequestMap.put("type", getTypeStr(presentModel.getAdv_Type(), presentModel));
			if (extraMap != null && extraMap.size() > 0) {
				sdkRequestMap.putAll(extraMap);
			}
			GuideActivity.reportSdkAdRequest(pageName, true, this.advType, PageKey.kai_pin, sdkRequestMap);
			// Records status 1 here; a later exposure overwrites it with 2 as the last status.
			if (this.AB_IS_GDT_FULLSCREEN.get()) {
				addKaiPinStatus(this.adInfo.getAdId(), new KaiPinStatus(1));
			}
		}

		@Override public void onADExposed(PresentModel presentModel) {
			Logger.e(TAG, "onADExposed(" + presentModel.getAdvType() + "_" + presentModel.getAdId() + "),曝光成功");
			Map<String, String> sdkRequestMap = AdStatHelper.createMap(presentModel.getAdId());
			if (extraMap != null && extraMap.size() > 0) {
				sdkRequestMap.putAll(extraMap);
			}
			GuideActivity.reportAdExposure(this.pageName, presentModel, PageKey.kai_pin, sdkRequestMap);
			if (this.AB_IS_GDT_FULLSCREEN.get()) {
				addKaiPinStatus(this.adInfo.getAdId(), new KaiPinStatus(2));
			}
		}

		/**
		 * Example with three runnables: index 0 fails, so 1 loads; 1 fails, so 2 loads; 2 fails,
		 * with no next one, so checkResult reports this failure. After a timeout the chain stops,
		 * but stats are still reported.
		 */
		@Override public void onAdFailed(FailModel failModel) {
			AdvProxyByKaiPin.this.err_result_all = failModel;
			if (AdvProxyByKaiPin.this.isTimeOut()) {
				Logger.e(TAG, "onAdFailed(" + failModel.getAdvType() + "_" + failModel.getAdId() + "),已经超时了,msg=" + failModel.toFullMsg());
			} else {
				if (hasNextAdRunnable()) {// has next ad
					int tmpAdIndex = AdvProxyByKaiPin.this.ad_load_index.incrementAndGet();
					Logger.e(TAG, "onAdFailed(" + this.advType.name() + "_" + failModel.getAdId() + "),开始加载下一个广告,nextIndex=" + tmpAdIndex);
					AdvProxyByKaiPin.this.adRunnableLst.get(tmpAdIndex).load();
				} else {
					// no next ad
					Logger.e(TAG, "onAdFailed(" + this.advType.name() + "_" + failModel.getAdId() + "),没有下一个广告,ad_load_index=" + AdvProxyByKaiPin.this.ad_load_index.get());
					checkResult("onAdFailed(" + this.advType.name() + ")");
				}
			}
			// The failure is reported to stats on every path, including after a timeout.
			Map<String, String> sdkRequestMap = new HashMap<>();
			sdkRequestMap.put("errorcode", failModel.toFullMsg());
			sdkRequestMap.putAll(AdStatHelper.createMap(failModel.getAdId()));
			sdkRequestMap.put("type", getTypeStr(failModel.getAdv_Type(), failModel));
			if (extraMap != null && extraMap.size() > 0) {
				sdkRequestMap.putAll(extraMap);
			}
			GuideActivity.reportSdkAdRequest(this.pageName, false, this.advType, PageKey.kai_pin, sdkRequestMap);
			if (this.AB_IS_GDT_FULLSCREEN.get()) {
				addKaiPinStatus(this.adInfo.getAdId(), new KaiPinStatus(3));
			}
			// The event value joins the app name, SDK version, ad type, id, code and message with
			// underscores.
			StatUtil.onEvent("adv_um_fail_key", SupperApplication.getAppName() + "_" + DeviceInfo.getInstance().getSdkVersion() + "_" + failModel.getAdvType() + "_" + failModel.getAdId() + "_" + failModel.getCode() + "_" + failModel.getMsg());
		}

		/**
		 * Click and dismiss are forwarded straight to the outer callback without going through
		 * checkResult.
		 */
		@Override public void onAdClick(ClickModel ciModel) {
			AdvProxyByKaiPin.this.callback.onAdClick(ciModel);
		}

		@Override public void onAdDismissed(DismissModel dismissModel) {
			AdvProxyByKaiPin.this.callback.onAdDismissed(dismissModel);
		}
	}

}
