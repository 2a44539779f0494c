/*
 * Serves reader-page native ads fetched from an HTTP ad API, and handles what happens when one is
 * clicked. startRequest runs a LoadApiAdTask whose success handler prefetches the image, queues a
 * NativeAdResponse in mQueue, and keeps the raw ApiAdResponse in mNativeResponses keyed by image
 * URL. getAdvertEntity hands out queued ads one at a time and starts a new request when the queue
 * is empty; getAdvertEntityView inflates a layout and records touch coordinates; show fills the
 * views and remembers the ad for showTj impression reporting. A click reports tracking URLs with
 * touch macros filled in, then opens a deep link or a web page, or downloads and installs an APK
 * while TmpDownloadWatcher drives a progress notification and reports download, install and
 * activation URLs.
 */
package com.pelverix.adt;

import ag.ApiAd;
import ag.ApiAdApp;
import ag.ApiAdClickMacros;
import ag.ApiAdResponse;

import android.app.Activity;
import android.app.Notification;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.yq.adt.ShowModel;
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
 * The image URL is the link between a queued NativeAdResponse and its ApiAdResponse, so two ads
 * with the same image URL share one map entry and the later one overwrites the earlier.
 */
public class ReaderPageForAPIMagic extends ADBaseImpl
{
    public static final String TAG = ReaderPageForAPIMagic.class.getSimpleName();
    
    protected String getTAG()
    {
        return TAG;
    }

    /**
     * Builds the log tag from getTAG() plus an orientation label: apiPosition 1 picks the vertical
     * label, any other value, including the default -1, the horizontal label.
     */
    private String getCustomTAG()
    {
        String h_v="横屏";
        if(apiPosition==1){
            h_v="竖屏";
        }
        return getTAG()+"_"+h_v;
    }

    /**
     * Orientation selector passed to LoadApiAdTask and read at request, show and tag time; 1 means
     * vertical style and layout, anything else horizontal, so it must be set before load() to
     * affect the first request.
     */
    private int apiPosition=-1;

    /**
     * The activity is held only weakly, so later navigation through wrAct.get() relies on it still
     * being alive; a null activity returns early, but all fields are already assigned by then.
     */
    ReaderPageForAPIMagic(Activity wrAct,String appId,String adId)
    {
        this.appId=appId;
        this.adId=adId;
        this.wrAct=new WeakReference<>(wrAct);

        if(wrAct==null){
            return;
        }

        if(ADUtil.textEmpty(appId)){

        }

    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public ReaderPageForAPIMagic setApiPosition(int apiPosition){
        this.apiPosition=apiPosition;
        return this;
    }

    /**
     * Last ACTION_DOWN and ACTION_UP coordinates relative to the touched ad view; -999 remains
     * until a touch is seen and is then sent unchanged into the click macros. The fields are
     * shared by every view this instance inflates, so they hold the most recent touch on any of
     * them.
     */
    private final AtomicInteger click_down_x=new AtomicInteger(-999);
    private final AtomicInteger click_down_y=new AtomicInteger(-999);
    private final AtomicInteger click_up_x=new AtomicInteger(-999);
    private final AtomicInteger click_up_y=new AtomicInteger(-999);

    private final WeakReference<Activity> wrAct;
    protected final String appId;
    protected final String adId;
    /**
     * Insertion-ordered so removeFirstKey can drop the oldest entry; keyed by image URL.
     */
    protected final Map<String, ApiAdResponse> mNativeResponses =
            new LinkedHashMap<String, ApiAdResponse>();
    /**
     * Ads ready to be handed out; each successful getAdvertEntity call removes exactly one.
     */
    protected final Queue<NativeAdResponse> mQueue =
            new LinkedBlockingQueue<NativeAdResponse>();

    /**
     * With an empty queue this starts a new request and returns null for the current call, so an
     * ad is available only on a later call after the asynchronous load has filled the queue.
     * Holding the mQueue lock keeps the size check and the poll together for concurrent callers of
     * this method.
     */
    @Override
    public final NativeAdResponse getAdvertEntity(String currPageContent, Map<String, String> paramsMap) {
        synchronized (mQueue) {
            if(mQueue.size()<=0){
                String from_step="getAdvertEntity("+currPageContent+")";
                Log.e(getCustomTAG(),from_step+",mQueue.size() == 0,将要重新加载");
                startRequest(from_step);
                return null;
            }
            NativeAdResponse resp=mQueue.poll();
            int queueSize=mQueue.size();
            if(resp!=null){
                Log.e(getCustomTAG(),"getAdvertEntity("+currPageContent+")"+",剩于广告条数="+queueSize+",resp.title="+resp.getTitle());
            }else{
                Log.e(getCustomTAG(),"getAdvertEntity("+currPageContent+")"+",剩于广告条数="+queueSize+",resp is null");
            }
            return resp;
        }
    }

    /**
     * Returns null for anything that is not a NativeAdResponse. The vertical layout is chosen only
     * for READER_PAGE_VERTICAL, which startRequest sets when apiPosition is 1; every other style
     * gets the horizontal layout.
     */
    @Override
    public View getAdvertEntityView(View defaultView, final Object obj) {
        if(!(obj instanceof NativeAdResponse)){
            return null;
        }
        final NativeAdResponse nar= (NativeAdResponse)obj;
        int img_mode=nar.getAdvStyle();
        View adContent;
        if(img_mode== ADStyle.READER_PAGE_VERTICAL){
            adContent= LayoutInflater.from(defaultView.getContext()).inflate(R.layout.layout_adv_for_bd_pge_ver,null);
        }else{
            adContent= LayoutInflater.from(defaultView.getContext()).inflate(R.layout.layout_adv_for_bd_pge,null);
        }

        String from_step="getAdvertEntityView(),img_mode=" + img_mode;
        Log.e(getCustomTAG(),from_step);

        adContent.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                click(view,nar);
            }
        });
        adContent.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    click_down_x.set((int) event.getX());
                    click_down_y.set((int) event.getY());
                }else if (MotionEvent.ACTION_UP == event.getAction())
                {
                    click_up_x.set((int) event.getX());
                    click_up_y.set((int) event.getY());
                }
                // Returning false leaves the touch unconsumed, so the view's normal handling still
                // delivers onClick after ACTION_UP.
                return false;
            }
        });
        return adContent;
    }

    /**
     * The adCallback click event fires first; tracking and navigation run only if the raw response
     * is still in mNativeResponses, which removeFirstKey may already have evicted. Exceptions from
     * handOnClick are printed and swallowed so a bad ad does not crash the view.
     */
    @Override
    public void click(View view, Object obj) {
        Log.e(getCustomTAG(),"click()");
        if(obj instanceof NativeAdResponse){
            NativeAdResponse responseAdJson= (NativeAdResponse)obj;
            ApiAdResponse adResult=mNativeResponses.get(responseAdJson.getImageUrl());
            // Index 0 and the 0/1 type assigned in startRequest go into the click model.
            ClickModel model=ClickModel.getInstance(0,responseAdJson.getAdvType(),adId, Adv_Type.api_magic_mobile).setData(responseAdJson);
            adCallback.onAdClick(model);
            if(adResult!=null){
                try {
                    handOnClick(adResult);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void load() {
        String from_step="load()";
        startRequest(from_step);
    }

    @Override
    public void reload() {
        String from_step="reload()";
        startRequest(from_step);
    }

    /**
     * Last response passed to show(); showTj reports impressions for whichever ad show() bound
     * most recently, and does nothing before the first show.
     */
    private ApiAdResponse show_ad;

    /***
     * 展示上报
     */
    @Override
    public void showTj(ShowModel args)
    {
        boolean tj_upload=false;
        if(show_ad!=null)
        {
            handOnShow(show_ad);
            tj_upload=true;
        }
        String from_step="showTj(),tj_upload="+tj_upload;
        Log.e(getCustomTAG(),from_step);
    }

    /**
     * Binds an ad to a view tree expected to contain the image, title and icon views; the raw
     * response is looked up by image URL, and the method returns without touching the views if it
     * is gone. The title is taken from the raw ApiAd, not from the NativeAdResponse.
     */
    @Override
    public void show(View defaultView, Object obj) {
        String from_step="show(),begin,obj="+obj;
        Log.e(getCustomTAG(),from_step);

        if(obj instanceof NativeAdResponse) {
            NativeAdResponse response=(NativeAdResponse)obj;
            ApiAdResponse bdResp=mNativeResponses.get(response.getImageUrl());
            if(bdResp==null){
                Log.e(getCustomTAG(),"show(),response is null");
                return;
            }
            show_ad=bdResp;
            ImageView adv_for_tt_image_view=(ImageView)defaultView.findViewById(R.id.layout_adv_for_tt_image_view);

            //1.显示广告图片

            String img_url=response.getImageUrl();
            if(img_url!=null&&img_url.trim().length()>0){
                PicassoUtil.show(adv_for_tt_image_view,img_url);
            }

            //2.设置按钮文本
            updateBtnText(defaultView,response);
            //3.显示标题
            TextView tt_tv=(TextView)defaultView.findViewById(R.id.layout_adv_for_tt_tv);
            tt_tv.setText(bdResp.getAd().getTitle());

            //4.处理ICON图标
            ImageView adv_for_tt_icon_iv=(ImageView)defaultView.findViewById(R.id.layout_adv_for_tt_icon_iv);
            String icon=response.getIcon();
            // A null or blank icon URL hides the icon view instead of loading an image.
            if(icon!=null&&icon.trim().length()>0){
                adv_for_tt_icon_iv.setVisibility(View.VISIBLE);
                PicassoUtil.show(adv_for_tt_icon_iv,icon);
            }else{
                adv_for_tt_icon_iv.setVisibility(View.GONE);
            }

            //5.隐藏右下角布局
            View tmp_right_bottom_layout=defaultView.findViewById(R.id.tmp_right_bottom_layout);
            if(tmp_right_bottom_layout!=null){
                tmp_right_bottom_layout.setVisibility(View.GONE);
            }

            // Eviction runs after this ad's lookup, so the ad being shown is already bound; each
            // show removes at most one entry and only while the map holds more than 20.
            removeFirstKey();

            boolean isVer=apiPosition==1;
            String sizeName=isVer?"竖屏":"横屏";

            from_step="show(),end,尺寸="+sizeName+",title="+bdResp.getAd().getTitle()+",imgUrl="+img_url+",iconUrl="+icon;
            Log.e(getCustomTAG(),from_step);

            // Vertical ads additionally hide the bottom layout.
            if(isVer){
                //隐藏底部布局
                View adv_for_tt_bottom_layout=defaultView.findViewById(R.id.layout_adv_for_tt_bottom_layout);
                if(adv_for_tt_bottom_layout!=null){
                    adv_for_tt_bottom_layout.setVisibility(View.GONE);
                }
            }

        }
    }


    /**
     * Frees every cached response, then drains the queue calling destroy on each queued ad, then
     * delegates to the base class.
     */
    @Override
    public void destroy() {
        for (ApiAdResponse nativeResponse : mNativeResponses
                .values()) {
            freeNativeResponse(nativeResponse);
        }
        mNativeResponses.clear();

        while (true)
        {
            NativeAdResponse nativeAd = mQueue.poll();
            if (null == nativeAd)
            {
                break;
            }
            nativeAd.destroy();
        }
        // The trailing clear removes anything added after the polling loop ended.
        mQueue.clear();

        super.destroy();
    }

    /**
     * Each call fires one asynchronous LoadApiAdTask, and nothing here tracks a pending request,
     * so repeated empty-queue calls each start one. Success adds exactly one ad and reports
     * onAdPresent; a null result, a null ad or an exception reports onAdFailed with code -1.
     * setLastLoadTime records when the request started, not when it finished.
     */
    private void startRequest(final String from_step){
        new LoadApiAdTask(appId,apiPosition)
        {
            @Override
            protected void onSuccess(ApiAdResponse result)
            {
                super.onSuccess(result);
                if(result==null){
                    Log.e(getCustomTAG(),"onSuccess(),result is null");
                    adCallback.onAdFailed(FailModel.toStr(-1,"result is null",adId,Adv_Type.api_magic_mobile));
                    return;
                }
                ApiAd ad=result.getAd();
                if(ad==null){
                    Log.e(getCustomTAG(),"onSuccess(),result.getAds() is null");
                    adCallback.onAdFailed(FailModel.toStr(-1,"result.getAds() is null",adId,Adv_Type.api_magic_mobile));
                    return;
                }
                Log.e(getCustomTAG(),"onSuccess(),result.getCode()="+result.getCode());
                String imgUrl=ad.getImg_url();
                // Warms Picasso's cache for the image so show() can display it from the cache.
                PicassoUtil.get().load(imgUrl).fetch();
                NativeAdResponse nar=new NativeAdResponse(imgUrl,adId, Adv_Type.api_magic_mobile);
                nar.setTitle(ad.getTitle());
                nar.setDesc(ad.getDesc());
                // Ad type "1" becomes 1, and any other value, including null, becomes 0;
                // handOnClick uses the same "1" to choose the APK download path.
                nar.setAdvType("1".equals(ad.getAdtype())?1:0);

                int adheight=0,adwidth=0;

                // If getAdheight throws, both sizes stay 0; if getAdwidth throws, only the width
                // stays 0. The values are used only in the log below.
                try
                {
                    adheight=ad.getAdheight();
                    adwidth=ad.getAdwidth();
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The style chosen here is what getAdvertEntityView later reads to pick the
                // layout.
                int img_mode= apiPosition==1?ADStyle.READER_PAGE_VERTICAL:ADStyle.READER_PAGE_HORIZONTAL;
                nar.setAdvStyle(img_mode);
                Log.e(getCustomTAG(),"onSuccess(),缓存imgUrl="+imgUrl+",width="+adwidth+",height="+adheight+",apiPosition="+apiPosition);

                // The map entry is written before the queue add, so by the time the ad can be
                // polled its raw response is already in the map.
                mNativeResponses.put(imgUrl, result);
                mQueue.add(nar);
                adCallback.onAdPresent(PresentModel.getInstance(adId, Adv_Type.api_magic_mobile).setData(result));
            }

            @Override
            protected void onException(Exception e)
            {
                super.onException(e);
                // getMessage() may be null; it is passed on unchanged as the failure text.
                String err_msg=e.getMessage();
                Log.e(getCustomTAG(),"onException(),err_msg="+err_msg);
                adCallback.onAdFailed(FailModel.toStr(-1,err_msg,adId, Adv_Type.api_magic_mobile));
            }
        }.execute();
        Log.e(getCustomTAG(),"startRequest(),from="+from_step+",appId="+appId+",adId="+adId);
        setLastLoadTime();
    }

    @Override
    public final Adv_Type getAdvType() {
        return Adv_Type.api_magic_mobile;
    }

    private void freeNativeResponse(ApiAdResponse responseAdJson) {
    }

    /**
     * Drops the single oldest entry, first in insertion order, once the map holds more than 20.
     * For example, with 21 entries the first one put is removed, leaving 20; with 20 or fewer
     * nothing happens.
     */
    protected final void removeFirstKey() {
        if (mNativeResponses.size()
                <= 20) {
            return;
        }

        Set<String> keys = mNativeResponses
                .keySet();
        List<String> list = new ArrayList<>(keys);

        String firstKey = list.get(0);
        ApiAdResponse removedItem = mNativeResponses
                .get(firstKey);
        freeNativeResponse(removedItem);
        mNativeResponses.remove(firstKey);
    }


    /**
     * Sends the impression URLs from getImp as a view-kind tracking task, returning silently when
     * the response, the ad or the URL array is null or empty.
     */
    private void handOnShow(ApiAdResponse resp){
        if(resp==null){
            return;
        }
        ApiAd ad=resp.getAd();
        if(ad==null){
            return;
        }
        String[] arr=ad.getImp();
        if(arr==null||arr.length==0){
            return;
        }
        new ReportAdTrackingTask(arr,getAdvType(), aj.AdTrackingKind.view,"显示")
        {
        }.execute();
    }

    /**
     * Time of the last accepted click, shared by all ads of this instance.
     */
    private final AtomicLong click_time_by_last=new AtomicLong(0);
    /**
     * 1 while a download started by handDownloadApk is running, 0 otherwise; new downloads are
     * ignored while it is 1, and TmpDownloadWatcher resets it on success, error or cancel.
     */
    private final AtomicInteger at_hand_status=new AtomicInteger(0);

    /**
     * Order is throttle, choose the target URL, report click tracking, then navigate. When a deep
     * link is present it replaces the landing page URL for both the empty check and the later
     * branches. If there are no click-tracking URLs, the whole click is abandoned, navigation
     * included.
     */
    private void handOnClick(ApiAdResponse resp){
        if(resp==null){
            Log.e(getCustomTAG(),"handOnClick(),resp is null");
            return;
        }
        ApiAd ad=resp.getAd();
        if(ad==null){
            Log.e(getCustomTAG(),"handOnClick(),ads is null");
            return;
        }
        long click_time=System.currentTimeMillis();
        long last_click_time=click_time_by_last.get();
        // Example: a click at t=5000 after one accepted at t=4500 differs by 500 ms and is dropped
        // without updating the timestamp, so the one-second window counts from the last accepted
        // click.
        if(click_time-last_click_time<1000L){
            return;
        }
        click_time_by_last.set(click_time);
        String title=ad.getTitle();
        String deep_link=ad.getDeep_link();
        String lpg=ad.getLpg();
        boolean is_deepLink=StringUtil.isNotEmpty(deep_link);
        if(is_deepLink){
            lpg=deep_link;
        }
        if(StringUtil.isEmpty(lpg)){
            Log.e(getCustomTAG(),"handOnClick(),url is null");
            return;
        }
        String[] arr=ad.getClick();
        if(arr==null||arr.length==0){
            Log.e(getCustomTAG(),"handOnClick(),arr is null");
            return;
        }

        Log.e(getCustomTAG(),"handOnClick(),url="+lpg);

        String x0=String.valueOf(click_down_x.get());
        String y0=String.valueOf(click_down_y.get());
        String x1=String.valueOf(click_up_x.get());
        String y1=String.valueOf(click_up_y.get());

        // Maps each macro placeholder supplied by the response to its value; without
        // ApiAdClickMacros the map stays empty.
        Map<String, String> replaceMap=new HashMap<>();
        ApiAdClickMacros replace=resp.getReplace();

        if(replace!=null){
            // The timestamp is taken at report time, separately from click_time; if two getters
            // return the same placeholder, the later put wins.
            replaceMap.put(replace.getTs(),String.valueOf(System.currentTimeMillis()));
            replaceMap.put(replace.getClkDownX(),x0);
            replaceMap.put(replace.getClkDownY(),y0);
            replaceMap.put(replace.getClkUpX(),x1);
            replaceMap.put(replace.getClkUpY(),y1);
        }

        ReportAdTrackingTask task=new ReportAdTrackingTask(arr,getAdvType(), aj.AdTrackingKind.click,"点击")
        {
        };
        task.setReplaceMap(replaceMap);

        task.execute();

        // Deep-link ads stop here, so they never reach the download or web branch, even with type
        // 1.
        if(is_deepLink){
            handDeepLink(ad,deep_link);
            return;
        }

        String def_adtype="1";
        // The type is normalized by StringUtil.replaceTrim_R_N and trimmed before the
        // case-insensitive comparison with "1".
        String adtype=StringUtil.replaceTrim_R_N(ad.getAdtype()).trim();
        if(def_adtype.equalsIgnoreCase(adtype)){
            ApiAdApp apkInfo=resp.getAdext();
            handDownloadApk(apkInfo,lpg);
        }else{
            // Any other type opens the landing page in WebViewActivity, started from the weakly
            // held activity.
            wrAct.get().startActivity(WebViewActivity.createIntent(wrAct.get(),title,lpg,false));
        }

    }

    /**
     * Opens the deep link through IntentUtil with the application context. On success it reports
     * the dp_succ URLs; on failure it reports the dp_failure URLs and, if the ad supplies a
     * fallback URL, opens that in WebViewActivity.
     */
    private void handDeepLink(ApiAd adJson,String deepLinkUrl){
        if (StringUtil.isEmpty(deepLinkUrl)){
            Log.e(TAG,"handDeepLink(),deepLinkUrl is null");
            return;
        }

        Uri uri = Uri.parse(deepLinkUrl);
        // The scheme is parsed only for the log line.
        String schema = uri.getScheme();

        boolean isJump= IntentUtil.openAppByDeepLinkURL(SupperApplication.getAppContext(),deepLinkUrl);
        Logger.e(TAG,"handDeepLink(),schema="+schema+",jump_suc="+isJump);
        if(isJump){
            String[] tmp_arr=adJson.getDp_succ();
            if(tmp_arr!=null&&tmp_arr.length>0){
                startUpload(Arrays.asList(tmp_arr),"Deep_Link唤醒成功");
            }else{
                Logger.e(TAG,"handDeepLink(),ad.getDp_succ() is empty");
            }
        }else{
            String[] tmp_arr=adJson.getDp_failure();
            if(tmp_arr!=null&&tmp_arr.length>0){
                startUpload(Arrays.asList(tmp_arr),"Deep_Link唤醒失败");
            }else{
                Logger.e(TAG,"handDeepLink(),ad.getDp_failure() is empty");
            }
            deepLinkUrl=adJson.getDeepLinkFailUrl();
            if(StringUtil.isNotEmpty(deepLinkUrl)){
                wrAct.get().startActivity(WebViewActivity.createIntent(wrAct.get(),"deepLink",deepLinkUrl,false));
            }

        }
    }


    /**
     * At most one download at a time per instance, guarded by at_hand_status. The URL must parse
     * and have a non-empty path, otherwise nothing is reported or downloaded. The file name is the
     * download directory plus the MD5 of the full URL plus ".apk", so the same URL always maps to
     * the same file.
     */
    private void handDownloadApk(ApiAdApp apkInfo,String downloadUrl){
        if(at_hand_status.get()==1){
            return;
        }

        URL url=null;
        try
        {
            url=new URL(downloadUrl);
        } catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        if(url==null){
            Log.e(getCustomTAG(),"handDownloadApk(),url="+null);
            return;
        }
        String url_path=url.getPath();
        url_path= StringUtil.toLowerCase(url_path);
        if(StringUtil.isEmpty(url_path)){
            Log.e(getCustomTAG(),"handDownloadApk(),path is empty");
            return;
        }

        String fileName= PathUtil.getDownloadDir()+Md5Util.toMd5(downloadUrl)+".apk";
        List<String> down_start_url=apkInfo.getDown_start();
        Log.e(getCustomTAG(),"handDownloadApk(),savePath="+fileName+",downloadUrl="+downloadUrl);
        // Download-start URLs are reported before the task is created, so they go out even if
        // creating the task then fails.
        startUpload(down_start_url,"开始下载");

        // The flag is set before createTask so a second click in the meantime is ignored.
        at_hand_status.set(1);

        TmpDownloadWatcher watcher=new TmpDownloadWatcher(at_hand_status,fileName,apkInfo);
        DownloadService.createTask(SupperApplication.getDefaultMessageSender(),watcher, downloadUrl, fileName);

    }

    /**
     * Reports a list of tracking URLs as a click-kind task labelled with msg, ignoring null or
     * empty lists; it is static so the static TmpDownloadWatcher can call it.
     */
    private static void startUpload(List<String> urls,String msg){
        if(urls==null){
            return;
        }
        if(urls.size()==0){
            return;
        }
        Logger.e(TAG,"startUpload(),from="+msg);
        String[] arr=new String[urls.size()];
        arr=urls.toArray(arr);
        new ReportAdTrackingTask(arr,Adv_Type.api_magic_mobile, aj.AdTrackingKind.click,msg)
        {
        }.execute();
    }

    /**
     * 安装成功后上报安装及激活，并打开应用
     */
    private static class StatRunnable implements Runnable{

        public StatRunnable(List<String> installLst, List<String> activeLst, String pkgName) {
            this.installLst = installLst;
            this.activeLst = activeLst;
            this.pkgName = pkgName;
        }

        List<String> installLst;
        final List<String> activeLst;
        final String pkgName;
        @Override
        public void run(){
            try
            {
                String from_step="安装成功";
                Logger.e(ReaderPageForAPIMagic.class.getSimpleName(),"startUpload(),"+from_step+",pkgName="+pkgName);
                if(installLst!=null){
                    String[] arr=new String[installLst.size()];
                    arr=installLst.toArray(arr);
                    new ReportAdTrackingTask(arr,Adv_Type.api_magic_mobile, aj.AdTrackingKind.click,from_step)
                    {
                    }.execute();
                }

                // A null activation list counts as size 0, so no activation report is made.
                int activeSize=activeLst!=null?activeLst.size():0;

                if(activeSize>0){
                    from_step="激活成功";
                    String[] activePartArr=new String[activeSize];
                    activePartArr=activeLst.toArray(activePartArr);
                    new ReportAdTrackingTask(activePartArr,Adv_Type.api_magic_mobile, aj.AdTrackingKind.click,from_step)
                    {
                    }.execute();
                }

                // The app is opened even when neither list was reported.
                IntentUtil.openApp(SupperApplication.getAppContext(),pkgName);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Listens to one APK download: it posts notification updates to the task handler, resets the
     * shared at_hand_status on success, error and cancel, and starts installation on success.
     */
    private static class TmpDownloadWatcher implements DownloadListener2<String>
    {
        private final String savePath;
        final AtomicInteger at_hand_status;
        final List<String> down_start_url,down_suc_url,install_start_url,install_suc_url,active_suc_url;
        private final Notification.Builder builder;
        private final static AtomicInteger NOTIFICATION_ID_ATOMIC_INTEGER=new AtomicInteger(100);
        /**
         * Each watcher takes a distinct id from the static counter, the first getting 100 and the
         * next 101, so concurrent downloads update separate notifications.
         */
        private final int notificationId=NOTIFICATION_ID_ATOMIC_INTEGER.getAndIncrement();
        public TmpDownloadWatcher(AtomicInteger at_hand_status,String savePath,ApiAdApp apkInfo){
            this.at_hand_status=at_hand_status;
            this.savePath=savePath;
            this.down_start_url=apkInfo.getDown_start();
            this.down_suc_url=apkInfo.getDown_succ();
            this.install_start_url=apkInfo.getInstall_start();
            this.install_suc_url=apkInfo.getInstall_succ();
            this.active_suc_url=apkInfo.getActive();
            // One builder per download, reused for every progress update; it may be null, which
            // the posted tasks check.
            this.builder= AdDownloadNotifications.getInstance().createBuilder(apkInfo.getApp_name());
        }

        @Override
        public void onSuccess(String taskId, String result)
        {
            Logger.e(TAG,"onSuccess(),taskId="+taskId);
            at_hand_status.set(0);

            cancelNotificationHand();

            try
            {
                IntentUtil.ApkInfo apkObj= IntentUtil.parseApkFile(new File(savePath), SupperApplication.getAppContext());
                if(apkObj!=null){
                    String pkgName=apkObj.getPkgName();
                    Log.e(TAG,"onSuccess(),下载成功,savePath="+savePath+",pkgName="+pkgName);
                    // Success is reported only after the APK parses, so an unparsable file gets no
                    // download-success report.
                    startUpload(down_suc_url,"下载成功");

                    //安装apk
                    File downApk=new File(savePath);
                    if(downApk.exists()&&downApk.isFile()){
                        startUpload(install_start_url,"开始安装");

                        ApplicationStateReceiver.runOnInstall(pkgName,new StatRunnable(install_suc_url,active_suc_url,pkgName));
                        IntentUtil.installApk(downApk, SupperApplication.getAppContext());
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        /**
         * Posted to the task handler rather than run in the callback; it cancels this watcher's
         * own notification id.
         */
        private void cancelNotificationHand(){
            handler.AppHandler.getTaskHandler().post(new UITask(){
                @Override
                public void run()
                {
                    AdDownloadNotifications.getInstance().getNotificationManager().cancel(notificationId);
                }
            });
        }

        @Override
        public void onError(String taskId, Throwable throwable)
        {
            Logger.e(TAG,"onError()");
            // Resetting the flag lets the next click start a new download.
            at_hand_status.set(0);

            cancelNotificationHand();
        }

        @Override
        public void onProgressUpdate(String taskId, final ProgressInfo progress)
        {
            handler.AppHandler.getTaskHandler().post(new UITask(){
                @Override
                public void run()
                {
                    if(builder!=null){
                        builder.setProgress(100, progress.getScale(), false);
                        AdDownloadNotifications.getInstance().getNotificationManager().notify(notificationId, builder.build());
                    }
                }
            });

            Logger.e(TAG,"onProgressUpdate()"+progress.getScale());
        }

        @Override
        public void onCanceled(String taskId)
        {
            Logger.e(TAG,"onCanceled()");
            at_hand_status.set(0);

            cancelNotificationHand();
        }

        /**
         * Ids of the tasks created for this watcher, returned by getTaskIdList.
         */
        List<String> taskIdList=new ArrayList<>();
        @Override
        public void onCreated(DownloadTask task)
        {
            Logger.e(TAG,"onCreated()");
            if(task!=null){
                taskIdList.add(task.getId());
            }
            handler.AppHandler.getTaskHandler().post(new UITask(){
                @Override
                public void run()
                {
                    ToastUtil.show(SupperApplication.getAppContext(),"开始下载");
                    if(builder!=null){
                        AdDownloadNotifications.getInstance().getNotificationManager().notify(notificationId, builder.build());
                    }
                }
            });

        }

        @Override
        public void onStatusChanged(String taskId, DownloadTask task, DownloadStatus newStatus, DownloadStatus oldStatus)
        {
            Logger.e(TAG,"onStatusChanged()");
        }

        @Override
        public download.TaskType getTaskType()
        {
            return download.TaskType.download;
        }

        @Override
        public List<String> getTaskIdList()
        {
            return taskIdList;
        }

        @Override
        public int getType()
        {
            return 1;
        }

        @Override
        public boolean isDisabled()
        {
            return false;
        }
    }



}
