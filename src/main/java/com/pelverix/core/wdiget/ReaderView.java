/*
 * Shows one reader page inside a RelativeLayout. setPageInfo takes a PageInfo and builds one of
 * three views: a rendered text page with optional ad cards, a native ad page, or a video ad page.
 * It then recycles the previous page's bitmap and keeps the new PageInfo. Ad views come from
 * ADRunnable providers held by the reading activity, the main activity or PageLayoutManager; each
 * view is sized, attached to an inflated layout and then shown. On pages with video status 2, a
 * CountDownTimer drives a countdown label, and until the timer finishes dispatchTouchEvent
 * swallows touches outside the measured ad area. startCheckTick and startCheckTick2 decide from
 * outside whether the reading activity shows a full-screen video dialog, and destory cancels the
 * timer and releases the bitmap.
 */
package com.pelverix.core.wdiget;

import ad.model.AdPositionList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.core.sdk.core.Logger;
import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.adt.AdvProxyByChapterPageV2;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.AdvLayoutHelper;
import com.pelverix.core.PageInfo;
import com.pelverix.model.AdConfig;
import com.pelverix.model.AppConfig;
import com.pelverix.model.Book;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.LandInfo;
import com.pelverix.model.OperateAd;
import com.pelverix.task.AdvStateTask;
import com.pelverix.util.LandTypeRouter;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;
import com.yq.adt.ADRunnable;
import com.yq.adt.ADStyle;
import com.yq.adt.Adv_Type;
import com.yq.adt.AdvertSmallItem;
import com.yq.adt.NativeAdResponse;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kit.DensityUtil;
import kit.ExceptionUtil;
import kit.GsonUtil;
import kit.StringUtil;
import kit.ToastUtil;
import kit.UriUtil;

import app.ui.holder.ActivityUtils;

import app.response.UrlConfig;

import app.api.AppConfigLoader;

import analytics.AdStatHelper;

import app.reader.PageLayoutManager;

import app.stat.StatAction;

import tracker.ActivityTracker;
import statusbar.StatusBarInfo;

import com.pelverix.core.ThemeManager;

import handler.AppHandler;

import dialog.DialogFactory;

/**
 * Holds one page at a time: each setPageInfo call clears the children and rebuilds them. The
 * fields below describe the latest page, except the c2c views and touch bounds, which keep the
 * values from the last page that set them.
 */
public class ReaderView extends RelativeLayout {
    private static final String TAG = ReaderView.class.getSimpleName();
    /**
     * Set by destory; once true, onDraw draws nothing. Only initView clears it, and that runs only
     * from the constructors.
     */
    private boolean isDestory = false;

    /**
     * The page currently shown. setPageInfo assigns it only after the new views are built, so
     * while building it still refers to the previous page, or is null on first use.
     */
    private PageInfo pageInfo;

    /**
     * Screen-space top and bottom of the video ad view on a status-2 page, in raw pixels, filled
     * by a post after layout. A value of 0 means not measured, and then dispatchTouchEvent lets no
     * touch through while the timer runs.
     */
    private int start_y_c2c = 0;
    private int end_y_c2c = 0;

    /**
     * True when no countdown is running. It starts true so touches dispatch normally before any
     * timer exists; startTimer sets it false and onFinish sets it back.
     */
    private final AtomicBoolean ab_timer_finished=new AtomicBoolean(true);

    /**
     * Chooses what the no-ad image panel does on click: 0 before any panel was bound, 1 when no
     * operate-ad config or URL was found, 2 for a horizontal config with a URL, 3 for a vertical
     * one. The value is read at click time, so the latest bound page decides.
     */
    private final AtomicInteger ab_no_adv_iv_status=new AtomicInteger(0);

    /**
     * Countdown label and post-countdown layout of the last status-2 video page. Both are set
     * together in handDisplayByChapterPageVideo and are not cleared when a different kind of page
     * is shown.
     */
    TextView c2cVideoTvBefore;

    ViewGroup c2cVideoLayoutAfter;

    /**
     * At most one countdown exists: startTimer and destory cancel and drop the old one before
     * anything else.
     */
    CountDownTimer mCountDownTimer;
    private Book mCurBook;

    @Override
    public void onDraw(Canvas canvas) {
        // Skips drawing after destory and before the first page is set; the children are left as
        // they are.
        if(isDestory){
            return;
        }
        if(pageInfo==null){
            return;
        }
        super.onDraw(canvas);
    }

    public ReaderView(Context context) {
        super(context);
        initView();
    }

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ReaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        isDestory=false;
    }

    public void destory(){
        isDestory=true;
        // Cancelling first keeps onTick and onFinish from touching views after teardown.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        if(pageInfo==null){
            return;
        }
        try {
            Bitmap oldBitmap = pageInfo.getBitmap();

            // A missing or already recycled bitmap returns here and leaves the child views
            // attached. removeAllViews below runs only after a recycle or a caught exception.
            if(oldBitmap==null||oldBitmap.isRecycled()){
                return;
            }

            // PageLayoutManager is told about the bitmap before it is recycled, the same order
            // setPageInfo uses.
            PageLayoutManager.onBitmapReady(oldBitmap,false,"ReaderView-destory");

            oldBitmap.recycle();
        }catch (Exception e){
            e.printStackTrace();
        }
        this.removeAllViews();
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    /**
     * Vertical ad style gets one layout; every other style, unknown values included, gets the
     * horizontal one. Inflating with a null root drops the layout root's own params, so callers
     * supply params when adding.
     */
    private View getLayoutView(int adStyle){
        if(adStyle== ADStyle.READER_PAGE_VERTICAL){
            return LayoutInflater.from(getMyContext()).inflate(R.layout.layout_reader_view_2,null);
        }
        return LayoutInflater.from(getMyContext()).inflate(R.layout.layout_reader_view_2_hor,null);
    }
    private ViewGroup getVideoLayoutView(){
        return (ViewGroup) LayoutInflater.from(getMyContext()).inflate(R.layout.layout_reader_view_3,null);
    }

    private ViewGroup getVideoLayoutViewC2C(){
        return (ViewGroup) LayoutInflater.from(getMyContext()).inflate(R.layout.layout_reader_view_3_c2c,null);
    }

    private View getChapterEndLayoutView(){
        return LayoutInflater.from(getMyContext()).inflate(R.layout.layout_reader_view_1,null);
    }

    /**
     * Always reports the tip through StatUtil. Only in debug or test mode does it also return a
     * view showing the tip, so callers must handle null in release builds.
     */
    private ViewGroup getErrorLayoutView(String errTip){
        StatUtil.report(TAG+":"+errTip);
        if(GlobalConfig.isDebugModel()||GlobalConfig.isTestModel()){
            ViewGroup v = (ViewGroup) LayoutInflater.from(getMyContext()).inflate(R.layout.layout_reader_view_err,null);
            TextView tv_log = v.findViewById(R.id.layout_reader_view_err_tv);
            tv_log.setText(errTip);
            return v;
        }
        return null;
    }

    public void setCurBook(Book mCurBook) {
        this.mCurBook = mCurBook;
    }

    public void setPageInfo(PageInfo info,String from) {
        // Null input only adds an error view, when one is returned, on top of the current
        // children, and keeps the old pageInfo.
        if(info==null){
            ViewGroup viewGroup = getErrorLayoutView("pageInfo is null,from="+from);
            if(viewGroup!=null){
                this.addView(viewGroup,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return;
        }
        try {
            // Clears the previous page's views. The old page's bitmap is released only after the
            // new views are built.
            removeAllViews();
            Logger.e(TAG,"setPageInfo(),info.isAdvert()="+info.isAdvert()+",info.bookTitle="+info.getBookTitle());

            // Three page kinds: an ad page with video, an ad page without, and a normal page whose
            // bitmap is shown with optional ad cards.
            if(info.isAdvert()){

                if(info.isVideo()){
                    handDisplayByChapterPageVideo(info);
                }
                else {
                    handDisplayByChapterPageNormal(info);
                }
            }
            else {
                handDisplayByChapterEndAndChapterCard(info);
            }
            // Only the outgoing page's bitmap is recycled, after the new views exist, and
            // PageLayoutManager is told first.
            if(this.pageInfo!=null){
                Bitmap oldBitmap = this.pageInfo.getBitmap();
                if(oldBitmap!=null&&!oldBitmap.isRecycled()) {
                    PageLayoutManager.onBitmapReady(oldBitmap,false,"ReaderView-setPageInfo");
                    oldBitmap.recycle();
                }
            }
            this.pageInfo = info;
        }
        catch (Exception e){
            ViewGroup v = getErrorLayoutView(ExceptionUtil.getStackTrace(e));
            if(v!=null){
                this.addView(v,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            }
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the reading activity showed its full-screen video dialog; null input
     * and non-ad pages return false at once. Otherwise, for a reading caller, the countdown views
     * are refreshed and a status-2 page starts its timer.
     */
    public boolean startCheckTick(String from,PageInfo info){
        if(info==null){
            return false;
        }
        if(!info.isAdvert()){
            return false;
        }
        boolean isReading= BookReadingActivityNew.TAG.equalsIgnoreCase(from);

        boolean is_have_shown_full_ad=false;

        try{
            // The full-screen check applies only to pages with video status 2 or 3, and only while
            // the view sits inside BookReadingActivityNew.
            if(info.getVideoStatus()==2||info.getVideoStatus()==3){
                Activity parent = ActivityUtils.getActivity(this);
                if (parent instanceof BookReadingActivityNew) {
                    BookReadingActivityNew readingActivity = (BookReadingActivityNew) parent;
                    long current_ms = System.currentTimeMillis();

                    int toast_time = UserManager.getAppConfig().getToast_full_video_time();

                    // The wait is 5 minutes in debug mode, else toast_time minutes: toast_time 3
                    // gives 180000 ms. Outside debug, a toast_time of 0 or less disables the
                    // dialog through the check_time>0 test.
                    long check_time=GlobalConfig.isDebugModel()?(60000L*5):(60000L*toast_time);

                    AdPositionList adPositionList = UserManager.getAdvConfig().getReadFullScreenVideo();

                    // has_conf needs a read-full-screen-video position whose calc() resolves to a
                    // type other than none.
                    boolean has_conf=adPositionList!=null&&adPositionList.calc().getAdv_type()!= Adv_Type.none;

                    Logger.e(TAG,"startCheckTick(),toast_time="+toast_time+",has_conf="+has_conf);

                    // Elapsed time is measured from the activity's activeTime. For example,
                    // activeTime 1000000 and now 1210000 give 210000, which is at least 180000, so
                    // the dialog is tried.
                    boolean toast_full_video=current_ms-readingActivity.activeTime.get() >= check_time&&check_time>0;

                    if(has_conf&&toast_full_video){
                        // The dialog method's result decides the return value; isReading is passed
                        // through unchanged.
                        is_have_shown_full_ad= readingActivity.showFullVideoAdDialog2(isReading);

                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(is_have_shown_full_ad){
            return true;
        }

        if(isReading){
            // Works on this.pageInfo, not on info, when setting the countdown visibility.
            updateBottomView_for_c2c();
            if(info.getVideoStatus()==2){
                // Uses 1000 ms when from equals this class's TAG ignoring case, else the
                // configured duration from MILLIS_IN_FUTURE_TIME. Any running timer is replaced.
                startTimer(from, TAG.equalsIgnoreCase(from)?1000:MILLIS_IN_FUTURE_TIME());
            }
        }
        return false;
    }

    /**
     * 检测是否弹出全屏视频广告
     */
    public boolean startCheckTick2(String from,PageInfo info){
        // Runs the same full-screen check as startCheckTick without its ad-page and video-status
        // conditions, and never touches the countdown. It returns false early when the fetched ad
        // state has from-type 8 and says ads are not needed.
        if(info==null){
            return false;
        }
        AdConfig adConfig=AdvStateTask.getAdvState();
        // A null adConfig does not stop the check; it goes on to the activity test.
        if(adConfig!=null&&adConfig.getFromType()==8&&!adConfig.isNeedShowAdv()){
            Logger.e(TAG,"startCheckTick(),vip用户不显示全屏视频");
            return false;
        }
        boolean isReading= BookReadingActivityNew.TAG.equalsIgnoreCase(from);

        boolean is_have_shown_full_ad=false;

        try{
            Activity parent = ActivityUtils.getActivity(this);
            if (parent instanceof BookReadingActivityNew) {
                BookReadingActivityNew readingActivity = (BookReadingActivityNew) parent;
                long current_ms = System.currentTimeMillis();

                int toast_time = UserManager.getAppConfig().getToast_full_video_time();

                long check_time=GlobalConfig.isDebugModel()?(60000L*5):(60000L*toast_time);

                AdPositionList adPositionList = UserManager.getAdvConfig().getReadFullScreenVideo();

                boolean has_conf=adPositionList!=null&&adPositionList.calc().getAdv_type()!= Adv_Type.none;

                Logger.e(TAG,"startCheckTick(),toast_time="+toast_time+",has_conf="+has_conf);

                boolean toast_full_video=current_ms-readingActivity.activeTime.get() >= check_time&&check_time>0;

                if(has_conf&&toast_full_video){
                    is_have_shown_full_ad= readingActivity.showFullVideoAdDialog2(isReading);

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(is_have_shown_full_ad){
            return true;
        }

        return false;
    }

    /**
     * Needs both a current page and the countdown label from a status-2 layout. Status 2 shows the
     * countdown, status 3 hides it, and other statuses change nothing.
     */
    private void updateBottomView_for_c2c(){
        if(pageInfo!=null&&c2cVideoTvBefore!=null){

            if(pageInfo.getVideoStatus()==2){
                updateDaoJiShiShowOrHide(true,"updateBottomView_for_c2c()");
            }
            else if(pageInfo.getVideoStatus()==3){
                updateDaoJiShiShowOrHide(false,"updateBottomView_for_c2c()");
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While a countdown runs, only touches whose raw Y falls inside the measured ad bounds
        // reach the children; all others are consumed so the page cannot be turned. For example,
        // with bounds 600..1207 a touch at 900 passes and a touch at 1500 is swallowed.
        if(!ab_timer_finished.get()){

            int raw_Y = (int) ev.getRawY();

            // Until the post in handDisplayByChapterPageVideo has measured the ad, start_y_c2c is
            // 0 and every touch is swallowed.
            if(start_y_c2c>0) {
                if (raw_Y >= start_y_c2c && raw_Y <= end_y_c2c) {
                    return super.dispatchTouchEvent(ev);
                }
            }

            return true;
        }
        else {

            // With the timer idle, a view that is the first child of a SimpleReaderView returns
            // false, so neither it nor its children handle the event.
            if(getParent() instanceof SimpleReaderView){
                if (((SimpleReaderView) getParent()).getChildAt(0) == this) {
                    return false;
                }
            }
            return super.dispatchTouchEvent(ev);
        }

    }

    /**
     * Opens the invite page in WebViewActivity and, when hosted by the reading activity, logs a
     * click for the invite button.
     */
    private void handClick(){
        // This default is replaced by a loaded UrlConfig's friend URL, when that is not empty.
        String url = "https://activity.reader.example/free-read/friend.html?hostsdk=unshareable";
        UrlConfig info = AppConfigLoader.getUrlInfo();
        if(info!=null&&StringUtil.isNotEmpty(info.getFriend())){
            url=info.getFriend();
        }

        // The intent is built with the application context but started from the view's own
        // context.
        this.getContext().startActivity(WebViewActivity.createIntent(getMyContext(),"邀请好友",url,true));

        // Stat logging runs after the activity has started, and its failures are swallowed.
        try {
            Activity act = ActivityUtils.getActivity(this);
            if(act instanceof BookReadingActivityNew) {
                BookReadingActivityNew readingActivityNew = (BookReadingActivityNew) act;
                AdStatHelper.addToDB(readingActivityNew.buildActionLog(StatAction.click, null, "邀请好友免广告_button"));
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Inflation, widgets and size conversions use the application context, so activity theme
     * attributes do not reach these views. setBgSelf then sets a background colour and runs
     * ThemeManager.
     */
    private Context getMyContext(){
        return this.getContext().getApplicationContext();
    }


    /**
     * Decides which of the invite, watch-video and open-VIP tips to show. a00 is the current
     * page's video status, or 0 when no page is set. When a page builder calls this, this.pageInfo
     * is still the previous page.
     */
    private void updateLayoutShowOrHide(View layout_yao_qing_hao_you,View layout_look_video,View layout_open_vip_tips,String why){

        int a00=pageInfo!=null?pageInfo.getVideoStatus():0;


        long vip_time = System.currentTimeMillis();
        // 当前时间恒为正，实际总是走隐藏分支
        if(vip_time<=0&&!("1_"+ADStyle.READER_PAGE_VERTICAL).equalsIgnoreCase(why)&&a00!=2){

            layout_open_vip_tips.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity parent = getParentActivity();
                    if(parent instanceof BookReadingActivityNew){

                        BookReadingActivityNew activityNew=(BookReadingActivityNew)parent;

                        activityNew.startOpenVip(activityNew,"阅读插屏视频");
                    }
                }
            });

            AppConfig config = UserManager.getAppConfig();
            int max_count = config.getAdVideoNumber();
            int used_count= UserManager.getUsedAdVideoCount();

            int remain_count=max_count-used_count;

            if(remain_count>0){

                int adMinutes = config.getAdMinutes();

                layout_yao_qing_hao_you.setVisibility(GONE);
                layout_open_vip_tips.setVisibility(GONE);
                layout_look_video.setVisibility(VISIBLE);

                layout_look_video.findViewById(R.id.rv_look_video_gui_zhe_suo_ming).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showReadTimeExchangeDialog(getParentActivity(),adMinutes,remain_count);
                    }
                });

                try {
                    Activity parent = getParentActivity();
                    if (parent instanceof BookReadingActivityNew) {
                        BookReadingActivityNew activityNew = (BookReadingActivityNew) parent;
                        AdStatHelper.addToDB(activityNew.buildActionLog(StatAction.view, null, "看视频免广告_button"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TextView tv = layout_look_video.findViewById(R.id.rv_look_video_after_no_adv_tv);
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Activity parent = getParentActivity();
                            if (parent instanceof BookReadingActivityNew) {

                                BookReadingActivityNew activityNew = (BookReadingActivityNew) parent;
                                activityNew.lookVideoForNoAdv();

                                AdStatHelper.addToDB(activityNew.buildActionLog(StatAction.click, null, "看视频免广告_button"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                tv.setText(String.format(Locale.getDefault(), "看视频免%d分钟广告", adMinutes));
            }
            else {

                try {
                    Activity parent = getParentActivity();
                    if (parent instanceof BookReadingActivityNew) {
                        BookReadingActivityNew activityNew = (BookReadingActivityNew) parent;
                        AdStatHelper.addToDB(activityNew.buildActionLog(StatAction.view, null, "开通免广告特权_button"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                layout_open_vip_tips.setVisibility(VISIBLE);
                layout_look_video.setVisibility(GONE);
            }
        }
        else {
            // All three tips are hidden. Each of the three views must be non-null here, since
            // setVisibility is called on them without a check.
            layout_yao_qing_hao_you.setVisibility(GONE);
            layout_look_video.setVisibility(GONE);
            layout_open_vip_tips.setVisibility(GONE);
        }
    }

    private Activity getParentActivity(){
        return ActivityUtils.getActivity(this);
    }


    private void showReadTimeExchangeDialog(Activity activity,int rewardMinutes,int remainCount){

        final AlertDialog dialog = DialogFactory.create(activity);
        View window = LayoutInflater.from(activity).inflate(R.layout.dialog_tips_for_look_video,null);
        dialog.setView(activity.getLayoutInflater().inflate(R.layout.dialog_tips_for_look_video, null));
        dialog.show();
        dialog.getWindow().setContentView(window);
        TextView tv_count = window.findViewById(R.id.dialog_tips_for_look_video_count_tv);
        TextView tv_time = window.findViewById(R.id.dialog_tips_for_look_video_time_tv);

        tv_count.setText(String.format(Locale.getDefault(),"今日剩余次数：%d次",remainCount));
        tv_time.setText(String.format(Locale.getDefault(),"即可获得%d分钟无广告纯享时间",rewardMinutes)+"\n（不包括“阅读底部”及“护眼视频”广告）");

        View zhi_dao_le = window.findViewById(R.id.dialog_tips_for_look_video_zhi_dao_le_tv);
        zhi_dao_le.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams params =dialog.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width= DensityUtil.dip2px_v2(activity,278);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Parses the page content JSON into a NativeAdResponse and stores it on the PageInfo. It then
     * asks the vertical or page ad provider for a view and places it in the inflated layout. The
     * chapter title, next-chapter line, invite tip, status-bar spacer and background are set
     * whether or not an ad view was made.
     */
    private void handDisplayByChapterPageNormal(PageInfo info){
        String content = info.getPageContent();
        NativeAdResponse entity = GsonUtil.getGson().fromJson(content, NativeAdResponse.class);
        info.setAdResponse(entity);

        Logger.e("ADV_FLAG_CHOICE", TAG + "->handDisplayByChapterPageNormal(),ranId=" + entity.getRanId() + ",adStyle=" + entity.getAdvStyle());

        // Vertical style uses the vertical provider; every other style uses the page provider.
        ADRunnable ar = entity.getAdvStyle() == ADStyle.READER_PAGE_VERTICAL ? BookReadingActivityNew.getVerticalAdRunnable() : BookReadingActivityNew.getPageAdRunnable();

        AtomicInteger adStyle = new AtomicInteger(entity.getAdvStyle());

        View layoutView = getLayoutView(adStyle.get());

        if (ar != null) {
            View vv = ar.getAdvertEntityView(layoutView, entity);
            if (vv != null) {
                ViewGroup adLayout = layoutView.findViewById(R.id.rv_advert_container);

                int advWidth = SupperApplication.getScreenWidth();

                ImageView img = vv.findViewById(R.id.layout_adv_for_tt_image_view);

                Adv_Type adPlatform = Adv_Type.intValueOf(entity.getAdPlatform());

                // Sizing runs only when the ad view contains the image view id; otherwise the ad
                // view keeps its own sizes.
                if (img != null) {
                    // The base width is 76% of the screen: on a 1080 px screen, round(820.8) =
                    // 821.
                    float bl = 0.76f;
                    int img_w = Math.round(advWidth * bl);
                    int img_h = 0;
                    if (adPlatform == Adv_Type.tt) {
                        if (adStyle.get() == ADStyle.READER_PAGE_VERTICAL) {
                            // Vertical images get a 257:385 portrait box. 821 * 385 / 257 uses
                            // integer division and gives 1229, already a whole number before
                            // Math.round.
                            img_h = Math.round(img_w * 385 / 257);
                        } else {
                            // Horizontal images span the screen minus 39 dp. At density 3 that is
                            // 1080 - 117 = 963, and 963 * 9 / 16 = 541.
                            img_w = advWidth - DensityUtil.dip2px_v2(getMyContext(), 39);
                            img_h = img_w * 9 / 16;
                        }
                    } else if (adPlatform == Adv_Type.gdt) {
                        if (adStyle.get() == ADStyle.READER_PAGE_VERTICAL) {
                            img_h = Math.round(img_w * 385 / 257);
                        } else {
                            img_w = advWidth - DensityUtil.dip2px_v2(getMyContext(), 39);
                            img_h = img_w * 9 / 16;
                        }
                    } else if (adPlatform == Adv_Type.bai_du) {
                        if (adStyle.get() == ADStyle.READER_PAGE_VERTICAL) {
                            img_h = Math.round(img_w * 385 / 257);
                        } else {
                            img_w = advWidth - DensityUtil.dip2px_v2(getMyContext(), 39);
                            img_h = img_w * 9 / 16;
                        }
                    } else if (adPlatform == Adv_Type.api_magic_mobile) {
                        if (adStyle.get() == ADStyle.READER_PAGE_VERTICAL) {
                            img_h = Math.round(img_w * 385 / 257);
                        } else {
                            img_w = advWidth - DensityUtil.dip2px_v2(getMyContext(), 39);
                            // This platform uses a 640:400 box instead: 963 * 400 / 640 = 601.
                            img_h = img_w * 400 / 640;
                        }
                    } else {
                        // Unknown platforms leave img_h at 0, so the image and its parent get
                        // height 0 below; img_w is only logged.
                        img_w = 0;
                    }

                    Logger.e(TAG, "handDisplayByChapterPageNormal(),adPlatform=" + adPlatform.name() + ",adStyle=" + adStyle.get() + ",img_w=" + img_w + ",img_h=" + img_h);

                    // Only the height is applied; the width is MATCH_PARENT in both branches.
                    if (adStyle.get() == ADStyle.READER_PAGE_VERTICAL) {
                        int tt_h = img_h;
                        UriUtil.setLayoutParamsByPX(img, LayoutParams.MATCH_PARENT, tt_h);
                        // The image's parent is resized too, and the cast expects that parent to
                        // be a ViewGroup.
                        UriUtil.setLayoutParamsByPX((ViewGroup) img.getParent(), LayoutParams.MATCH_PARENT, tt_h);

                    } else {
                        UriUtil.setLayoutParamsByPX(img, LayoutParams.MATCH_PARENT, img_h);
                        UriUtil.setLayoutParamsByPX((ViewGroup) img.getParent(), LayoutParams.MATCH_PARENT, img_h);
                    }
                }

                adLayout.addView(vv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // show is called after the ad view is in the layout, but the layout joins this
                // view only at the end of the method.
                ar.show(vv, entity);

                // The no-ad image panel gets a themed background on its first child, a random
                // operate-ad config for the style, a click listener, and a status for that
                // listener.
                ViewGroup rv_advert_container_no_adv_iv = layoutView.findViewById(R.id.rv_advert_container_no_adv_iv);
                if(rv_advert_container_no_adv_iv!=null){

                    if(rv_advert_container_no_adv_iv.getChildCount()>0){
                        rv_advert_container_no_adv_iv.getChildAt(0).setBackgroundResource(BookReadingActivityNew.getAdvertBgDrawableV2());
                    }
                    OperateAd config=null;
                    if(adStyle.get() == ADStyle.READER_PAGE_VERTICAL){
                        config=BookReadingActivityNew.randomScreenVerticalBigImg();
                    }
                    else{
                        config=BookReadingActivityNew.randomScreenCrossBigImg();
                    }
                    String show_url=null;
                    if(config!=null){
                        show_url=config.getRandomUrl();
                    }
                    this.setTmpClickListener(rv_advert_container_no_adv_iv,adStyle.get(),config,show_url);

                    // Status 1 when there is no config or its random URL is empty; otherwise 3 for
                    // vertical and 2 for horizontal. The listener reads this field at click time,
                    // so setting it after attaching the listener still takes effect.
                    if(config==null||!StringUtil.isNotEmpty(show_url)) {
                        ab_no_adv_iv_status.set(1);
                    }
                    else {
                        if(adStyle.get() == ADStyle.READER_PAGE_VERTICAL) {
                            this.ab_no_adv_iv_status.set(3);
                        }
                        else {
                            this.ab_no_adv_iv_status.set(2);
                        }
                    }
                }

                Logger.e(TAG, "handDisplayByChapterPageNormal(),已展示");
            } else {
                Logger.e(TAG, "handDisplayByChapterPageNormal(),vv is null");
            }
        } else {
            Logger.e(TAG, "handDisplayByChapterPageNormal(),ar is null");
        }
        ((TextView) layoutView.findViewById(R.id.rv_book_chapter_title)).setText(info.getChapterTitle());
        // The next-chapter text is set inside a try, so a failure there does not stop the
        // remaining parts from being built.
        try{
            ((TextView) layoutView.findViewById(R.id.rv_next_chapter_info)).setText("下一章："+info.getNextChapterTitle());
        }catch (Exception e){
            e.printStackTrace();
        }
        View layout_yao_qing_hao_you = layoutView.findViewById(R.id.rv_yao_qing_hao_you_tips_tv_layout);
        if(layout_yao_qing_hao_you!=null){
            layout_yao_qing_hao_you.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handClick();
                }
            });
        }
        View layout_view_video = layoutView.findViewById(R.id.rv_look_video_after_no_adv_layout);
        View layout_open_vip_tips = layoutView.findViewById(R.id.rv_open_vip_layout);
        // Inside updateLayoutShowOrHide, the why value "1_" plus the style is compared with the
        // vertical style key.
        updateLayoutShowOrHide(layout_yao_qing_hao_you,layout_view_video,layout_open_vip_tips,"1_"+adStyle.get());

        // A blank TextView of status-bar height is inserted as the first child, pushing the
        // content below the status bar. Without status bar info nothing is inserted.
        TextView statView = new TextView(getMyContext());
        StatusBarInfo statusBarInfo = ActivityTracker.getStatusBarInfo(getMyContext());
        if(statusBarInfo!=null&&layoutView instanceof ViewGroup){
            ((ViewGroup) layoutView).addView(statView,0,new LayoutParams(LayoutParams.MATCH_PARENT,statusBarInfo.getHeight()));
        }
        addView(layoutView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Background and theme are applied last, after the layout is attached to this view.
        setBgSelf(layoutView);
    }

    /**
     * Shows the page bitmap full size, then may overlay up to two ad cards. The chapter card comes
     * from the splash provider and sits at the page's chapter-card top; the middle card comes from
     * the response's advItem and sits at its drawn Y, centred. The status numbers only feed the
     * logs: 1 added, -1 no provider or branch not reached, -2 no view, -3 no entity.
     */
    private void handDisplayByChapterEndAndChapterCard(PageInfo info){
        ImageView imageView = new ImageView(getMyContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The ImageView holds the page bitmap directly. setPageInfo recycles a page's bitmap only
        // when a later page replaces it, and destory recycles it at teardown.
        imageView.setImageBitmap(info.getBitmap());
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        boolean need_chapter_card = info.isNeedChapterCard();
        int new_chapter_card_status = -1;//-1：分支未走到
        int middle_card_chapter_status = -1;//-1：分支未走到

        if(GlobalConfig.isDebugModel()){
            Logger.e(TAG,"handDisplayByChapterEndAndChapterCard(),pageContent=["+info.getPageContent()+"]");

        }

        // The chapter card needs both the page's need flag and its enabled flag.
        if (need_chapter_card&&info.isChapterCardEnabled()) {
            ADRunnable ar = MainActivity.getSplashAd();

            if (ar != null) {
                View chapter_end_view = getChapterEndLayoutView();

                NativeAdResponse splashAdvertEntity = ar.getAdvertEntity(TAG+"_handDisplayByChapterEndAndChapterCard()",null);

                if (splashAdvertEntity != null) {

                    info.setAdResponse(splashAdvertEntity);

                    int adv_card_img_w = SupperApplication.getScreenWidth();

                    // More than one image URL selects the multi-image card height; none or one
                    // selects the single-image height.
                    int adv_card_img_h=splashAdvertEntity.getImgUrlLst()!=null&&splashAdvertEntity.getImgUrlLst().size()>1
                            ?AdvLayoutHelper.getMultiImageCardHeight():AdvLayoutHelper.getSingleImageCardHeight();

                    // ReaderView.this is passed as the container argument, not the inflated
                    // chapter-end layout.
                    View vv = ar.getAdvertEntityView(ReaderView.this,splashAdvertEntity);

                    if (vv != null) {
                        ViewGroup adLayout = chapter_end_view.findViewById(R.id.rv_advert_container);
                        // The card is screen-wide, takes its height from AdvLayoutHelper, is
                        // top-aligned, and uses the chapter-card top as its margin.
                        RelativeLayout.LayoutParams params_card_view = new RelativeLayout.LayoutParams(adv_card_img_w, adv_card_img_h);
                        params_card_view.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params_card_view.topMargin = info.getChapterCardTop();

                        adLayout.addView(vv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        addView(chapter_end_view, params_card_view);
                        // show runs after both the ad view and its card layout are attached.
                        ar.show(vv, splashAdvertEntity);
                        new_chapter_card_status = 1;//添加成功
                    } else {
                        new_chapter_card_status = -2;//广告实体View添加失败
                    }
                } else {
                    new_chapter_card_status = -3;//没有广告实体
                }
            } else {
                new_chapter_card_status = -1;//没有对应广告提供者
            }

            if(new_chapter_card_status==1){
                Logger.e(TAG,"handDisplayByChapterEndAndChapterCard(),card_view 已添加");
            }
            else {
                Logger.e(TAG,"handDisplayByChapterEndAndChapterCard(),card_view 添加失败,st="+new_chapter_card_status);
            }
        }

         // Read after the chapter card step, so a splash entity stored above can also feed the
         // middle card if it carries an advItem.
         NativeAdResponse adResponse = info.getAdResponse();

        if(adResponse!=null&&adResponse.getAdvItem()!=null){

            AdvertSmallItem advertSmallItem = adResponse.getAdvItem();
            ADRunnable ar = BookReadingActivityNew.getChapterCardAd();

            if(ar!=null) {
                info.setAdResponse(adResponse);
                int final_width = AdvLayoutHelper.getMiddleCardWidth();
                int final_height = advertSmallItem.getHeight();

                View view = ar.getAdvertEntityView(ReaderView.this,adResponse);
                if(view!=null){
                    try {
                        // The provider's view may already have a parent. It is detached first
                        // because ViewGroup.addView throws for a view that already has one.
                        ViewParent parent = view.getParent();
                        if(parent!=null&&parent instanceof ViewGroup){
                            ((ViewGroup) parent).removeView(view);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    LayoutParams params_card_view = new LayoutParams(final_width, final_height);
                    params_card_view.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params_card_view.topMargin = advertSmallItem.getDrawStartY();
                    // Centres the card: a 1080 px screen and a 960 px card give a left margin of
                    // 60.
                    params_card_view.leftMargin=(SupperApplication.getScreenWidth()-final_width)/2;

                    addView(view,params_card_view);
                    // For the tt type, show gets the inner container view; other types get the
                    // whole view.
                    if(ar.getAdvType()== Adv_Type.tt){
                        ar.show(view.findViewById(R.id.rv_advert_container_for_tt),adResponse);
                    }
                    else {
                        ar.show(view,adResponse);
                    }

                    // Background and panel setup run only after a successful add.
                    setBgSelfForCard(view);
                    middle_card_chapter_status=1;
                }
                else {
                    middle_card_chapter_status=-2;//广告实体View添加失败
                }
            }
            else {
                middle_card_chapter_status=-1;//没有对应广告提供者
            }
            if(middle_card_chapter_status==1){
                Logger.e(TAG,"setPageInfo(),middle_card_view 已添加");
            }
            else {
                Logger.e(TAG,"setPageInfo(),middle_card_view 添加失败,st="+middle_card_chapter_status);
            }
        }
    }

    /**
     * Picks the provider and layout by video status. Statuses 2 and 3 use PageLayoutManager
     * providers (true and false) with the c2c layout; any other status uses the main activity's
     * video provider with the plain video layout. With no provider the method returns before
     * anything is added, and the view stays empty.
     */
    private void handDisplayByChapterPageVideo(PageInfo info){
        String content = info.getPageContent();
        NativeAdResponse advertEntity = GsonUtil.getGson().fromJson(content,NativeAdResponse.class);
        info.setAdResponse(advertEntity);

        ADRunnable advertRunnable = null;
        ViewGroup vv = null;

        int videoStatus = info.getVideoStatus();

        String module_tip="";
        if (videoStatus == 2) {
            advertRunnable = PageLayoutManager.getAdvProvider(true);
            vv = getVideoLayoutViewC2C();

            module_tip="章节_插屏_视频";
        } else if(videoStatus == 3){
            advertRunnable = PageLayoutManager.getAdvProvider(false);
            vv = getVideoLayoutViewC2C();

            module_tip="章节_插屏_大图";

        } else {
            advertRunnable = MainActivity.getVideoAd();
            vv = getVideoLayoutView();

            module_tip="内容_插屏_视频";
        }
        if (advertRunnable == null) {

            Logger.e(TAG,"handDisplayByChapterPageVideo(),A001,videoType="+module_tip+",ar is null");
            return;
        }

        Logger.e(TAG,"handDisplayByChapterPageVideo(),A001,videoType="+module_tip+"videoStatus="+videoStatus+",ar="+advertRunnable.getClass().getSimpleName());

        int screen_width = SupperApplication.getScreenWidth();

        ViewGroup adLayout = vv.findViewById(R.id.rv_advert_container);

        Adv_Type adv_type= Adv_Type.none;

        // The concrete ad type is known only through AdvProxyByChapterPageV2, looked up by the
        // entity's UUID key. Other providers leave it as none, which skips the resizing below.
        if(advertRunnable instanceof AdvProxyByChapterPageV2){
            adv_type=((AdvProxyByChapterPageV2) advertRunnable).getAdRunnableByNarUUID(advertEntity.getUuidKey()).getAdvType();
        }

        Adv_Type video_adv_type=Adv_Type.tt;

        View advertView = advertRunnable.getAdvertEntityView(vv,advertEntity);

        if (advertView != null) {

            if(adv_type== Adv_Type.tt){
                // The video area is screen width at 1280:720; a 1080 px screen gives 1080 * 720 /
                // 1280 = 607 after integer division.
                int view_height=screen_width*720/1280;
                ViewGroup view_video=advertView.findViewById(R.id.layout_adv_for_tt_image_view_layout);
                UriUtil.setLayoutParamsByPX(view_video,screen_width,view_height);

                ViewGroup view_video_parent=(ViewGroup)view_video.getParent();
                if(view_video_parent!=null){
                    UriUtil.setLayoutParamsByPX(view_video_parent,screen_width,view_height);
                }
            }
            else if(adv_type== Adv_Type.gdt){
                int view_height=screen_width*720/1280;
                View view_video=advertView.findViewById(R.id.layout_adv_for_gdt_media);
                UriUtil.setLayoutParamsByPX(view_video,screen_width,view_height);

                ViewGroup view_video_parent=(ViewGroup)view_video.getParent();
                if(view_video_parent!=null){
                    UriUtil.setLayoutParamsByPX(view_video_parent,screen_width,view_height);
                }
            }

            adLayout.addView(advertView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            advertRunnable.show(advertView, advertEntity);


            // Measured in a post so that layout has run and getLocationOnScreen and getHeight
            // return real values. The bounds feed dispatchTouchEvent and stay until another video
            // page measures again.
            advertView.post(new Runnable() {
                @Override
                public void run() {
                    int[] position = new int[2];
                    advertView.getLocationOnScreen(position);
                    start_y_c2c= position[1];
                    end_y_c2c=start_y_c2c+advertView.getHeight();

                    Logger.e(TAG,"handDisplayByChapterPageVideo(),A002,start_y_c2c="+start_y_c2c+",end_y_c2c="+end_y_c2c);
                }
            });

        } else {

            Logger.e(TAG,"handDisplayByChapterPageVideo(),A003,getAdvertEntityView() is null,ar="+advertRunnable.getClass().getSimpleName());
        }
        ((TextView) vv.findViewById(R.id.rv_book_chapter_title)).setText(info.getChapterTitle());
        try {
            ((TextView) vv.findViewById(R.id.rv_next_chapter_info)).setText("下一章："+info.getNextChapterTitle());
        }catch (Exception e){
            e.printStackTrace();
        }

        //处理邀请好友tip
        View rv_yao_qing_hao_you_tips_tv_layout = vv.findViewById(R.id.rv_yao_qing_hao_you_tips_tv_layout);
        if(rv_yao_qing_hao_you_tips_tv_layout!=null){
            rv_yao_qing_hao_you_tips_tv_layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handClick();
                }
            });
        }

        View layout_view_video = vv.findViewById(R.id.rv_look_video_after_no_adv_layout);
        View layout_open_vip_tips = vv.findViewById(R.id.rv_open_vip_layout);

        // Status 2 shows the countdown group, binds the two countdown views into fields and writes
        // the first label with the full configured duration. The timer itself starts later, from
        // startCheckTick.
        if(videoStatus==2){
            ViewGroup rv_open_c2c_layout_total = vv.findViewById(R.id.rv_open_c2c_layout_total);
            rv_open_c2c_layout_total.setVisibility(VISIBLE);
            c2cVideoTvBefore =rv_open_c2c_layout_total.findViewById(R.id.rv_open_c2c_layout_child_1);
            c2cVideoLayoutAfter=rv_open_c2c_layout_total.findViewById(R.id.rv_open_c2c_layout_child_2);

            // videoStatus==2 holds here, so the countdown is requested shown.
            // updateDaoJiShiShowOrHide reads this.pageInfo, which still refers to the previous
            // page at this point.
            updateDaoJiShiShowOrHide(videoStatus==2,"handDisplayByChapterPageVideo(A)");
            // handOnTimerTick posts the text update through AppHandler's task handler rather than
            // setting it right away.
            handOnTimerTick(MILLIS_IN_FUTURE_TIME());
        }
        else {
            // Other statuses hide any countdown views kept from an earlier status-2 page and
            // choose among the tip layouts.
            updateDaoJiShiShowOrHide(false,"handDisplayByChapterPageVideo(B)");
            //处理配置显示邀请好友还是看视频免广告的逻辑
            updateLayoutShowOrHide(rv_yao_qing_hao_you_tips_tv_layout,layout_view_video,layout_open_vip_tips,"2");
        }

        addView(vv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Runs before setPageInfo assigns the new page, so it acts on the previous page's status.
        updateBottomView_for_c2c();

        setBgSelf(vv);

    }



    /**
     * Countdown length comes from switch config a04, in seconds, capped at 10: a04 15 gives 10000
     * ms, and a04 7 gives 7000 ms.
     */
    private  long MILLIS_IN_FUTURE_TIME(){
        int a04 = UserManager.getSwitchConfig().getA04();

        int real_time= a04>10?10:a04;

        return real_time * 1000;
    }

    /**
     * Replaces any running countdown with one that ticks every 1000 ms. Each tick updates the
     * label, and onFinish restores normal touch dispatch.
     */
    private void startTimer(String from,long time){
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        Logger.e(TAG,"startTimer(),from="+from+",time="+(time/1000));

        mCountDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                Logger.e(TAG,"onTick(),"+(millisUntilFinished/1000));
                handOnTimerTick(millisUntilFinished);
            }


            @Override
            public void onFinish() {
                Logger.e(TAG,"onFinish()");
                ab_timer_finished.set(true);
                handOnTimerFinish();
            }

        };
        // ab_timer_finished goes false before start(), because start() may call onFinish at once.
        // onFinish sets it back to true, which re-enables normal touch dispatch and lets the
        // after-layout appear.
        ab_timer_finished.set(false);
        mCountDownTimer.start();
    }

    private void handOnTimerTick(long time){
        // Integer division truncates: 4999 ms left shows 4.
        final int time_ms=(int)(time/1000);
        // Does nothing until a status-2 layout has bound the label.
        if(c2cVideoTvBefore==null){
            return;
        }

        AppHandler.getTaskHandler().post(new Runnable() {
            @Override
            public void run() {

                c2cVideoTvBefore.setText("（"+time_ms+"秒）后可继续阅读下一章节");

                // Re-shows the countdown if something hid it while the timer runs.
                if(c2cVideoTvBefore.getVisibility()!=VISIBLE){
                    updateDaoJiShiShowOrHide(true,"handOnTimerTick()");
                }
            }
        });


    }

    private void handOnTimerFinish(){
        // Needs both countdown views, and posts the hide through the task handler like the tick
        // updates.
        if(c2cVideoTvBefore==null||c2cVideoLayoutAfter==null){
            return;
        }
        AppHandler.getTaskHandler().post(new Runnable() {
            @Override
            public void run() {
                updateDaoJiShiShowOrHide(false,"handOnTimerFinish()");
            }
        });
    }

    /**
     * On status-2 pages the label shows when requested, and the after layout shows only when the
     * label is hidden and no timer runs; every other status hides both. It expects
     * c2cVideoLayoutAfter to be set whenever c2cVideoTvBefore is, since both are bound together.
     */
    private void updateDaoJiShiShowOrHide(boolean is_show_dao_ji_shi,String from){
        if(c2cVideoTvBefore==null){
            return;
        }
        if(pageInfo==null){
            return;
        }
        Logger.e(TAG,"updateDaoJiShiShowOrHide(),from="+from);

        if(pageInfo.getVideoStatus()==2) {
            c2cVideoTvBefore.setVisibility(is_show_dao_ji_shi ? VISIBLE : GONE);

            if (!is_show_dao_ji_shi && ab_timer_finished.get()) {
                c2cVideoLayoutAfter.setVisibility(VISIBLE);
            } else {
                c2cVideoLayoutAfter.setVisibility(GONE);
            }
        }
        else {
            c2cVideoTvBefore.setVisibility(GONE);
            c2cVideoLayoutAfter.setVisibility(GONE);
        }
    }


    /**
     * Styles a middle ad card: the bottom bar background, then the no-ad image panel set up as
     * horizontal (status 2 or 1, never 3), then the theme.
     */
    private  void setBgSelfForCard(View view){
        if(view==null){
            return;
        }

        View layoutBottomLayout = view.findViewById(R.id.layout_adv_for_tt_bottom_layout);
        if(layoutBottomLayout!=null){
            layoutBottomLayout.setBackgroundColor(BookReadingActivityNew.getAdvCardBgColor());
        }

        ViewGroup rv_advert_container_no_adv_iv = view.findViewById(R.id.rv_advert_container_no_adv_iv);
        if(rv_advert_container_no_adv_iv!=null){
            if(rv_advert_container_no_adv_iv.getChildCount()>0){
                rv_advert_container_no_adv_iv.getChildAt(0).setBackgroundResource(BookReadingActivityNew.getAdvertBgDrawableV2());
            }
            OperateAd config= BookReadingActivityNew.randomScreenCrossBigImg();
            String show_url=null;
            if(config!=null){
                show_url=config.getRandomUrl();
            }
            this.setTmpClickListener(rv_advert_container_no_adv_iv,ADStyle.READER_PAGE_HORIZONTAL,config,show_url);
            if(config==null||!StringUtil.isNotEmpty(show_url)) {
                ab_no_adv_iv_status.set(1);
            }
            else {
                this.ab_no_adv_iv_status.set(2);
            }
        }
        ThemeManager.getInstance().applyTheme(view);
    }


    /**
     * Failures while colouring or theming are swallowed, so the page still shows.
     */
    private void setBgSelf(View view){
        if(view==null){
            return;
        }
        try {
            view.setBackgroundColor(BookReadingActivityNew.getAdvCardBgColor());
            ThemeManager.getInstance().applyTheme(view);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * At bind time, when hosted by the reading activity, logs a view event for the panel with its
     * config, position and URL. It then attaches a click handler that acts on ab_no_adv_iv_status
     * as it is at click time.
     */
    private void setTmpClickListener(View btn, int adStyle, OperateAd config, String showUrl){

        Activity act = ActivityUtils.getActivity(this);

        String m = "";

        if(adStyle== ADStyle.READER_PAGE_VERTICAL){
            m="阅读插屏大图"+"（竖图）";
        }
        else {
            m="阅读插屏大图"+"（横图）";
        }

        Logger.e(TAG,"setTmpClickListener()");
        if(act instanceof BookReadingActivityNew) {
            BookReadingActivityNew readingActivityNew= (BookReadingActivityNew) act;

            Map<String,Object> paramsV= new HashMap<String,Object>();
            paramsV.put("config",config);
            paramsV.put("position",m);
            paramsV.put("show_url",showUrl);
            AdStatHelper.addToDB(readingActivityNew.buildActionLog(StatAction.view, null, "活动入口").addParamForAction(paramsV));
        }
        String finalM = m;
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity clickedActivity = ActivityUtils.getActivity(ReaderView.this);
                if(clickedActivity instanceof BookReadingActivityNew) {

                    BookReadingActivityNew readingActivityNew= (BookReadingActivityNew) clickedActivity;

                    // ab records whether any branch handled the click; if none did, the VIP flow
                    // opens as a fallback.
                    AtomicBoolean ab=new AtomicBoolean(false);

                    if(ab_no_adv_iv_status.get()==1){
                        ab.set(true);

                        readingActivityNew.startOpenVip(readingActivityNew, finalM);
                    }
                    else if(ab_no_adv_iv_status.get()==2) {
                        // A config is fetched again at click time to get the land; the logged
                        // config and showUrl are the ones captured at bind time.
                        OperateAd oa =BookReadingActivityNew.randomScreenCrossBigImg();
                        if (oa != null) {
                            LandInfo land = oa.getLand();
                            if (land != null) {

                                ab.set(true);

                                land.setWhereFrom(finalM);
                                LandTypeRouter.dispatchLand(clickedActivity, land);

                                Map<String,Object> paramsV= new HashMap<String,Object>();
                                paramsV.put("config",config);
                                paramsV.put("position", finalM);
                                paramsV.put("show_url",showUrl);
                                AdStatHelper.addToDB(readingActivityNew.buildActionLog(StatAction.click, null, "活动入口").addParamForAction(paramsV));
                            }
                        }
                    }
                    else if (ab_no_adv_iv_status.get() == 3) {

                        OperateAd oa = BookReadingActivityNew.randomScreenVerticalBigImg();
                        if (oa != null) {
                            LandInfo land = oa.getLand();
                            if (land != null) {

                                ab.set(true);

                                land.setWhereFrom(finalM);
                                LandTypeRouter.dispatchLand(clickedActivity, land);

                                Map<String,Object> paramsV= new HashMap<String,Object>();
                                paramsV.put("config",config);
                                paramsV.put("position", finalM);
                                paramsV.put("show_url",showUrl);
                                AdStatHelper.addToDB(readingActivityNew.buildActionLog(StatAction.click, null, "活动入口").addParamForAction(paramsV));
                            }
                        }
                    }
                    else {
                        // Status 0, or any other value, only shows a debug toast and then falls
                        // through to the VIP fallback.
                        if(GlobalConfig.isDebugModel()||GlobalConfig.isTestModel()) {
                            ToastUtil.show(SupperApplication.getInstance(), "st=" + ab_no_adv_iv_status.get(), Toast.LENGTH_LONG);
                        }
                    }

                    if(!ab.get()) {
                        readingActivityNew.startOpenVip(readingActivityNew,finalM);
                    }
                }
                else {
                    // Outside the reading activity, the click only shows a toast naming the
                    // activity class, or null.
                    String name = clickedActivity != null ? clickedActivity.getClass().getName() : "null";
                    ToastUtil.show(SupperApplication.getInstance(),"act="+name);
                }
            }
        });
    }
}
