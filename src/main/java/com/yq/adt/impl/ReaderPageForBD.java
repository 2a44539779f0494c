/*
 * Loads native feed ads through the SkyDexFeed SDK, wraps each result as a NativeAdResponse, and
 * hands them out one by one for a reader page. startRequest builds a new SkyDexFeed whose listener
 * converts loaded responses, stores each SDK response in mNativeResponses under the key from
 * getImgUrl, and queues the wrapper in mQueue. getAdvertEntity takes wrappers from the queue and
 * starts a new request when it is empty. show, click and showTj find the SDK response again by the
 * wrapper's image URL, so that URL must equal the stored key. destroy and removeFirstKey free the
 * responses' WebViews before dropping them.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanex.jymfxs.SkyDexFeed;
import com.quadanex.jymfxs.SkyDexFeedNetworkResponse;
import com.quadanex.jymfxs.SkyDexFeedRequestParameters;
import com.quadanex.jymfxs.SkyPermissionSettings;
import com.yq.adt.ADStyle;
import com.yq.adt.ADUtil;
import com.yq.adt.Adv_Type;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.PicassoUtil;
import com.yq.adt.ShareRequestParam;
import com.yq.adt.ShowModel;
import com.yq.adt.bd.R;
import com.yq.adt.util.ADHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public class ReaderPageForBD extends ADBaseImpl {
    protected final String DEFAULT_TITLE = "百度广告";
    /**
     * Insertion order matters: removeFirstKey evicts the oldest entry first. Each key also carries
     * the response's hash code, so two responses with the same picture still get separate entries.
     */
    protected final Map<String, SkyDexFeedNetworkResponse> mNativeResponses = new LinkedHashMap<>();//键：imgUrl
    /**
     * Filled by the load callback and drained by getAdvertEntity; a LinkedBlockingQueue, so adds
     * from the callback need no extra locking.
     */
    protected final Queue<NativeAdResponse> mQueue = new LinkedBlockingQueue<>();
    protected final String appId;
    protected final String adId;

    /**
     * Held weakly so this ad holder does not keep the activity alive; by request time get() may
     * already return null.
     */
    private final WeakReference<Activity> wrAct;
    private SkyDexFeed baiduNative;

    /**
     * Only stores the ids; nothing loads until load, reload or an empty getAdvertEntity. The two
     * permission switches are set only when both the activity and the app id are present.
     */
    ReaderPageForBD(Activity act, String app_id, String adv_id) {
        this.appId = app_id;
        this.adId = adv_id;
        this.wrAct = new WeakReference<>(act);
        if (act == null) {
            return;
        }
        if (ADUtil.textEmpty(app_id)) {
            return;
        }

        SkyPermissionSettings.setPermissionReadDeviceID(true);
        SkyPermissionSettings.setPermissionAppList(true);
    }

    protected String getTAG() {
        return ReaderPageForBD.class.getSimpleName();
    }

    //获取日志tag名称
    protected final String getCustomTAG() {
        // The hash code tells apart log lines from several instances of this class.
        return getTAG() + "_" + hashCode();
    }

    @Override
    public final NativeAdResponse getAdvertEntity(String from_where, Map<String, String> params) {
        // With an empty queue the caller gets null at once; ads from the new request reach the
        // queue only later, in onNativeLoad, so a later call returns one.
        synchronized (mQueue) {
            //判断队列元素是否用尽，若用尽则重新加载
            if (mQueue.size() <= 0) {
                Log.e(getCustomTAG(), "getAdvertEntity(" + from_where + "),mQueue.size() == 0,将要重新加载");
                startRequest("getAdvertEntity(" + from_where + ")");
                return null;
            }
            //从队列头部获取一条广告
            NativeAdResponse resp = mQueue.poll();
            int sz = mQueue.size();
            if (resp != null) {
                Log.e(getCustomTAG(), "getAdvertEntity(" + from_where + "),剩于广告条数=" + sz + ",resp.title=" + resp.getTitle());
            } else {
                Log.e(getCustomTAG(), "getAdvertEntity(" + from_where + "),剩于广告条数=" + sz + ",resp is null");
            }
            return resp;
        }
    }

    @Override
    public View getAdvertEntityView(final View root_view, Object data) {
        if (data instanceof NativeAdResponse) {
            final NativeAdResponse resp = (NativeAdResponse) data;
            View view = null;
            int img_mode = resp.getAdvStyle();
            if (img_mode == ADStyle.READER_PAGE_VERTICAL) {
                //获取自定义布局
                view = LayoutInflater.from(root_view.getContext()).inflate(R.layout.layout_adv_for_bd_pge_ver, null);
            } else {//默认为横屏模式
                view = LayoutInflater.from(root_view.getContext()).inflate(R.layout.layout_adv_for_bd_pge, null);
            }
            Log.e(getCustomTAG(), "getAdvertEntityView(),img_mode=" + img_mode);
            //为视图view注册View.OnClickListener
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click(view, resp);
                }
            });
            return view;
        }
        return null;
    }

    @Override
    public void click(View rootView, Object obj) {
        Log.e(getCustomTAG(), "click()");
        if (obj instanceof NativeAdResponse) {
            NativeAdResponse resp = (NativeAdResponse) obj;
            SkyDexFeedNetworkResponse naResp = mNativeResponses.get(resp.getImageUrl());
            //点击触发
            ClickModel cm = ClickModel.getInstance(0, resp.getAdvType(), adId, Adv_Type.bai_du);
            adCallback.onAdClick(cm.setData(resp));

            if (naResp != null) {
                logResponse(naResp, "click()");
                naResp.handleClick(rootView);
            }
        }
    }

    protected final void logResponse(SkyDexFeedNetworkResponse resp, String tag) {
        // Prints only in debug mode; getImgUrl is called here too, so the logged URL includes the
        // hasCode parameter.
        if (isDebug()) {
            if (resp == null) {
                Log.e(getCustomTAG(), tag + ",response is null");
                return;
            }
            Log.e(getCustomTAG(), tag + ",title=" + resp.getTitle() + ",hasCode=" + resp.hashCode() + ",imgUrl=" + getImgUrl(resp));
        }
    }

    @Override
    public void load() {
        startRequest("load()");
    }

    @Override
    public void reload() {
        startRequest("reload()");
    }

    @Override
    public void showTj(ShowModel showModel) {
        // Works on the view and response saved by the latest show(); before any show() nothing is
        // recorded and only the log line is written.
        boolean tj_upload = false;
        if (show_view != null) {
            if (show_ad != null) {
                show_ad.recordImpression(show_view);
                tj_upload = true;
            }
        }
        Log.e(getCustomTAG(), "showTj(),tj_upload=" + tj_upload);
    }

    @Override
    public void show(View rootView, Object data) {
        Log.e(getCustomTAG(), "show(),begin,obj=" + data);
        if (data instanceof NativeAdResponse) {
            NativeAdResponse resp = (NativeAdResponse) data;
            // Lookup fails when the response was evicted or destroy already cleared the map; the
            // view is then left untouched.
            SkyDexFeedNetworkResponse naResp = mNativeResponses.get(resp.getImageUrl());

            if (naResp == null) {
                Log.e(getCustomTAG(), "show(),response is null");
                return;
            }

            // Saved for showTj, which records the impression on this view later.
            this.show_view = rootView;
            this.show_ad = naResp;

            ImageView img_view = (ImageView) rootView.findViewById(R.id.layout_adv_for_tt_image_view);
            String imgUrl = getImgUrl(naResp);
            if (imgUrl != null && imgUrl.trim().length() > 0) {
                PicassoUtil.show(img_view, imgUrl);
            }
            ImageView icon_iv = rootView.findViewById(R.id.layout_adv_for_tt_icon_iv);

            updateBtnText(rootView, resp);
            TextView tv = rootView.findViewById(R.id.layout_adv_for_tt_tv);
            tv.setText(getTitle(naResp));

            TextView desc_tv = rootView.findViewById(R.id.layout_adv_for_tt_tv_desc);
            desc_tv.setText(getDesc(naResp));

            String iconUrl = getIconUrl(naResp);
            // The icon view is always hidden here; the icon URL is worked out only for the log
            // line below.
            icon_iv.setVisibility(View.GONE);

            // Each show may evict the oldest stored response, keeping the map bounded.
            removeFirstKey();
            Log.e(getCustomTAG(), "show(),end,title=" + naResp.getTitle() + ",imgUrl=" + imgUrl + ",iconUrl=" + iconUrl);
        }
    }

    /**
     * Prefers the description, then the title, then the brand name, then the fixed default; blank
     * strings count as missing. With an empty description and title "X", the result is "X".
     */
    protected String getTitle(SkyDexFeedNetworkResponse resp) {
        String title = resp.getDesc();
        if (title == null || title.trim().length() == 0) {
            title = resp.getTitle();
        }
        if (title == null || title.trim().length() == 0) {
            title = resp.getBrandName();
        }
        if (title == null || title.trim().length() == 0) {
            title = DEFAULT_TITLE;
        }
        return title;
    }

    /**
     * Uses the reverse of getTitle's first two steps: title first, then description. So the title
     * view shows the description and the description view shows the title whenever both are
     * present.
     */
    protected String getDesc(SkyDexFeedNetworkResponse resp) {
        String desc = resp.getTitle();
        if (desc == null || desc.trim().length() == 0) {
            desc = resp.getDesc();
        }
        if (desc == null || desc.trim().length() == 0) {
            desc = resp.getBrandName();
        }
        if (desc == null || desc.trim().length() == 0) {
            desc = DEFAULT_TITLE;
        }
        return desc;
    }

    private View show_view;
    private SkyDexFeedNetworkResponse show_ad;

    /**
     * The result doubles as the map key. For a picture URL and a response hash code of 123, it is
     * the URL with the parameter hasCode=123 appended by ADHelper; with no URL at all it is just
     * "123".
     */
    public final String getImgUrl(SkyDexFeedNetworkResponse naResp) {
        if (naResp == null) {
            return null;
        }
        String url = tmpGetImgUrl(naResp);
        String ext_url = "" + naResp.hashCode();
        if (ADHelper.isEmpty(url)) {
            return ext_url;
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("hasCode", ext_url);
            return ADHelper.appendParams(url, params);
        }
    }

    /**
     * Falls back from the main image to the icon, then to the first of the multi-picture URLs;
     * null when none is present.
     */
    private final String tmpGetImgUrl(SkyDexFeedNetworkResponse naResp) {
        if (naResp == null) {
            return null;
        }
        String imgUrl = naResp.getImageUrl();
        if (isNotEmpty(imgUrl)) {
            return imgUrl;
        }
        String iconUrl = naResp.getIconUrl();
        if (isNotEmpty(iconUrl)) {
            return iconUrl;
        }
        List<String> url_list = naResp.getMultiPicUrls();
        if (url_list != null && url_list.size() > 0) {
            return url_list.get(0);
        } else {
            return null;
        }
    }

    /**
     * The icon URL is used only if the image URL is empty or differs from it, ignoring case. If
     * the icon equals the image, the logo, then the ad logo, is tried; null if all are empty.
     */
    public final String getIconUrl(SkyDexFeedNetworkResponse naResp) {
        if (naResp == null) {
            return null;
        }
        String a = naResp.getIconUrl();
        String b = naResp.getLogoUrl();
        String c = naResp.getAdLogoUrl();
        String imgUrl = naResp.getImageUrl();

        if (isDebug()) {
            Log.e(getCustomTAG(), "getIconUrl(),=========================");
            Log.e(getCustomTAG(), "getIconUrl(),a=" + a);
            Log.e(getCustomTAG(), "getIconUrl(),b=" + b);
            Log.e(getCustomTAG(), "getIconUrl(),c=" + c);
            Log.e(getCustomTAG(), "getIconUrl(),imgUrl=" + imgUrl);
        }
        if (isNotEmpty(a) && (!isNotEmpty(imgUrl) || (!a.equalsIgnoreCase(imgUrl)))) {
            return a;
        } else if (isNotEmpty(b)) {
            return b;
        } else if (isNotEmpty(c)) {
            return c;
        } else {
            return null;
        }
    }

    @Override
    public void destroy() {
        // Each WebView is freed first, because clearing the map drops the last references held
        // here.
        for (SkyDexFeedNetworkResponse naResp : mNativeResponses.values()) {
            freeNativeResponse(naResp);
        }
        mNativeResponses.clear();
        // Queued wrappers are destroyed one by one as they are polled, until poll returns null.
        while (true) {
            NativeAdResponse resp = mQueue.poll();
            if (resp == null) {
                mQueue.clear();
                break;
            }
            resp.destroy();
        }
        super.destroy();
    }

    private void startRequest(String req_tag) {
        // Each call makes a new SkyDexFeed and replaces the previous one in baiduNative; the
        // listener below belongs to this request only.
        baiduNative = new SkyDexFeed(getContextFromActivity(wrAct.get()), appId, adId, new SkyDexFeed.SkyDexFeedEventListener() {
            @Override
            public void onADExposed() {
                Log.e(getCustomTAG(), "onADExposed()");
            }

            @Override
            public void onVideoDownloadSuccess() {
                Log.e(getCustomTAG(), "onVideoDownloadSuccess()");
            }

            @Override
            public void onVideoDownloadFailed() {
                Log.e(getCustomTAG(), "onVideoDownloadFailed()");
            }

            @Override
            public void onLpClosed() {
                Log.e(getCustomTAG(), "onLpClosed()");
            }

            @Override
            public void onAdClick() {
                Log.e(getCustomTAG(), "onAdClick()");
            }

            @Override
            public void onNativeLoad(List<SkyDexFeedNetworkResponse> nativeResponses) {
                // A null or empty result returns without calling adCallback at all, unlike
                // onNativeFail.
                if (nativeResponses == null || nativeResponses.size() == 0) {
                    Log.e(getCustomTAG(), "onNativeLoad(),resultLst.size()= 0");
                    return;
                }
                List<NativeAdResponse> myLst = new ArrayList<>();//转换该广告类型已进行管理,最后汇报客户使用
                for (SkyDexFeedNetworkResponse naResp : nativeResponses) {
                    if (naResp == null) {//容错
                        continue;
                    }
                    String imgUrl = getImgUrl(naResp);
                    // A key seen before is skipped, so the same response object never goes into
                    // the queue twice.
                    if (mNativeResponses.containsKey(imgUrl)) {
                        logResponse(naResp, "onNativeLoad(重复)");
                        continue;
                    }
                    logResponse(naResp, "onNativeLoad()");

                    String iconUrl = naResp.getIconUrl();
                    NativeAdResponse resp = new NativeAdResponse(imgUrl, adId, Adv_Type.bai_du);
                    resp.setIcon(iconUrl);
                    resp.setTitle(naResp.getTitle());
                    resp.setLogoUrl(naResp.getLogoUrl());
                    resp.setDesc(naResp.getDesc());

                    boolean isDownAPP = naResp.isDownloadApp();
                    // 1 marks an ad that downloads an app and 0 any other; click() passes this
                    // value on in the ClickModel.
                    int advType = isDownAPP ? 1 : 0;
                    resp.setAdvType(advType);
                    // Map and queue are filled together, so every queued wrapper can find its SDK
                    // response by image URL.
                    mNativeResponses.put(imgUrl, naResp);
                    mQueue.add(resp);

                    myLst.add(resp);
                }
                Log.e(getCustomTAG(), "onNativeLoad(),myLst.size()=" + myLst.size());

                // Reported even when every response was a duplicate, in which case the list is
                // empty.
                PresentModel pm = PresentModel.getInstance(adId, Adv_Type.bai_du);
                //正式返回服务器广告结果，该回调方法为SDK对外的广告响应
                adCallback.onAdPresent(pm.setData(myLst));
            }

            @Override
            public void onNativeFail(String errCode) {
                // Any exception thrown by the callback is caught and printed so it does not
                // propagate back into the SDK's listener call.
                try {
                    Log.e(getCustomTAG(), "onNativeFail(),errCode.name()=" + errCode);
                    //返回失败
                    adCallback.onAdFailed(FailModel.toStr(-1, errCode, adId, Adv_Type.bai_du));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        int width = getAcceptWidth();
        int height = getAcceptHeight();

        Log.e(getCustomTAG(), "startRequest(),from=" + req_tag + ",appId=" + appId + ",adId=" + adId + ",width=" + width + ",height=" + height);

        ShareRequestParam rp = ShareRequestParam.getInstance();
        List<String> bookLst = rp.getFavoriteBook();
        // Joins the favourite books with "/": ["A","B","C"] gives "A/B/C", and a null or empty
        // list gives "".
        StringBuilder fav_book = new StringBuilder();
        if (bookLst != null && bookLst.size() > 0) {
            int sz = bookLst.size();
            for (int i = 0; i < sz; i++) {
                fav_book.append(bookLst.get(i));
                if (i != (sz - 1)) {
                    fav_book.append("/");
                }
            }
        }
        SkyDexFeedRequestParameters requestParameters = new SkyDexFeedRequestParameters.Builder()
                .downloadAppConfirmPolicy(1)
                .addExtra("sex", String.valueOf(rp.getSex()))
                .addExtra("fav_book", fav_book.toString())
                .addExtra("page_title", rp.getPageTitle())
                .addExtra("page_content_id", rp.getPageId())
                .addExtra("page_content_category", rp.getContentCategory())
                .addExtra("page_content_label", rp.getContentLabel())
                .setWidth(width)
                .setHeight(height)
                .build();
        // The load time is set right after the request is sent, so it marks when the request
        // started, not when ads arrived.
        baiduNative.makeRequest(requestParameters);
        //该次最后请求时间
        setLastLoadTime();
    }

    @Override
    public final Adv_Type getAdvType() {
        return Adv_Type.bai_du;
    }

    //获取可接受的图片宽度
    protected int getAcceptWidth() {
        // Horizontal pages request 1280x720, vertical ones 720x960; see getAcceptHeight.
        int width = 1280;
        int img_mode = getAdStyle();
        if (img_mode == ADStyle.READER_PAGE_VERTICAL) {
            width = 720;
        }
        return width;
    }

    //获取可接受的图片高度
    protected int getAcceptHeight() {
        int height = 720;
        int img_mode = getAdStyle();
        if (img_mode == ADStyle.READER_PAGE_VERTICAL) {
            height = 960;
        }
        return height;
    }

    private int getAdStyle() {
        int img_mode = ADStyle.READER_PAGE_HORIZONTAL;
        Bundle bundle = getExtra();
        if (bundle != null) {
            // Bundle.getInt returns 0 when "ad_style" is absent, so a bundle without the key does
            // not give the horizontal default.
            img_mode = bundle.getInt("ad_style");
        }
        return img_mode;
    }

    protected final void removeFirstKey() {
        Set<String> set = mNativeResponses.keySet();
        // Runs only when more than 20 responses are held besides the queued ones, which come last
        // in the map, so neither they nor the one just handed out are freed. It removes one entry
        // per call. The WebView is freed before the key is dropped, since afterwards nothing here
        // holds the response.
        if (set.size() > 20 + mQueue.size()) {//大于20条时移除第一条
            // Copying the key set gives index access; with LinkedHashMap, index 0 is the oldest
            // insertion. Example: 25 stored and 4 queued, so 25 > 24 and one entry goes.
            List<String> keyLst = new ArrayList<>(set);
            String key = keyLst.get(0);
            //移除前先释放
            SkyDexFeedNetworkResponse resp = mNativeResponses.get(key);
            freeNativeResponse(resp);

            mNativeResponses.remove(key);
        }
    }

    private void freeNativeResponse(SkyDexFeedNetworkResponse naResp) {
        if (naResp == null) {
            return;
        }
        // Exceptions are caught so that one failing WebView does not stop the loop in destroy or
        // the eviction in removeFirstKey.
        try {
            WebView web_view = naResp.getWebView();
            if (web_view != null) {
                web_view.removeAllViews();
                web_view.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
