/*
 * Requests one TT native express banner, renders it and places the rendered view into the
 * container given at construction. load, reload and getAdvertEntity (when the queue is empty) all
 * call startRequest, which builds an AdSlot from the screen width in dp and a 60 dp height and
 * registers this object as the listener. onNativeExpressAdLoad destroys the previous ad, queues a
 * NativeAdResponse, maps its image URL to the SDK ad, binds listeners and calls render;
 * onRenderSuccess then swaps the container content and reports a presentation. Load and render
 * failures both go to handOnError, which reports them and may retry with the next id in adIdLst
 * after mCurrentReqId.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.yq.adt.ADStyle;
import com.yq.adt.Adv_Type;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.impl.config.TTUtil;
import com.yq.adt.impl.utils.TToast;
import com.yq.adt.util.SizeUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class BannerForTTReadingMode extends ADBaseImplByTT<TTNativeExpressAd> implements TTAdNative.NativeExpressAdListener {
    /**
     * Ad from the latest load; destroyed when a newer one arrives and in destroy().
     */
    private volatile TTNativeExpressAd mLastAd;
    /**
     * Held weakly so this object does not keep the Activity alive; bindDislike skips setup once it
     * is gone, destroyed or finishing.
     */
    WeakReference<Activity> myWeakActivity;
    /**
     * Requested width in dp, set once in the constructor.
     */
    private int request_width;
    /**
     * Requested height in dp, used for both the express view size and the image size.
     */
    private final int request_height = 60;
    /**
     * Serialises startRequest so the id update, counter and SDK call of one request do not
     * interleave with another's.
     */
    private final Object ad_obj_lock = new Object();
    /**
     * Counts requests; the value only appears in the log line.
     */
    private final AtomicLong LOAD_INDEX = new AtomicLong(0);
    private final boolean IS_ENABLE_INTER_TIME = false;
    private final ViewGroup mBannerContainer;
    /**
     * Code id of the most recent request; onError and onRenderFail pass it to handOnError, which
     * picks the next fallback id after it.
     */
    private volatile String mCurrentReqId;

    protected int getImgWidth() {
        return request_width;
    }

    protected int getImgHeight() {
        return request_height;
    }
    /**
     * 定时器执行时间间隔
     */
    protected int getIntervalTime(){
        // 30000 ms, passed to setSlideIntervalTime on each loaded ad.
        return 30000;
    }

    protected String getTAG(){
        return BannerForTTReadingMode.class.getSimpleName();
    }

    public BannerForTTReadingMode(Activity act, String appId, String adId, ViewGroup bannerContainer) {
        super(act,appId,adId);
        this.mBannerContainer = bannerContainer;
        myWeakActivity = new WeakReference<>(act);
        try{
            // Screen width in pixels converted by SizeUtil.px2dip; any exception while measuring
            // leaves a width of 360.
            int screenWidth = SizeUtil.px2dip(act, SizeUtil.getScreenSize(act).getWidth());
            request_width = screenWidth;
        } catch (Exception e) {
            e.printStackTrace();
            request_width = 360;
        }
    }

    @Override
    public void load() {
       // load and reload both start from the primary adId, not from the last fallback id.
       startRequest("load()");
    }

    @Override
    public void reload() {
        startRequest("reload()");
    }

    @Override
    public NativeAdResponse getAdvertEntity(String from, Map<String,String> map) {
        synchronized (mQueue){
            // With an empty queue the call returns null and starts a request, so an ad can only
            // come from a later call.
            if(mQueue.size() <= 0){
                Log.e(getTAG(), "getAdvertEntity(" +from+")"+ ",mQueue.size() == 0,将要重新加载");
                startRequest("getAdvertEntity("+from+")");
                return null;
            }else {
                // poll removes the head, so each queued response is handed out once.
                NativeAdResponse resp = mQueue.poll();
                int size = mQueue.size();
                if(resp != null){
                    Log.e(getTAG(), "getAdvertEntity(" +from+")"+ ",剩于广告条数="+size+",resp.title="+resp.getTitle());
                }else {
                    Log.e(getTAG(), "getAdvertEntity(" +from+")"+ ",剩于广告条数="+size+",resp is null");
                }
                return resp;
            }
        }
    }

    @Override
    public View getAdvertEntityView(View convertView,Object object) {
        // Both arguments are ignored and a new layout is inflated each time; the banner itself
        // reaches the screen through mBannerContainer in onRenderSuccess.
        return LayoutInflater.from(getAct()).inflate(R.layout.layout_adv_for_tt_banner, null);
    }

    /**
     * Empty because the rendered view is added to the container by the render callback.
     */
    @Override
    public void show(View convertView,Object object) {

    }
    private void handOnError(int code,String msg,String currentId){
        FailModel failModel = FailModel.toStr(code,msg,currentId, Adv_Type.tt);
        Log.e(getTAG(), "onError(1),err_msg=" + failModel.toFullMsg());
        adCallback.onAdFailed(failModel);

        // The failure is always reported first; a retry happens only if needRetry accepts this
        // code and message and adIdLst has an id after currentId, so a null next id ends the
        // chain.
        if (needRetry(Adv_Type.tt,code,msg)){
            String next_id = getNextId(adIdLst,currentId);
            Log.e(getTAG(), "onError(2),next_id=" + next_id);
            if(next_id != null){
                startRequest("onError()", next_id);
            }
        }
    }

    private void startRequest(String msg){
        // Starts at the primary adId each time, which restarts any fallback chain.
        startRequest(msg, adId);
    }

    private void startRequest(String msg, String codeId){
        synchronized (ad_obj_lock){
        // Set before the SDK call so callbacks for this request read the id it used.
        mCurrentReqId = codeId;
        LOAD_INDEX.incrementAndGet();
        Log.e(getTAG(), "=========="+"startRequest(),index=" + LOAD_INDEX.get() +",from="+msg+",mainId=" + adId+",width="+request_width+",height=" +request_height);
            // Each request sets the app id again and creates a new TTAdNative from the weakly held
            // Activity.
            TTAdManager ttAdManager = TTUtil.get().getAdManager();
            ttAdManager.setAppId(appId);
            TTAdNative mTTAdNative = ttAdManager.createAdNative(getWeakActivity());
            // Express and image sizes use the same dp pair, for example 360 by 60 when the width
            // fell back, and only one ad is requested.
            AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(getImgWidth(), getImgHeight())
                .setImageAcceptedSize(getImgWidth(),getImgHeight())
                .setAdCount(1)
                .build();

            // The SDK answers through onNativeExpressAdLoad or onError on this object.
            mTTAdNative.loadBannerExpressAd(adSlot,this);
        }

    }

    @Override
    public void onError(int code, String msg) {
        // Prefixes the SDK message and attributes the failure to the latest requested id.
        handOnError(code, "加载失败:" + msg, mCurrentReqId);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        // An empty result is only logged: no failure callback and no retry.
        if (ads == null || ads.isEmpty()) {
            Log.e(getTAG(), "onFeedAdLoad(),ads is empty,adId=" + adId);
            return;
        }
        Log.e(getTAG(), "onFeedAdLoad(),ads.size()="+ads.size()+",adId=" + adId);
        // Only the first ad is used, matching the count of one in the AdSlot.
        TTNativeExpressAd ad = ads.get(0);
        if (ad == null){
            return;
        }
        if (mLastAd != null){
            // The previous ad is destroyed before the new one replaces it; an exception here is
            // printed and does not stop the new ad from being processed.
            try {
                mLastAd.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Id built from the tag and the ad's hash code, of the form BannerForTTReadingMode_
        // followed by that number.
        String ran_id = getTAG() + "_" + ad.hashCode();
        NativeAdResponse nativeResponse = new NativeAdResponse(ran_id,adId,Adv_Type.tt);
        //获取广告类型
        int interactionType = ad.getInteractionType();
        // Interaction type 4 maps to advert type 1 and anything else to 0; onAdClicked and the
        // download-listener check use the same value 4.
        nativeResponse.setAdvType(interactionType == 4?1:0);
        // Image mode 16 selects the vertical reader style; any other mode gives horizontal.
        nativeResponse.setAdvStyle(ad.getImageMode() == 16? ADStyle.READER_PAGE_VERTICAL : ADStyle.READER_PAGE_HORIZONTAL);
        try{
            Bundle extra = getExtra();
            // When extras exist the ranId is replaced by a log string; a missing entity_hash_code
            // key puts the text null at its start.
            if(extra !=null){
                String log_msg = extra.getString("entity_hash_code","null") + ",adId=" +adId +",adType=tt";
                nativeResponse.setRanId(log_msg);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Queued before rendering, so getAdvertEntity can hand out this response even if rendering
        // later fails.
        mQueue.add(nativeResponse);
        mNativeResponses.put(nativeResponse.getImageUrl(),ad);
        ad.setSlideIntervalTime(getIntervalTime());
        //设置监听
        bindAdListener(ad);

        //调用render开始渲染广告
        ad.render();
        // render was just called and answers through onRenderSuccess or onRenderFail bound above;
        // recording the ad here lets the next load destroy it.
        mLastAd = ad;
    }

    /**
     * 绑定广告事件监听，和穿山甲dislike相关设置
     * @param ad ad
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        //设置广告事件监听
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            // 1: onRenderSuccess 已上报展示，2: 随后的 onAdShow 已被跳过
            final AtomicInteger ab_st = new AtomicInteger(0);
           final AtomicLong mLastCallTime = new AtomicLong(0);
            @Override
            public void onAdClicked(View view, int type) {
                Log.e(getTAG(), "onAdClicked()," + "adId=" + adId+",type="+type);
                // Click type 4 is reported as action 1, other types as 0.
                int action = type == 4 ? 1:0;
                adCallback.onAdClick(ClickModel.getInstance(0,action,adId,Adv_Type.tt));
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.e(getTAG(), "onAdShow(),展示成功" + ",adId=" + adId+",type="+type);
                // Right after onRenderSuccess has reported a presentation, the first onAdShow is
                // swallowed; once the state is 2, every later onAdShow reports again until the
                // next successful render sets it back to 1.
                if(ab_st.get() == 1){
                    ab_st.set(2);
                    return;
                }
                long time = System.currentTimeMillis();
                adCallback.onAdPresent(PresentModel.getInstance(adId,Adv_Type.tt));
                mLastCallTime.set(time);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e(getTAG(), "onRenderFail(),渲染失败" + ",adId=" + adId+",code="+code+",msg="+msg);
                // Render failures use the same report-and-retry path as load failures.
                handOnError(code,"渲染失败:"+msg,mCurrentReqId);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e(getTAG(), "onRenderSuccess(),渲染成功" + ",adId=" + adId+",width="+width+",height="+height);
                //返回view的宽高 单位 dp
                mBannerContainer.removeAllViews();
                // The container was cleared just before, so it holds a single banner, and the new
                // view is stretched to fill it.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mBannerContainer.addView(view,params);
                adCallback.onAdPresent(PresentModel.getInstance(adId,Adv_Type.tt));
                // Set after reporting so the onAdShow that follows is not counted a second time.
                ab_st.set(1);
            }
        });
        //dislike设置
        bindDislike(ad, true);
        // 仅下载类广告设置下载监听
        if (ad.getInteractionType() != 4) {
            return;
        }
        //可选，下载监听设置
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                Log.e(getTAG(), "onIdle(),【点击开始下载】" + ",adId=" + adId);
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                Log.e(getTAG(), "onDownloadActive(),【下载中，点击暂停】" + ",adId=" + adId);
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.e(getTAG(), "onDownloadPaused(),【下载暂停，点击继续】" + ",adId=" + adId);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.e(getTAG(), "onDownloadFailed(),【下载失败，点击重新下载】" + ",adId=" + adId+",fileName="+fileName+",appName="+appName);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.e(getTAG(), "onInstalled(),【安装完成，点击图片打开】" + ",adId=" + adId+",fileName="+fileName+",appName="+appName);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.e(getTAG(), "onDownloadFinished(),【点击安装】" + ",adId=" + adId);
            }
        });
    }

    /**
     * 设置广告的不喜欢
     * @param ad ad
     * @param customStyle 是否自定义样式
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle){
        Activity actx = myWeakActivity.get();
        // No dislike handling is bound while the Activity is missing, destroyed or finishing.
        if (actx == null || actx.isDestroyed()|| actx.isFinishing()){
            return;
        }
        if (customStyle) {//使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            // Without filter words no dialog is attached, so the ad gets no dislike option.
            if (words == null || words.isEmpty()) {
                return;
            }
            DislikeDialog dislikeDialog = new DislikeDialog(actx, words);
            dislikeDialog.setOnDislikeItemClick(word -> handOnDisLike(word.getName()));

            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        ad.setDislikeCallback(actx, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                handOnDisLike(value);
            }
            @Override
            public void onCancel() {
                TToast.show(getAct(), "点击取消 ");
            }
        });
    }

    private void handOnDisLike(String value){
        // The banner is removed before the dislike, with the chosen reason, is reported.
        if (mBannerContainer != null) {
            mBannerContainer.removeAllViews();
        }
        adCallback.onDisLike(PresentModel.getInstance(adId,Adv_Type.tt).put("dis_like_reason",value));
    }

    @Override
    public void destroy() {
        super.destroy();
        // Base cleanup runs first; the last ad is then destroyed, with any exception printed and
        // ignored.
        if (mLastAd != null){
            try {
                mLastAd.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
