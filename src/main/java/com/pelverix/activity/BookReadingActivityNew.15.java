package com.pelverix.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adt.AdvProxyByChapterPageV2;
import com.pelverix.adt.ReaderPageForSelf;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.model.OperateAd;
import com.pelverix.task.AdvStateTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.UserManager;
import com.pelverix.util.LandTypeRouter;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yq.adt.ADCallback;
import com.yq.adt.ADRunnable;
import com.yq.adt.ADStyle;
import com.yq.adt.Adv_Type;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.ShowModel;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import kit.StringUtil;
import kit.GsonUtil;
import kit.ToastUtil;
import analytics.AdStatHelper;
import app.stat.StatAction;
import app.stat.StatRecord;
import app.reader.PageLayoutManager;
import app.reader.ChapterCallbackHub;
import com.core.sdk.core.Logger;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.ReaderCallback;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.GlobalConfig;
import state.LoadStatus;

import pub.devrel.easypermissions.EasyPermissions;

import roboguice.inject.InjectView;

public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderEventListener, ReaderCallback,
        EasyPermissions.PermissionCallbacks,ChapterCallbackHub {


    @Inject
    ReadRecordDao dbHelper;

    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;
    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;

    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar nightSeekBar2;

    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;
    @InjectView(R.id.layout_reader_bottom_menu_comments)
    View commentsView;
    @InjectView(R.id.layout_reader_bottom_menu_night)
    View nightView;

    @InjectView(R.id.act_book_reading_guide_iv)
    View guideView;
    @InjectView(R.id.act_book_reading_self_banner_layout)
    ViewGroup selfBannerLayout;
    @InjectView(R.id.act_book_reading_self_banner_iv)
    private ImageView selfBannerIcon;
    @InjectView(R.id.layout_reader_bottom_vip_advert)
    View vipAdvertView;//广告

    public final AtomicLong activeTime;
    @InjectView(R.id.layout_reader_progress_chapter_pre)
    View chapterPreView;
    @InjectView(R.id.layout_reader_progress_chapter_next)
    View progressChapterNext;
    @InjectView(R.id.act_book_reading_open_box_iv)
    ImageView openBoxImage;//宝箱
    /**
     * Written on every checkNeedShowAdvert call that reaches the layout check.
     */
    private final AtomicBoolean adLoadEnabled;//广告是否可以加载

    private final List<OperateAd> adList;

    PresentModel presentModel;
    /**
     * Time in milliseconds of the last banner rotation check. It is read against the 30s rotation
     * interval.
     */
    private final AtomicLong expireTime;
    private String bannerImgUrl;

    private final AtomicBoolean adClosed;

    private final AtomicBoolean selfBannerLoaded;

    private int advIndex;

    private volatile Adv_Type bannerAdvType;

    PageAdCallback pageAdCallback;

    AdClickCallback dismissCallback;

    @InjectView(R.id.layout_reader_bottom_menu_title)
    TextView bottomMenuTitle;
    @InjectView(R.id.layout_reader_bottom_menu_top_left_layout)
    View bottomMenuTopLeftLayout;

    private Bitmap adBitmap;
    private LoadStatus loadStatus;


    private class PageAdCallback extends ADCallback {

        @Override
        public void onAdPresent(PresentModel pm) {
        }

        @Override
        public void onAdClick(ClickModel cm) {
            uploadClickTj(cm);
        }

        @Override
        public void onDisLike(PresentModel pm) {
            Logger.e("ALL_UPLOAD_TJ_PAGE_CLICK", "onDisLike(),reason=" + pm.get("dis_like_reason"));
            // Disliking a page advert moves the reader to the next page. The chapter-middle
            // callback only logs.
            turnPage(true);
        }

        @Override
        public void onAdFailed(FailModel fm) {

        }

        @Override
        public void onAdDismissed(DismissModel dm) {
        }
    }

    /**
     * 章节中间广告回调
     */
    private class ChapterMiddleAdCallback extends ADCallback {

        @Override
        public void onAdPresent(PresentModel pm) {
        }

        @Override
        public void onAdClick(ClickModel cm) {
            uploadChapterMiddleClickTj(cm);
        }

        @Override
        public void onDisLike(PresentModel pm) {
            Logger.e("ALL_UPLOAD_TJ_CHAPTER_MIDDLE_CLICK", "onDisLike(),reason=" + pm.get("dis_like_reason"));
        }

        @Override
        public void onAdFailed(FailModel fm) {
        }

        @Override
        public void onAdDismissed(DismissModel dm) {
        }
    }

    /**
     * 广告位2、3、4的回调
     */
    private class AdClickCallback extends ADCallback {

        @Override
        public void onAdPresent(PresentModel pm) {

        }

        @Override
        public void onAdClick(ClickModel cm) {
            uploadClickTj(cm);
        }

        @Override
        public void onAdFailed(FailModel fm) {

        }

        @Override
        public void onAdDismissed(DismissModel dm) {
        }
    }




    public static final String TAG = BookReadingActivityNew.class.getSimpleName();




    /**
     * Rotates the bottom self-configured banner every 30s through message -1205. It leaves at once
     * when pm is null or the current banner is not self-configured.
     */
    private void changeSelfBanner(PresentModel pm, String src) {
        if (pm == null) {
            Logger.e("TAG_FOR_BANNER", "self_change_banner_view(), pm is null , will return,from=" + src);
            return;
        }
        if (!isSelfBanner()) {
            Logger.e("TAG_FOR_BANNER", "self_change_banner_view(),当前广告不是运营配置广告，bt=" + pm.getAdvType() + ",from=" + src);
            return;
        }

        // Rotation pauses while the gesture guide is visible. It retries after 30s and does not
        // touch expireTime.
        if (this.guideView != null && this.guideView.getVisibility() == View.VISIBLE) {
            sendEmptyMessageDelayed(-1205, 30000L);
            Logger.e("TAG_FOR_BANNER", "self_change_banner_view(),手势引导页显示中，所以不轮播,from=" + src);
            return;
        }

        Logger.e("TAG_FOR_BANNER", "self_change_banner_view(),from=" + src);

        // Any pending rotation message is dropped first, so at most one -1205 is queued. Every
        // path below that keeps rotating queues its own.
        removeMessage(-1205);
        List<OperateAd> selfAdList = filterValidSelfAdverts(adList, "底部Banner:self_change_banner_view()", 2);
        // With no valid self adverts, the banners are closed and the SDK path is tried. The from
        // value passed here lets step 3 run even when a banner type is already set.
        if (selfAdList == null || selfAdList.size() == 0) {
            closeAllBanners("self_change_banner_view");
            showSdkAdvertStep3("self_change_banner_view");
        } else {
            OperateAd oa = pickWeightedAdvert(selfAdList);

            if (oa != null) {
                Logger.e("TAG_FOR_BANNER", "self_change_banner_view(),oa.img=" + oa.getImg());
                selfBannerLayout.setTag(oa);
                selfBannerLayout.setVisibility(View.VISIBLE);
                selfBannerLayout.setOnClickListener((v) -> onSelfBannerClick(oa, pm, v));

                long currentTime = System.currentTimeMillis();
                {
                    // If the picked advert uses the image already on screen, it is not reloaded.
                    // The impression is still recorded, the next rotation is set for 30s, and the
                    // method returns before the timing check below.
                    if (bannerImgUrl != null
                            && bannerImgUrl.equalsIgnoreCase(oa.getImg())) {
                        // Counts as a new impression of the same advert without reloading its
                        // image.
                        ReaderPageForSelf.saveNewAdId(oa.getId(), Adv_Type.self, 1, "底部Banner(切换)", null, 2);
                        sendEmptyMessageDelayed(-1205, 30000L);
                        expireTime.set(currentTime);
                        Map<String, Object> map = new HashMap<>();
                        map.put("config", oa);
                        map.put("position", "阅读底部banner关闭按钮");
                        AdStatHelper.addToDB(buildActionLog(StatAction.view, null, "活动入口").addParamForAction(map));
                        return;
                    }
                }

                // ct is the time since the last rotation check. At 30s or more a new image is
                // loaded; otherwise only the remaining time is waited, but never less than 3s. For
                // example, ct = 12000 gives a delay of 18000, and ct = 28500 gives 1500, which is
                // raised to 3000.
                long ct = currentTime - expireTime.get();
                if (ct >= 30000L) {
                    ImageLoaderUtil.displayImageWithListener(oa.getImg(), selfBannerIcon, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imgUrl, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imgUrl, View view, FailReason failReason) {
                            // A failed or cancelled load marks the banner as not loaded and hides
                            // it through applyBannerVisibility(-1).
                            selfBannerLoaded.set(false);
                            applyBannerVisibility(-1, "onLoadingFailed()");
                        }

                        @Override
                        public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                            if (bitmap == null) {
                                return;
                            }

                            // bannerImgUrl is stored without the query so later comparisons ignore
                            // it. For example, "a.png?id=7" becomes "a.png". URIs without "?id="
                            // are kept whole.
                            String imgUrl = uri;
                            if (imgUrl != null && imgUrl.contains("?id=")) {
                                imgUrl = imgUrl.substring(0, imgUrl.indexOf("?"));
                            }
                            selfBannerLoaded.set(true);
                            applyBannerVisibility(1, "onLoadingComplete()");
                            selfBannerIcon.setImageBitmap(bitmap);
                            bannerImgUrl = imgUrl;
                            ReaderPageForSelf.saveNewAdId(oa.getId(), Adv_Type.self, 1, "底部Banner(显示)", null, 2);
                            handleBannerPresent(pm, 2);

                            // Only the previous bitmap is recycled. Recycling the one just set on
                            // selfBannerIcon would break the banner that is now showing.
                            if (adBitmap != null && adBitmap != bitmap) {
                                adBitmap.recycle();
                                adBitmap = null;
                            }
                            adBitmap = bitmap;
                        }

                        @Override
                        public void onLoadingCancelled(String imgUrl, View view) {
                            selfBannerLoaded.set(false);
                            applyBannerVisibility(-1, "onLoadingCancelled()");
                        }
                    });
                    Map<String, Object> map = new HashMap<>();
                    map.put("config", oa);
                    map.put("position", "阅读底部banner关闭按钮");
                    AdStatHelper.addToDB(buildActionLog(StatAction.view, null, "活动入口").addParamForAction(map));
                    sendEmptyMessageDelayed(-1205, 30000L);
                } else {
                    // 剩余的轮播时间，最少3秒
                    sendEmptyMessageDelayed(-1205, Math.max(3000L, 30000L - ct));
                }
                // This runs in both branches. A later call inside the 30s window therefore
                // measures from this call, not from the last image that was actually loaded.
                expireTime.set(currentTime);
            }
        }
    }

    private void onSelfBannerClick(OperateAd oa, PresentModel pm, View view) {
        // Any exception is swallowed. A failure while saving or reporting also skips the landing
        // dispatch that follows.
        try {
            ReaderPageForSelf.saveNewAdId(oa.getId(), Adv_Type.self, 2, "底部Banner(点击)", null, 2);
            reportBannerClick(ClickModel.getInstance(0, -1, pm.getAdId(), pm.getAdv_Type()));
            LandTypeRouter.dispatchLand(this, oa.getLand());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLoadStatus2(LoadStatus state, String from) {
        Logger.e("TAG_FOR_BANNER", "setLoadStatus(),st=" + state.name() + ",from=" + from);
        this.loadStatus = state;
    }

    private LoadStatus getLoadStatus2() {
        return this.loadStatus;
    }

    private void showOrHideAdvert2(String from, boolean load) {
        refreshBoxVisibility();
        boolean needShowAdvert = checkNeedShowAdvert();
        if (GlobalConfig.isDebugModel()) {
            Logger.e("TAG_FOR_BANNER", "showOrHideAdvert(),needShowAdvert=" + needShowAdvert + ",from=" + from + ",expTime=" + UserManager.getExpireTime() + ",need_load=" + load);
        }
        // A03 equal to 0 always hides the VIP advert entry. Otherwise the entry shows when an
        // advert is needed or the free period is not valid.
        if (UserManager.getConfig().getA03() == 0) {
            vipAdvertView.setVisibility(View.GONE);
        } else {
            boolean isFreeTimeValid = AdvStateTask.isFreeTimeValid();
            vipAdvertView.setVisibility((needShowAdvert || !isFreeTimeValid) ? View.VISIBLE : View.GONE);
        }

        if (needShowAdvert) {
            loadAdvertContent2("showOrHideAdvert()->" + from);
        }

        // A new SDK load starts only when the last one neither succeeded nor is still loading, and
        // advIndex is not 1.
        if (checkAdvertEnabled("showOrHideAdvert()")) {
            if (getLoadStatus2()==LoadStatus.SUC) {
                Logger.e("TAG_FOR_BANNER", "showOrHideAdvert(),getLoadStatus() == LoadStatus.SUC");
                return;
            }
            if (getLoadStatus2() == LoadStatus.LOADING || advIndex == 1) {
                Logger.e("TAG_FOR_BANNER", "showOrHideAdvert(),getLoadStatus() == LoadStatus.LOADING");
                return;
            }
            showSdkAdvertStep1("showOrHideAdvert()");
        } else {
           closeAllBanners("showOrHideAdvert()");
        }
    }



    private void showSdkAdvertStep3(String from) {
        // Step 3 only acts when no banner type has been chosen yet, or when it is called back from
        // the self-banner rotation.
        if ((bannerAdvType == Adv_Type.none || "self_change_banner_view".equalsIgnoreCase(from))) {
            List<OperateAd> selfAdList = filterValidSelfAdverts(adList, "底部Banner:show_sdk_advert_step_3()", 2);
            boolean needShowBannerSdk = isAdAllowedByQuota(selfAdList);
            Logger.e("TAG_FOR_BANNER", "show_sdk_advert_step_3(" + from + "),begin->self.banner.size()=" + selfAdList.size() + ",needShowBannerSDK=" + needShowBannerSdk);
            boolean isShowSdkBanner = false;
            if (needShowBannerSdk) {
                isShowSdkBanner = showSdkAdvertStep4();
            }
            // The self banner is the fallback. It is used only when no SDK banner was shown and at
            // least one valid self advert exists.
            if (!isShowSdkBanner && selfAdList.size() > 0) {
                bannerAdvType = Adv_Type.self;
                presentModel = PresentModel.getInstance("self", Adv_Type.self);
                changeSelfBanner(presentModel, "show_sdk_advert_step_3()");
            }
            Logger.e("TAG_FOR_BANNER", "show_sdk_advert_step_3(" + from + "),end,is_show_sdk_banner=" + isShowSdkBanner);
        } else {
            Logger.e("TAG_FOR_BANNER", "show_sdk_advert_step_3(" + from + "),nothing to do");
        }
    }

    /**
     * 检测当前位置是否需要加载广告
     *
     * @return
     */
    private boolean checkNeedShowAdvert() {
        // When the reader view or its helper is missing, this returns false without updating
        // adLoadEnabled, so the flag keeps its previous value.
        if (readerView == null) return false;
        PageLayoutManager pageLayoutManager = readerView.getHelper();
        if (pageLayoutManager == null) return false;
        boolean needLoad = false;
        // Once the user has closed the advert, no load is requested whatever the page layout says.
        if (!adClosed.get()) {
            needLoad = pageLayoutManager.needShowAdvert(getCurBook(), pageLayoutManager.convertPageParams(buildPageParams()));
        }

        adLoadEnabled.set(needLoad);

        return needLoad;
    }

    private void uploadPageViewTj(PageInfo pi) {
        if (readerView == null) return;
        try {
            // The literal "null" is recorded when the current page cannot be read.
            String chapterId = "null";
            try {
                chapterId = readerView.getCurPageInfo().getChapterId();
            } catch (Exception e) {
                e.printStackTrace();
            }

            StatRecord sr = this.buildActionLog(StatAction.view, null, "广告");
            sr.addParamForAction("chapter_id", chapterId);
            NativeAdResponse ar = null;
            int advMode = 1;

            {
                if (pi != null) ar = pi.getAdResponse();

                if (pi != null && pi.hasAd() && pi.isVerticalAd()) {
                    advMode = mapAdType(pi.getAdPosition());
                } else if (ar != null) {
                    if (ar.getAdvStyle() == ADStyle.READER_PAGE_VERTICAL) {
                        advMode = 100;
                    } else advMode = 1;
                }
            }

            if (ar != null) sr.addParamForAction("adID", ar.getAdId());
            sr.addParamForAction("position", getAdTitle(advMode));
            ADRunnable vip = null;
            {//广告展示
                // Each advMode selects its runnable: 1 is the page ad, 2 the video ad, 3 and 4 the
                // two layout providers, and 100 the vertical ad. Any other value leaves vip null,
                // so no show or callback happens.
                if (advMode == 1) {
                    vip = getPageAdRunnable();
                } else if (advMode == 2) {
                    vip = MainActivity.getVideoAd();

                } else if (advMode == 3) {
                    vip = PageLayoutManager.getAdvProvider(true);
                } else if (advMode == 4) {
                    vip = PageLayoutManager.getAdvProvider(false);
                }else if(advMode==100){
                    vip=getVerticalAdRunnable();
                }


                // Both callbacks are created once and reused for every later page view.
                if (pageAdCallback == null) pageAdCallback = new PageAdCallback();
                if (dismissCallback == null) dismissCallback = new AdClickCallback();
                Adv_Type at = Adv_Type.none;

                if (vip != null) {
                    ShowModel sm = new ShowModel(ar);
                    vip.showTj(sm);
                    // Modes 2 to 4 report clicks through dismissCallback; pages 1 and 100 use
                    // pageAdCallback. Both send clicks to uploadClickTj.
                    if (advMode == 2 || advMode == 3 || advMode == 4) vip.setCallback(dismissCallback);
                    else vip.setCallback(pageAdCallback);
                    at = getAdvTypeByRunnable(vip, ar);
                    sr.addParamForAction("source", GuideActivity.getAdTypeLabel(at));
                    if (ar != null) {
                        ADRunnable ad = vip;
                        if (ad.getAdvType() == Adv_Type.self) {
                            sr.addParamForAction("config", ar.getExtra());
                        }
                    }
                }


                AdStatHelper.addToDB(sr);
                if (GlobalConfig.isDebugModel()) {
                    Logger.e("ABCDEF123", TAG + "->all_upload_tj_page_view(),adv_type=" + at.name() + ",sr=" + GsonUtil.getGson().toJson(sr));
                }
                // Self-configured adverts are reported a second time, but only when the response
                // extra holds an OperateAd.
                if (ar != null && vip != null && at == Adv_Type.self) {
                    Object rawData = ar.getExtra();
                    if (rawData instanceof OperateAd) {
                        OperateAd oa = (OperateAd) rawData;
                        MainActivity.reportAdEvent(StatAction.view, "Content2ScreenAd", oa.getLand());
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolution order: a platform known from the response wins. Next, a uuid key is resolved to
     * the inner runnable of a chapter-page proxy. Without a uuid key, the runnable's own type is
     * used.
     */
    private Adv_Type getAdvTypeByRunnable(ADRunnable ad, NativeAdResponse ar) {
        if (ad == null) return Adv_Type.none;
        if (ar != null) {
            int ap = ar.getAdPlatform();
            Adv_Type at = Adv_Type.intValueOf(ap);
            if (at != Adv_Type.none) return at;
        }

        String cls = ad.getClass().getSimpleName();

        if (ar != null && StringUtil.isNotEmpty(ar.getUuidKey())) {
            ADRunnable reallyAd = null;
            String uuid = ar.getUuidKey();
            if (ad instanceof AdvProxyByChapterPageV2) {
                reallyAd = ((AdvProxyByChapterPageV2) ad).getAdRunnableByNarUUID(uuid);
            }
            // A uuid key that the proxy cannot resolve, or that belongs to a runnable which is not
            // a proxy, yields none rather than the outer runnable's type.
            if (reallyAd != null) {
                return reallyAd.getAdvType();
            } else
                Logger.e("ABCDEF123", TAG + "->getAdvTypeByADRunnable(),reallyAd is null,nar.getUuidKey()=" + uuid + ",ar.clsName=" + cls);
        } else return ad.getAdvType();
        return Adv_Type.none;
    }

    private void uploadClickTj(ClickModel cm) {
        try {
            String chapterId = "null";
            PageInfo pi = null;
            try {
                pi = readerView.getCurPageInfo();
                chapterId = pi.getChapterId();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Object rawData = cm.getData();
            StatRecord sr = this.buildActionLog(StatAction.click, null, "广告");
            sr.addParamForAction("chapter_id", chapterId);
            sr.addParamForAction("adID", cm.getAdId());
            NativeAdResponse ar = null;
            if (pi != null) ar = pi.getAdResponse();
            int advMode = 1;

            {
                // This uses the same advMode rules as the page-view record, so a click is
                // attributed to the same position as its view.
                if (pi != null && pi.hasAd() && pi.isVerticalAd()) {
                    advMode = mapAdType(pi.getAdPosition());
                } else if (ar != null) {
                    if (ar.getAdvStyle() == ADStyle.READER_PAGE_VERTICAL) {
                        advMode = 100;
                    } else advMode = 1;
                }
            }

            if (GlobalConfig.isDebugModel()) {
                ToastUtil.show(this, "插屏~广告已点击,advMode=" + advMode);
            }
            sr.addParamForAction("position", getAdTitle(advMode));
            // A click that arrives through sliding is labelled separately from a tap.
            sr.addParamForAction("click_mode", readerView != null && readerView.isFromSliding() ? "滑动" : "点击");
            ADRunnable ar1 = null;
            {
                if (advMode == 1) {
                    ar1 = getPageAdRunnable();
                } else if (advMode == 2) {
                    ar1 = MainActivity.getVideoAd();
                } else if (advMode == 3) {
                    ar1 = PageLayoutManager.getAdvProvider(true);
                } else if (advMode == 4) {
                    ar1 = PageLayoutManager.getAdvProvider(false);
                }else if(advMode==100){
                    ar1=getVerticalAdRunnable();
                }

                Adv_Type avtType = Adv_Type.none;
                if (ar1 != null) {
                    avtType = getAdvTypeByRunnable(ar1, ar);
                    sr.addParamForAction("source", GuideActivity.getAdTypeLabel(avtType));

                    if (rawData != null) {
                        ADRunnable ad = ar1;
                        if (ad.getAdvType() == Adv_Type.self) {
                            sr.addParamForAction("config", rawData);
                        }
                    }
                }
                AdStatHelper.addToDB(sr);
                if (GlobalConfig.isDebugModel()) {
                    Logger.e("ABCDEF123", TAG + "->all_upload_tj_page_click(),adv_type=" + avtType.name() + ",sr=" + GsonUtil.getGson().toJson(sr));
                }
                if (ar1 != null && avtType == Adv_Type.self) {
                    OperateAd oa = null;
                    // The click data may be the response wrapping an OperateAd, or the OperateAd
                    // itself. Both are unwrapped before reporting.
                    if (rawData instanceof NativeAdResponse) {
                        Object oarData = ((NativeAdResponse) rawData).getExtra();
                        if (oarData instanceof OperateAd) {
                            oa = (OperateAd) oarData;
                        }
                    } else if (rawData instanceof OperateAd) {
                        oa = (OperateAd) rawData;
                    }
                    if (oa != null)
                        MainActivity.reportAdEvent(StatAction.click, "Content2ScreenAd", oa.getLand());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadChapterEndClickTj(ClickModel model) {
        try {
            if (GlobalConfig.isDebugModel()) {
                ToastUtil.show(this, "末尾~广告已点击");
            }
            String chapterId = "null";
            try {
                chapterId = readerView.getCurPageInfo().getChapterId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatRecord sr = buildActionLog(StatAction.click, null, "广告");
            sr.addParamForAction("chapter_id", chapterId);
            sr.addParamForAction("position", "章节末尾");
            sr.addParamForAction("adID", model.getAdId());
            Object o = model.getData();
            if (o instanceof NativeAdResponse) {
                NativeAdResponse nar = (NativeAdResponse) o;
                List<String> urls = nar.getImgUrlLst();
                String style = "单图";

                // Two or more images count as multi-image. A null list or a single image stays
                // single-image.
                if (urls != null && urls.size() > 1) {
                    style = "多图";
                }
                sr.addParamForAction("style", style);

            }
            ADRunnable ar = MainActivity.getSplashAd();
            {
                if (ar != null) {
                    sr.addParamForAction("source", GuideActivity.getAdTypeLabel(ar.getAdvType()));
                }
            }

            // The record is saved only when a splash advert runnable exists, because its type
            // supplies the source.
            if (ar != null) AdStatHelper.addToDB(sr);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only battery-change broadcasts are handled. The level is read from the "level" extra
            // and others are ignored.
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getExtras().getInt("level");
                batteryView.setPower(level);
            }
        }
    }
}
