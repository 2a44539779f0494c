/*
 * Loads one splash ad from an HTTP ad API, places it in the given container and reports its
 * tracking URLs. load() and reload() run a LoadApiAdTask; its onSuccess wraps the response in a
 * NativeAdResponse, caches the raw response in mNativeResponses under the image URL and queues the
 * wrapper in mQueue. It then at once polls the queue, inflates the view and calls show, which
 * fires impression tracking. A tap goes through click to handOnClick, which reports click tracking
 * with the recorded touch coordinates. It then opens a deep link, downloads an APK watched by
 * TmpDownloadWatcher, or opens a web page.
 */
package com.pelverix.adt;

import ag.ApiAd;
import ag.ApiAdApp;
import ag.ApiAdClickMacros;
import ag.ApiAdResponse;

import android.app.Activity;
import android.app.Notification;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.core.sdk.core.UITask;
import com.core.sdk.core.Logger;
import com.pelverix.R;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.receiver.ApplicationStateReceiver;
import com.pelverix.task.LoadApiAdTask;
import com.pelverix.task.ReportAdTrackingTask;
import com.pelverix.util.AdDownloadNotifications;
import com.pelverix.util.PathUtil;
import com.yq.adt.ADStyle;
import com.yq.adt.ADUtil;
import com.yq.adt.Adv_Type;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.PicassoUtil;
import com.yq.adt.impl.ADBaseImpl;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;

import download.DownloadListener2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import kit.Md5Util;
import kit.StringUtil;
import kit.ToastUtil;
import download.DownloadTask;
import download.DownloadTask.DownloadStatus;
import download.DownloadTask.ProgressInfo;
import kit.IntentUtil;
import service.DownloadService;

/**
 * API 变现 --> 开屏 实现类
 */
public class KaiPingForAPIMagic extends ADBaseImpl {

    public static final String TAG = KaiPingForAPIMagic.class.getSimpleName();

    protected final String DEFAULT_TITLE = "KaiPingForAPIMagic";

    /**
     * Holds the activity without keeping it alive; inflating views and starting WebViewActivity
     * both call wrAct.get(), so they expect the activity to still exist.
     */
    private final WeakReference<Activity> wrAct;


    protected final String appId;

    protected final String adId;

    /**
     * Image URL to raw API response; show and click find the response through the wrapper's image
     * URL. Insertion order is what lets removeFirstKey treat the first key as the oldest. A
     * wrapper whose entry has been evicted or cleared is shown without impression tracking, and
     * clicking it sends no click tracking.
     */
    protected final Map<String, ApiAdResponse> mNativeResponses = new LinkedHashMap<>();

    /**
     * Wrappers waiting to be taken by getAdvertEntity: startRequest adds one per successful load,
     * and destroy drains it.
     */
    protected final Queue<NativeAdResponse> mQueue = new LinkedBlockingQueue<>();

    protected String getTAG() {
        return TAG;
    }

    private String getCustomTAG() {
        return getTAG();
    }

    private final ViewGroup adContainer;

    /**
     * Ad position sent with appId on every request; it is fixed at 0.
     */
    private final int apiPosition = 0;

    /**
     * Last touch-down and touch-up coordinates in view pixels, written by the touch listener and
     * read by handOnClick to fill the click macros. They start at -999, so a click with no
     * recorded touch reports -999. All views this instance inflates share these four values.
     */
    private final AtomicInteger click_down_x = new AtomicInteger(-999);
    private final AtomicInteger click_down_y = new AtomicInteger(-999);
    private final AtomicInteger click_up_x = new AtomicInteger(-999);
    private final AtomicInteger click_up_y = new AtomicInteger(-999);

    /**
     * Only stores the ids, the weak activity reference and the container that handOnLoadSuccess
     * fills; no request starts until load() or reload().
     */
    KaiPingForAPIMagic(Activity context, String appId, String adId, ViewGroup container) {
        this.appId = appId;
        this.adId = adId;
        this.wrAct = new WeakReference<Activity>(context);
        this.adContainer = container;

        if (context == null) {
            return;
        }

        if (ADUtil.textEmpty(appId)) {

        }
    }

    /**
     * Takes the wrapper at the head of the queue, or returns null when it is empty, and never
     * starts a new load in that case. The lock makes the size check and the poll one step; from
     * and extraMap are used only for logging or not at all.
     */
    @Override
    public final NativeAdResponse getAdvertEntity(String from, Map<String, String> extraMap) {
        NativeAdResponse resp = null;
        synchronized (mQueue) {
            if (mQueue.size() <= 0) {
                Log.e(getCustomTAG(), "getAdvertEntity(" + from + "),mQueue.size() == 0,直接返回，开屏这里不需要再去重新加载了");
                return null;
            }
            resp = mQueue.poll();
            int len = mQueue.size();
            if (resp != null) {
                Log.e(getCustomTAG(), "getAdvertEntity(" + from + "),剩于广告条数=" + len + ",resp.title=" + resp.getTitle());
            } else {
                Log.e(getCustomTAG(), "getAdvertEntity(" + from + "),剩于广告条数=" + len + ",resp is null");
            }

        }
        return resp;
    }

    /**
     * Inflates a fresh splash layout with no parent on every call and ignores the container
     * argument. It returns null unless nativeResp is a NativeAdResponse. The root view forwards
     * taps to click() and records touch coordinates first.
     */
    @Override
    public View getAdvertEntityView(View container, Object nativeResp) {
        if (!(nativeResp instanceof NativeAdResponse)) {
            return null;
        }
        final NativeAdResponse nar = (NativeAdResponse) nativeResp;
        // The style is only logged here; the same layout is inflated for horizontal and vertical
        // ads.
        int img_mode = nar.getAdvStyle();

        View rootView = LayoutInflater.from(wrAct.get()).inflate(R.layout.layout_adv_for_bd_kai_ping, null);
        Log.e(getCustomTAG(), "getAdvertEntityView(),img_mode=" + img_mode);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KaiPingForAPIMagic.this.click(v, nar);
            }
        });

        // 记录按下和抬起的坐标，点击上报时替换到上报地址中
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Coordinates are relative to rootView and cast to int, so 120.7 becomes 120.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    click_down_x.set((int) event.getX());
                    click_down_y.set((int) event.getY());
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    click_up_x.set((int) event.getX());
                    click_up_y.set((int) event.getY());
                }
                // Returning false leaves the event unconsumed, so the click listener still
                // receives it; consuming ACTION_DOWN would stop onClick from ever firing.
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void click(View view, Object response) {
        Log.e(getCustomTAG(), "click()");
        if (response instanceof NativeAdResponse) {
            NativeAdResponse resp = (NativeAdResponse) response;
            ApiAdResponse oneResponseResult = mNativeResponses.get(resp.getImageUrl());
            adCallback.onAdClick(ClickModel.getInstance(0, resp.getAdvType(), adId, getAdvType())
                    .setData(resp)
            );
            if (oneResponseResult != null) {
                try {
                    handOnClick(oneResponseResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void load() {
        // load() and reload() differ only in the label written to the log.
        startRequest("load()");
    }

    @Override
    public void reload() {
        startRequest("reload()");
    }

    @Override
    public void show(View container, Object response) {
        Log.e(getCustomTAG(), "show(),begin,obj=" + response);
        if (response instanceof NativeAdResponse) {
            NativeAdResponse nar = (NativeAdResponse) response;
            ApiAdResponse onlineAdRespOneResult = mNativeResponses.get(nar.getImageUrl());
            if (onlineAdRespOneResult == null) {
                Log.e(getCustomTAG(), "show(),response is null");
                return;
            }

            ImageView iv = (ImageView) container.findViewById(R.id.layout_adv_for_kai_ping_image_view);

            String imgUrl = nar.getImageUrl();

            if (imgUrl != null && imgUrl.trim().length() > 0) {
                PicassoUtil.show(iv, imgUrl);
            }
            // 移除最前面的key,避免占用太多内存
            removeFirstKey();
            handOnShow(onlineAdRespOneResult);
            Log.e(getCustomTAG(), "show(),end,title=" + onlineAdRespOneResult.getAd().getTitle() + ",imgUrl=" + imgUrl);
        }
    }

    @Override
    public void destroy() {
        for (ApiAdResponse oneResponse : mNativeResponses.values()) {
            freeNativeResponse(oneResponse);
        }
        mNativeResponses.clear();
        while (true) {
            NativeAdResponse oneResponse = mQueue.poll();
            if (oneResponse == null) {
                break;
            }
            oneResponse.destroy();
        }
        mQueue.clear();
        super.destroy();
    }

    /**
     * Defaults to the full-screen label unless the extra bundle carries KP_AD_SIZE_TYPE_KEY. The
     * result is passed on unchanged under the same key in the present model. A key stored with a
     * null value yields null.
     */
    private String getAdvSizeType() {
        String advStyle = "全屏";
        Bundle extra = getExtra();
        if (extra != null && extra.containsKey("KP_AD_SIZE_TYPE_KEY")) {
            advStyle = extra.getString("KP_AD_SIZE_TYPE_KEY");
        }
        return advStyle;
    }

    /**
     * Runs right after onSuccess has queued a wrapper, so the poll takes the oldest queued
     * wrapper. That is the new one unless earlier wrappers were left in the queue.
     */
    private void handOnLoadSuccess() {
        NativeAdResponse advertEntity = getAdvertEntity("0", null);
        View aev = getAdvertEntityView(null, advertEntity);
        ViewGroup aevParent = (ViewGroup) aev.getParent();
        // A view inflated with a null root has no parent, but detaching first keeps addView from
        // throwing if one is ever set.
        if (aevParent != null) {
            aevParent.removeView(aev);
        }
        // MATCH_PARENT in both directions makes the ad fill the whole splash container.
        adContainer.addView(aev, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        show(aev, advertEntity);
    }

    /**
     * execute() starts the request and returns before any result, so setLastLoadTime records when
     * the request was sent, not when it succeeded. A null result or null ad and any exception are
     * each reported through onAdFailed with code -1.
     */
    private void startRequest(String from) {
        LoadApiAdTask task = new LoadApiAdTask(appId, apiPosition) {
            @Override
            protected void onSuccess(ApiAdResponse result) {
                super.onSuccess(result);
                if (result == null) {
                    Log.e(getCustomTAG(), "onSuccess(),result is null");
                    adCallback.onAdFailed(FailModel.toStr(-1, "result is null", adId, getAdvType()));
                    return;
                }
                ApiAd ads = result.getAd();
                if (ads == null) {
                    Log.e(getCustomTAG(), "onSuccess(),result.getAds() is null");
                    adCallback.onAdFailed(FailModel.toStr(-1, "result.getAds() is null", adId, getAdvType()));
                    return;
                }
                Log.e(getCustomTAG(), "onSuccess(),result.getCode()=" + result.getCode());
                String imgUrl = ads.getImg_url();
                // fetch() downloads the image into Picasso's cache with no target, so show can
                // display it without waiting for the network.
                PicassoUtil.get().load(imgUrl).fetch();
                NativeAdResponse nar = new NativeAdResponse(imgUrl, adId, getAdvType());
                nar.setTitle(ads.getTitle());
                nar.setDesc(ads.getDesc());

                String adStyleStr = "横屏";

                int adWidth = 0;
                int adHeight = 0;

                // If getAdheight throws, both sizes stay 0. If only getAdwidth throws, the width
                // stays 0. Either way the check below falls back to horizontal.
                try {
                    adHeight = ads.getAdheight();
                    adWidth = ads.getAdwidth();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int adStyle = ADStyle.READER_PAGE_HORIZONTAL;

                // Vertical only for a positive width smaller than the height. For example,
                // 720x1280 is vertical, while 1280x720, a square or a width of 0 stays horizontal.
                if (adWidth > 0 && adWidth < adHeight) {
                    adStyle = ADStyle.READER_PAGE_VERTICAL;
                    adStyleStr = "竖屏";
                }

                // Exactly "1" gives type 1 (download); any other value, null included, gives 0.
                // handOnClick trims the value, strips CR/LF and ignores case, so " 1" counts as a
                // download on click but is typed 0 here.
                nar.setAdvType("1".equals(ads.getAdtype()) ? 1 : 0);

                nar.setAdvStyle(adStyle);

                Log.e(getCustomTAG(), "onSuccess(),缓存imgUrl=" + imgUrl + ",width=" + adWidth + ",height=" + adHeight + ",advStyle=" + adStyleStr);
                // A later ad with the same image URL replaces the cached response. The key keeps
                // its original place in the insertion order, so it may be evicted early.
                mNativeResponses.put(imgUrl, result);

                mQueue.add(nar);
                // The callback hears about the ad before handOnLoadSuccess has added the view to
                // the container.
                adCallback.onAdPresent(PresentModel.getInstance(adId, getAdvType())
                        .put("KP_AD_SIZE_TYPE_KEY", getAdvSizeType())
                        .setData(result)
                );
                handOnLoadSuccess();
            }

            @Override
            protected void onException(Exception e) {
                super.onException(e);
                String err_msg = e.getMessage();
                Log.e(getCustomTAG(), "onException(),err_msg=" + err_msg);
                adCallback.onAdFailed(FailModel.toStr(-1, err_msg, adId, getAdvType()));
            }
        };
        task.execute();
        Log.e(getCustomTAG(), "startRequest(),from=" + from + ",appId=" + appId + ",adId=" + adId);
        setLastLoadTime();
    }

    @Override
    public final Adv_Type getAdvType() {
        return Adv_Type.api_magic_mobile;
    }

    // 上次点击的时间
    private final AtomicLong click_time_by_last = new AtomicLong(0L);

    /**
     * Set to 1 while an APK download started by handDownloadApk runs. The TmpDownloadWatcher gets
     * the same object and resets it to 0 on success, error or cancel.
     */
    private final AtomicInteger at_hand_status = new AtomicInteger(0);

    /**
     * Evicts at most one entry per call, and only when there are more than 20. The key set is
     * copied to a list to reach the oldest key. For example, 21 keys lose the first and leave 20.
     * Each show evicts at most once and each load adds at most one, so the cache stays near 20.
     */
    protected final void removeFirstKey() {
        Set<String> set = mNativeResponses.keySet();
        int maxSize = 20;
        if (set.size() > maxSize) {
            List<String> list = new ArrayList<String>(set);
            Object key = list.get(0);
            freeNativeResponse(mNativeResponses.get(key));
            mNativeResponses.remove(key);
        }
    }

    /**
     * Reports the impression URLs; it does nothing when the response, its ad or the URL list is
     * missing or empty.
     */
    private void handOnShow(ApiAdResponse resp) {
        if (resp == null) {
            return;
        }
        ApiAd ads = resp.getAd();
        if (ads == null) {
            return;
        }
        String[] imp = ads.getImp();
        if (imp == null || imp.length == 0) {
            return;
        }

        new ReportAdTrackingTask(imp, getAdvType(), aj.AdTrackingKind.view, "显示") {
        }.execute();
    }

    /**
     * Steps run in order: null checks, debounce, URL choice, click-URL check, macro filling, click
     * report, then navigation. A click is dropped within 1000 ms of the last accepted one. With
     * the last at 5000 ms, a click at 5800 is ignored and one at 6000 passes.
     */
    private void handOnClick(ApiAdResponse resp) {
        if (resp == null) {
            Log.e(getCustomTAG(), "handOnClick(),resp is null");
            return;
        }
        ApiAd ads = resp.getAd();
        if (ads == null) {
            Log.e(getCustomTAG(), "handOnClick(),ads is null");
            return;
        }

        long currClickTime = System.currentTimeMillis();

        boolean canClick = (currClickTime - click_time_by_last.get()) >= 1000L;

        if (!canClick) {
            return;
        }

        // The time is stored before the URL checks, so a click that later returns with no URL
        // still restarts the 1000 ms window.
        click_time_by_last.set(currClickTime);

        String title = ads.getTitle();
        String deep_link_url = ads.getDeep_link();
        String url = ads.getLpg();

        boolean hasDeepLink = StringUtil.isNotEmpty(deep_link_url);

        // A deep link wins over the landing page and also decides the branch taken after
        // reporting.
        if (hasDeepLink) {
            url = deep_link_url;
        }

        if (StringUtil.isEmpty(url)) {
            Log.e(getCustomTAG(), "handOnClick(),url is null");
            return;
        }

        String[] arr = ads.getClick();
        // With no click-tracking URLs the method returns before navigating, so nothing opens.
        if (arr == null || arr.length == 0) {
            Log.e(getCustomTAG(), "handOnClick(),arr is null");
            return;
        }
        Log.e(getCustomTAG(), "handOnClick(),url=" + url);

        String bd_d_x = String.valueOf(click_down_x.get());
        String bd_d_y = String.valueOf(click_down_y.get());
        String bd_c_x = String.valueOf(click_up_x.get());
        String bd_c_y = String.valueOf(click_up_y.get());

        // Each placeholder string named by the response's replace object maps to its value: the
        // current time and the recorded touch coordinates. When the response has no replace object
        // the map stays empty.
        Map<String, String> param_rep = new HashMap<String, String>();
        ApiAdClickMacros rep = resp.getReplace();

        if (rep != null) {
            param_rep.put(rep.getTs(), String.valueOf(System.currentTimeMillis()));
            param_rep.put(rep.getClkDownX(), bd_d_x);
            param_rep.put(rep.getClkDownY(), bd_d_y);
            param_rep.put(rep.getClkUpX(), bd_c_x);
            param_rep.put(rep.getClkUpY(), bd_c_y);
        }


        new ReportAdTrackingTask(arr, getAdvType(), aj.AdTrackingKind.click, "点击") {
        }.setReplaceMap(param_rep).execute();


        // Deep link first. Otherwise a download type of "1" starts an APK download and anything
        // else opens the landing page in WebViewActivity.
        if (hasDeepLink) {
            handDeepLink(ads, deep_link_url);
        } else {
            String adtype = StringUtil.replaceTrim_R_N(ads.getAdtype()).trim();

            if ("1".equalsIgnoreCase(adtype)) {
                // 下载app
                handDownloadApk(resp.getAdext(), url);
            } else {
                Activity act = wrAct.get();
                act.startActivity(WebViewActivity.createIntent(act, title, url, false));
            }
        }
    }


    /**
     * Tries to open an app through the deep link using the application context. Success reports
     * the dp_succ URLs. Failure reports the dp_failure URLs and, when a fallback URL exists, opens
     * it in WebViewActivity. The scheme is only logged.
     */
    private void handDeepLink(ApiAd ads, String deepLinkUrl) {
        if (StringUtil.isEmpty(deepLinkUrl)) {
            Log.e(TAG, "handDeepLink(),deepLinkUrl is null");
            return;
        }
        String schema = Uri.parse(deepLinkUrl).getScheme();
        boolean isSuc = IntentUtil.openAppByDeepLinkURL(SupperApplication.getAppContext(), deepLinkUrl);
        Logger.e(TAG, "handDeepLink(),schema=" + schema + ",jump_suc=" + isSuc);
        if (isSuc) {
            String[] arr = ads.getDp_succ();
            if (arr == null || arr.length <= 0) {
                Logger.e(TAG, "handDeepLink(),ad.getDp_succ() is empty");
            } else {
                startUpload(Arrays.asList(arr), "Deep_Link唤醒成功");
            }
        } else {

            String[] arr = ads.getDp_failure();
            if (arr == null || arr.length <= 0) {
                Logger.e(TAG, "handDeepLink(),ad.getDp_failure() is empty");
            } else {
                startUpload(Arrays.asList(arr), "Deep_Link唤醒失败");
            }

            String failUrl = ads.getDeepLinkFailUrl();
            if (StringUtil.isNotEmpty(failUrl)) {
                Activity act = wrAct.get();
                act.startActivity(WebViewActivity.createIntent(act, "deepLink", failUrl, false));
            }
        }
    }

    /**
     * A tap while a download is running is ignored. The URL must parse and have a non-empty path,
     * but the lowered path is only tested for emptiness. The saved file is named by the MD5 of the
     * whole URL plus ".apk", so the same URL always maps to the same file. adext must be non-null
     * because getDown_start is called on it directly.
     */
    private void handDownloadApk(ApiAdApp adext, String downloadUrl) {
        if (at_hand_status.get() == 1) {
            //已在开始后，直接忽略
            return;
        }
        URL url_obj = null;
        try {
            url_obj = new URL(downloadUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (url_obj == null) {
            Log.e(getCustomTAG(), "handDownloadApk(),url=null");
            return;
        }
        String base_name = StringUtil.toLowerCase(url_obj.getPath());
        if (StringUtil.isEmpty(base_name)) {
            Log.e(getCustomTAG(), "handDownloadApk(),path is empty");
            return;
        }

        base_name = Md5Util.toMd5(downloadUrl);
        base_name = base_name + ".apk";

        String savePath = PathUtil.getDownloadDir() + base_name;

        List<String> down_start_urlList = adext.getDown_start();
        Log.e(getCustomTAG(), "handDownloadApk(),savePath=" + savePath + ",downloadUrl=" + downloadUrl);
        startUpload(down_start_urlList, "开始下载");
        // The flag is set before the task is created, so a second tap during task creation is
        // already ignored.
        at_hand_status.set(1);

        TmpDownloadWatcher tmpDownloadWatcher = new TmpDownloadWatcher(at_hand_status, savePath, adext);

        // The watcher receives the same flag object so its callbacks can clear it when the
        // download ends.
        DownloadService.createTask(SupperApplication.getDefaultMessageSender(), tmpDownloadWatcher, downloadUrl, savePath);
    }


    /**
     * No-op for a null or empty list. Otherwise it reports every URL with the click tracking kind,
     * and desc labels the report.
     */
    private static void startUpload(List<String> url, String desc) {
        if (url == null || url.size() == 0) {
            return;
        }
        Logger.e(TAG, "startUpload(),from=" + desc);
        String[] tmpArr = url.toArray(new String[url.size()]);
        new ReportAdTrackingTask(tmpArr, Adv_Type.api_magic_mobile, aj.AdTrackingKind.click, desc) {
        }.execute();
    }

    private void freeNativeResponse(ApiAdResponse resp) {

    }

    /**
     * Handed to ApplicationStateReceiver.runOnInstall and run when the package installs. It
     * reports install success, then activation, then launches the app by package name. Exceptions
     * are caught so a reporting failure does not escape into the caller.
     */
    private static class StatRunnable implements Runnable {

        List<String> installLst;

        final List<String> activeLst;

        final String pkgName;

        public StatRunnable(List<String> installLst, List<String> activeLst, String pkgName) {
            this.installLst = installLst;
            this.activeLst = activeLst;
            this.pkgName = pkgName;
        }

        @Override
        public void run() {
            try {
                Logger.e(KaiPingForAPIMagic.class.getSimpleName(), "startUpload(),安装成功,pkgName=" + pkgName);
                String[] tmpArr;
                if (installLst != null && installLst.size() > 0) {
                    tmpArr = new String[installLst.size()];
                    tmpArr = installLst.toArray(tmpArr);
                    new ReportAdTrackingTask(tmpArr, Adv_Type.api_magic_mobile, aj.AdTrackingKind.click, "安装成功") {
                    }.execute();
                }
                int active_len = activeLst != null ? activeLst.size() : 0;
                if (active_len > 0) {
                    tmpArr = new String[active_len];
                    tmpArr = activeLst.toArray(tmpArr);
                    new ReportAdTrackingTask(tmpArr, Adv_Type.api_magic_mobile, aj.AdTrackingKind.click, "激活成功") {
                    }.execute();
                }

                IntentUtil.openApp(SupperApplication.getAppContext(), pkgName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One per download: holds the ad's download and install tracking lists, the progress
     * notification builder and a notification id. Notification work is posted as UITask to the
     * app's task handler.
     */
    private static class TmpDownloadWatcher implements DownloadListener2<String> {

        final List<String> down_start_url;

        final List<String> down_suc_url;

        final List<String> install_start_url;

        final List<String> install_suc_url;

        final List<String> active_suc_url;

        final AtomicInteger at_hand_status;

        private final String savePath;

        private final Notification.Builder builder;

        /**
         * A static counter shared by all watchers hands out 100, 101 and so on, so concurrent
         * downloads keep separate notifications.
         */
        private final static AtomicInteger NOTIFICATION_ID_ATOMIC_INTEGER = new AtomicInteger(100);

        private final int notificationId = NOTIFICATION_ID_ATOMIC_INTEGER.getAndIncrement();

        /**
         * Takes the tracking lists from adext once, at creation; the notification builder is
         * titled with the app name.
         */
        public TmpDownloadWatcher(AtomicInteger at_hand_status, String savePath, ApiAdApp adext) {
            this.at_hand_status = at_hand_status;
            this.savePath = savePath;
            this.down_start_url = adext.getDown_start();
            this.down_suc_url = adext.getDown_succ();
            this.install_start_url = adext.getInstall_start();
            this.install_suc_url = adext.getInstall_succ();
            this.active_suc_url = adext.getActive();
            this.builder = AdDownloadNotifications.getInstance().createBuilder(adext.getApp_name());
        }

        @Override
        public void onSuccess(String taskId, String result) {
            Logger.e(TAG, "onSuccess(),taskId=" + taskId);
            at_hand_status.set(0);
            cancelNotificationHand();
            try {
                IntentUtil.ApkInfo info = IntentUtil.parseApkFile(new File(savePath), SupperApplication.getAppContext());
                if (info != null) {
                    String packageName = info.getPkgName();
                    Log.e(TAG, "onSuccess(),下载成功,savePath=" + savePath + ",pkgName=" + packageName);
                    startUpload(down_suc_url, "下载成功");
                    File f = new File(savePath);
                    if (f.exists() && f.isFile()) {
                        startUpload(install_start_url, "开始安装");
                        // 先注册安装广播监听，再安装
                        ApplicationStateReceiver.runOnInstall(packageName, new StatRunnable(install_suc_url, active_suc_url, packageName));
                        IntentUtil.installApk(f, SupperApplication.getAppContext());
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The cancel is posted to the task handler rather than run on the download callback's
         * thread.
         */
        private void cancelNotificationHand() {
            handler.AppHandler.getTaskHandler().post(new UITask() {
                @Override
                public void run() {
                    AdDownloadNotifications.getInstance().getNotificationManager().cancel(notificationId);
                }
            });
        }

        @Override
        public void onError(String taskId, Throwable throwable) {
            Logger.e(TAG, "onError()");
            at_hand_status.set(0);
            cancelNotificationHand();
        }

        @Override
        public void onProgressUpdate(String taskId, final ProgressInfo progressInfo) {
            handler.AppHandler.getTaskHandler().post(new UITask() {
                @Override
                public void run() {
                    if (builder != null) {
                        builder.setProgress(100, progressInfo.getScale(), false);
                        AdDownloadNotifications.getInstance().getNotificationManager().notify(notificationId, builder.build());
                    }
                }
            });
            Logger.e(TAG, "onProgressUpdate()" + progressInfo.getScale());
        }

        @Override
        public void onCanceled(String taskId) {
            Logger.e(TAG, "onCanceled()");
            at_hand_status.set(0);
            cancelNotificationHand();
        }

        List<String> taskIdList = new ArrayList<String>();

        @Override
        public void onCreated(DownloadTask task) {
            Logger.e(TAG, "onCreated()");
            String taskId = null;
            if (task != null) {
                taskId = task.getId();
                taskIdList.add(taskId);
            }
            handler.AppHandler.getTaskHandler().post(new UITask() {
                @Override
                public void run() {
                    ToastUtil.show(SupperApplication.getAppContext(), "开始下载");
                    if (builder != null) {
                        AdDownloadNotifications.getInstance().getNotificationManager().notify(notificationId, builder.build());
                    }
                }
            });

        }

        @Override
        public void onStatusChanged(String taskId, DownloadTask task, DownloadStatus newStatus, DownloadStatus oldStatus) {
            Logger.e(TAG, "onStatusChanged()");
        }

        /**
         * The remaining overrides return fixed values: the download task type, the ids gathered in
         * onCreated, type 1, and never disabled.
         */
        @Override
        public download.TaskType getTaskType() {
            return download.TaskType.download;
        }

        @Override
        public List<String> getTaskIdList() {
            return taskIdList;
        }

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public boolean isDisabled() {
            return false;
        }
    }


}
