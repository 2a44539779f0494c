package com.pelverix.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.EventTarget;
import com.core.sdk.core.Logger;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.pelverix.R;
import com.pelverix.adapter.GlobalSearchAdapter;
import com.pelverix.adt.AdvProxyByChapterCard;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.model.ActionCard;
import com.pelverix.model.ChapterTouchListener;
import com.pelverix.model.PagePositionRecord;
import com.pelverix.model.VipRemindConfig;
import com.pelverix.task.LoadVipRemindConfigTask;
import com.pelverix.util.BookUtil;
import com.pelverix.util.ReadTimeTracker;
import com.pelverix.util.RestWindowHelper;
import com.pelverix.util.UserManager;
import com.pelverix.widget.BatteryView;
import com.yq.adt.ADCallback;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import ad.model.AdConfig;
import app.device.DeviceInfo;
import kit.NetworkUtil;
import kit.ToastUtil;
import app.reader.BaseContent;
import app.reader.ChapterCallbackHub;
import app.stat.PageKey;
import tracker.ActivityTracker;

import pub.devrel.easypermissions.EasyPermissions;

import roboguice.inject.InjectView;

public class BookReadingActivityNew extends R2cActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, ReaderEventListener, ReaderCallback, EasyPermissions.PermissionCallbacks,
        ChapterCallbackHub {

    public static final String TAG = BookReadingActivityNew.class.getSimpleName();

    public final static EventTarget LOGGER = new EventTarget(BookReadingActivityNew.class.getName());

    /**
     * 把搜索结果添加到列表的句柄
     */
    public static class SearchResultHandler extends Handler {

        private WeakReference<GlobalSearchAdapter> adapterRef = null;

        public SearchResultHandler(GlobalSearchAdapter adp) {
            super();
            if (adp != null) {
                adapterRef = new WeakReference<>(adp);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The adapter is held weakly. Once it is collected, every message is dropped.
            if (adapterRef == null || adapterRef.get() == null) {
                return;
            }
            GlobalSearchAdapter adp = adapterRef.get();
            // Only this what value is handled, and its obj must be a BookUtil.SearchResult. Each
            // result is appended and the list is refreshed right away.
            if (msg.what == 1380095568) {
                BookUtil.SearchResult sr = (BookUtil.SearchResult) (msg.obj);
                adp.addItem(sr, null);
                adp.notifyDataSetChanged();
            }
        }
    }

    private static class ReadSynthesizerListener implements SynthesizerListener {

        WeakReference<BookReadingActivityNew> activityRef;
        private final String tag;
        private final AtomicLong speakStartTime;
        private final AtomicLong totalReadTime;

        public ReadSynthesizerListener(BookReadingActivityNew activity) {
            this.tag = "ReadSynthesizerListener";
            this.activityRef = new WeakReference<>(activity);
            this.speakStartTime = new AtomicLong(0);
            this.totalReadTime = new AtomicLong(0);
        }

        @Override
        public void onSpeakBegin() {
            Logger.e(tag, "onSpeakBegin()");
            speakStartTime.set(System.currentTimeMillis());
        }

        @Override
        public void onSpeakPaused() {
            Logger.e(tag, "onSpeakPaused()");
            addReadTime2("onSpeakPaused()");

        }

        @Override
        public void onSpeakResumed() {
            Logger.e(tag, "onSpeakResumed()");
            speakStartTime.set(System.currentTimeMillis());
        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {
        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {
        }

        @Override
        public void onCompleted(SpeechError speechError) {
            Logger.e(tag, "onCompleted()");
            // 记时
            addReadTime2("onCompleted()");
            // endReached means this completion is the final one. The helper is stopped, released
            // and nulled in that order, and the flag is cleared for the next session. Any other
            // completion hands speechError to handleSpeechError.
            if (activityRef.get() != null && activityRef.get().endReached.get()) {
                activityRef.get().endReached.set(false);
                if (activityRef.get().ttsHelper != null) {
                    activityRef.get().ttsHelper.stop();
                    activityRef.get().ttsHelper.release();
                    activityRef.get().ttsHelper = null;
                }
            } else {
                BookReadingActivityNew.handleSpeechError(speechError, activityRef.get());
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }

        /**
         * Returns whole seconds. A positive accumulated total wins, e.g. 65400 ms gives 65. With
         * no total, the open span since speakStartTime is used, but never less than 1000 ms, so it
         * gives at least 1. A negative start gives 0.
         */
        private long getReadTime2() {
            long read_start_time = speakStartTime.get();
            long read_total_time = totalReadTime.get();
            long readTime = read_total_time;
            if (read_total_time <= 0) {
                if (read_start_time < 0) {
                    Logger.e(tag, "getReadTime(),read_start_time=0");
                    return 0;
                }
                readTime = Math.max(1000, System.currentTimeMillis() - read_start_time);
            }
            long returnValue = readTime / 1000;
            Logger.e(tag, "getReadTime(),read_total_time=" + read_total_time + ",returnValue=" + returnValue);
            return returnValue;
        }

        /**
         * Closes the open speech span into totalReadTime. A zero start means no span is open, so
         * nothing is added. A span under 1000 ms is rejected and the start is kept, so the span
         * keeps growing. For example, a pause at 600 ms adds nothing, and completion at 3000 ms
         * then adds 3000.
         */
        private void addReadTime2(String from) {
            long now = System.currentTimeMillis();

            if (speakStartTime.get() == 0) {
                Logger.e(tag, "addReadTime(),失败,read_start_time=0,from=" + from);
                return;
            }

            long rt = now - speakStartTime.get();
            if (rt < 1000) {
                Logger.e(tag, "addReadTime(),失败,rt=" + rt + ",from=" + from);
                return;
            }
            totalReadTime.addAndGet(rt);
            Logger.e(tag, "addReadTime(),成功,rt=" + rt + ",from=" + from);
            // Clearing the start makes a second pause or completion without a resume add nothing,
            // so no time is counted twice.
            speakStartTime.set(0);
        }

        private void resetReadTime() {
            totalReadTime.set(0);
            speakStartTime.set(0);
        }
    }

    private static class SynthesizerInitListener implements InitListener {
        LinkedBlockingQueue<PagePositionRecord> pendingQueue;
        WeakReference<BookReadingActivityNew> activityRef;


        public SynthesizerInitListener(LinkedBlockingQueue<PagePositionRecord> pendingQueue, BookReadingActivityNew activity) {
            this.pendingQueue = pendingQueue;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onInit(int code) {
            // The listener holds the activity weakly and does nothing once it has been collected.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            BookReadingActivityNew activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // On failure the helper is released and nulled, so later null checks skip speech. Code
            // 21001 also shows a confirm dialog.
            if (code != ErrorCode.SUCCESS) {
                ToastUtil.show(SupperApplication.getInstance(), "初始化失败，ErrorCode=" + code);
                activity.ttsHelper.release();
                activity.ttsHelper = null;
                if (code == 21001) {
                    SupperActivity.showConfirmDialog(activity, "提示", "请手动启动语记助手！", "确定", null, null);
                }
            } else {
                // A success while the helper is missing or already initialized is not treated as a
                // first start. The flag is cleared, a dialog is shown unless the activity is
                // destroyed, and the helper is released and nulled.
                if (activity.ttsHelper == null || activity.ttsHelper.isInitialized()) {
                    if (activity.ttsHelper != null) {
                        activity.ttsHelper.setInitialized(false);
                    }
                    if (activity.ttsHelper == null) {
                        return;
                    }
                    if (!activity.isSelfDestoryed()) {
                        SupperActivity.showConfirmDialog(activity, "温馨提示", "讯飞语音服务已被系统停止，建议您先关闭掉一些其它程序再试试！", "确定", null, null);
                    }
                    if (activity.ttsHelper != null) {
                        activity.ttsHelper.release();
                        activity.ttsHelper = null;
                    }
                } else {
                    // First successful init. Speech is paused before resuming. peek leaves the
                    // head in the queue, so speakQueue still gets every pending record, starting
                    // from the head position.
                    activity.ttsHelper.setInitialized(true);
                    activity.pauseSpeech();
                    if (pendingQueue != null && pendingQueue.size() > 0) {
                        PagePositionRecord postion = pendingQueue.peek();
                        activity.ttsHelper.setStartPosition(postion);
                        activity.speakQueue(pendingQueue, true);
                    } else {
                        activity.replaySpeech();
                    }
                }
            }
        }
    }

    private class ReaderTouchListener implements ChapterTouchListener {
        float downX, downY;

        @Override
        public boolean onMyTouch(MotionEvent event) {
            try {
                // The down point is kept so UP can tell a tap from a drag. Moving more than 10 px
                // on either axis counts as a drag.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                }
                PageInfo pageInfo = null;
                List<BaseContent> baseContentList = null;
                if (readerView != null) {
                    pageInfo = readerView.getCurPageInfo();
                    if (pageInfo != null) {
                        baseContentList = pageInfo.getContents();
                    }
                }
                BaseContent content = null;
                // Only a page whose second content item has ct 2 gets tap handling here. A tap
                // inside that item's raw Y range reopens the current chapter and consumes the
                // event, even when the network is off.
                if (baseContentList != null && baseContentList.size() > 1 && baseContentList.get(1).getCt() == 2) {
                    content = baseContentList.get(1);

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10) {
                            return false;
                        }
                        Logger.e(BookReadingActivityNew.this.tag, "startY=" + downY + ",rawStartY=" + content.getRawStartY() + ",rawEndY=" + content.getRowEndY());
                        if (downY > content.getRawStartY() &&
                                downY < content.getRowEndY()) {
                            if (NetworkUtil.isAvailable(SupperApplication.getInstance()) == false) {
                                ToastUtil.show(SupperApplication.getInstance(), "请把你的网络打开后再试！");
                            } else {
                                try {
                                    int cIndex = pageInfo.getChapter().getChapterIndex();
                                    ReadRecord cur_rd = new ReadRecord();
                                    cur_rd.setChapterIndex(cIndex);
                                    startBookOpenInit(cur_rd, false, "onMyTouch()");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return true;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (ttsHelper != null && ttsHelper.isActive()) {
                float px = event.getX();
                float py = event.getY();

                // A touch at exactly the bottom-right pixel is always passed through, never
                // consumed.
                if (px == SupperApplication.getScreenWidth() - 1 && py == SupperApplication.getScreenHeight() - 1) {
                    return false;
                }
                // The middle third of the width, e.g. 356.4 to 712.8 px on a 1080 px screen.
                // During speech every action there is consumed, so the reader does not react. Only
                // a tap UP opens the voice menu.
                if ((px < SupperApplication.getScreenWidth() * 0.66f) && (px > SupperApplication.getScreenWidth() * 0.33f)) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10) {
                            return false;
                        }
                        updateVoiceMenu(false, 0);
                        return true;
                    }
                    return true;
                }
            }
            return false;
        }
    }

    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent
                    .getAction())) {
                Bundle extrasBundle = intent.getExtras();
                // The raw level extra is passed on unscaled.
                int level = extrasBundle.getInt("level");// 接收电池信息
                batteryView.setPower(level);
            }
        }

    }

    private int lastSelectedIndex;
    /**
     * Static, so it is shared by every instance of this activity. Each init replaces it.
     */
    private static volatile AdvProxyByChapterCard chapterAdProxy = null;

    /**
     * Loads the chapter-middle ad only when the ad switch is on, a config exists and it has
     * chapter content configured.
     */
    private void initChapterMiddleAd() {
        if (!UserManager.isAdSwitchOn()) {
            Logger.e("TAG_ADV_SDK_INIT", "initChapterMiddleAdRunnable(),广告开关~关闭");
            return;
        }

        AdConfig pp = UserManager.getAdConfig();
        if (pp == null) {
            return;
        }
        if (pp.getChapterContent() == null) {
            Logger.e("TAG_ADV_SDK_INIT", "initChapterMiddleAdRunnable(),pp is null,没有配置卡片广告");
            return;
        }
        chapterAdProxy = new AdvProxyByChapterCard(this, getAdTitle(5), PageKey.yu_du);
        chapterAdProxy.initAd(TAG);
        chapterAdProxy.load();
    }


    private void loadVipRemindWindow() {
        new LoadVipRemindConfigTask(this) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                showRemindWindow((VipRemindConfig) o);
            }

            // super.onSuccess runs before the null check, so it is called even for a null config.
            protected void showRemindWindow(VipRemindConfig config) throws Exception {
                super.onSuccess(config);
                if (config == null) {
                    return;
                }
                // Index 0 is used when the tracker has no record of this activity.
                int activityIndex = 0;
                if (ActivityTracker.isAttached(BookReadingActivityNew.this)) {
                    activityIndex = ActivityTracker.get((Context) BookReadingActivityNew.this).getIndex();
                }
                ActionCard card = new ActionCard(3, config.getTitle(), config.getDesc(), config.getBtnLabel());
                card.setIcon(config.getIcon());
                card.setBgColor(BookReadingActivityNew.getBgColor());
                card.setNight(ReaderStyle.isNightMode());
                card.setLandModel(config.getLand());
                RestWindowHelper.attachTo(BookReadingActivityNew.this).showRestWindow(activityIndex, 15000L, card);
            }
        }.execute();
    }


    @Override
    protected boolean needTj() {
        return false;
    }

    @InjectView(R.id.layout_reader_progress_seekbar_day)
    SeekBar daySeekBar;

    private class ActivityAdCallback extends ADCallback {

        BookReadingActivityNew activity;

        @Override
        public void onAdPresent(PresentModel presentModel) {
        }

        @Override
        public void onAdClick(ClickModel clickModel) {
            activity.uploadChapterEndClickTj(clickModel);
        }

        @Override
        public void onAdDismissed(DismissModel dismissModel) {
        }

        @Override
        public void onAdFailed(FailModel failModel) {
        }
    }

    private class PageAdCallback extends ADCallback {

        @Override
        public void onAdPresent(PresentModel presentModel) {
        }

        @Override
        public void onAdClick(ClickModel clickModel) {
            BookReadingActivityNew.this.uploadClickTj(clickModel);
        }

        @Override
        public void onAdDismissed(DismissModel dismissModel) {
        }

        @Override
        public void onAdFailed(FailModel failModel) {
        }

        @Override
        public void onDisLike(PresentModel presentModel) {
            // A dislike is logged with its reason, and then the page is turned.
            Object reason = presentModel.get("dis_like_reason");
            Logger.e("ALL_UPLOAD_TJ_PAGE_CLICK", "onDisLike(),reason=" + reason);
            turnPage(true);
        }
    }

    private class AdClickCallback extends ADCallback {

        @Override
        public void onAdPresent(PresentModel presentModel) {

        }

        @Override
        public void onAdClick(ClickModel clickModel) {
            uploadClickTj(clickModel);
        }

        @Override
        public void onAdDismissed(DismissModel dismissModel) {

        }

        @Override
        public void onAdFailed(FailModel failModel) {

        }
    }


    private void onTopBannerIconClick() {
    }


    private void onRdCloseClick() {

    }


    private class ChapterMiddleAdCallback extends ADCallback {


        @Override
        public void onAdPresent(PresentModel presentModel) {

        }

        @Override
        public void onAdClick(ClickModel clickModel) {
            reportMiddleAdClick(clickModel);
        }

        @Override
        public void onAdDismissed(DismissModel dismissModel) {

        }

        @Override
        public void onAdFailed(FailModel failModel) {

        }

        @Override
        public void onDisLike(PresentModel presentModel) {
            Object reason = presentModel.get("dis_like_reason");
            Logger.e("ALL_UPLOAD_TJ_CHAPTER_MIDDLE_CLICK", "onDisLike(),reason=" + reason);
        }
    }

    private class AdCountDownTimer extends CountDownTimer {

        AdCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks stop once the activity is destroyed. A cancelled timer never reaches onFinish,
            // so no video is shown then.
            if (isDestroyed()) {
                this.cancel();
            } else {
                // Seconds are truncated, e.g. 4999 ms shows 4.
                countdownTextView.setText(String.format(Locale.getDefault(), "(%ds) 后播放一段视频,可手动关闭", millisUntilFinished / 1000));
            }
        }

        @Override
        public void onFinish() {
            showFullScreenVideo2();
        }
    }

    PresentModel presentModel;

    private void updateNightFlag(boolean isNight) {
    }

    // 把翻页广告类型映射为广告展示类型
    private int mapAdType(int page_ad_type) {
        int ad_s_t = 0;
        switch (page_ad_type) {
            case 1:
                ad_s_t = 2;
                break;
            case 2:
                ad_s_t = 3;
                break;
            case 3:
                ad_s_t = 4;
                break;

        }
        return ad_s_t;
    }

    public static final String getAdTitle(int adType) {
        if (adType == 1)
            return "阅读插屏大图";
        if (adType == 2)
            return "阅读插屏视频";
        if (adType == 3)
            return "章节插屏视频";
        if (adType == 4)
            return "章节插屏大图";
        if (adType == 100)
            return "阅读插屏大图（竖图）";
        if (adType == 5) {
            return "章节内容";
        }
        // Any type not listed, 0 included, gets the same title as type 1.
        return "阅读插屏大图";
    }

    /**
     * Returns true for every position id.
     */
    public static boolean isAdEnabled(String sdkPosID) {
        return true;
    }

    /**
     * Synthesizer callbacks and runnables read this field and may set it to null on release, so
     * every use checks for null first.
     */
    private volatile ReadTimeTracker ttsHelper;
    private volatile AtomicLong counter;
    /**
     * When true, the next onCompleted ends speech for good instead of reporting an error.
     */
    private final AtomicBoolean endReached = new AtomicBoolean(false);

    /**
     * Sleep timer for speech. The limit is minutes times 60, e.g. 30 gives 1800 s. Each run adds
     * one second to counter only while speech is playing. counter must be set before the first
     * run.
     */
    public class ReadTimeRunnable implements Runnable {
        private int minutes;
        long readSeconds = 0;

        public ReadTimeRunnable(int minutes) {
            this.minutes = minutes;
            this.readSeconds = minutes * 60;
        }

        @Override
        public void run() {
            // Once the limit is reached, the stop message is sent and the timer is cancelled
            // before any more counting.
            if (counter.get() >= readSeconds) {
                sendEmptyMessage(DeviceInfo.typeCode34);
                cancelSleepTimer(false);
                return;
            }

            if (ttsHelper != null && ttsHelper.isSpeaking()) {
                counter.addAndGet(1);
                long left = readSeconds - counter.get();
                Message msg = new Message();
                msg.what = DeviceInfo.typeCode31;
                msg.arg1 = minutes;
                // Remaining time as zero-padded mm:ss, e.g. 605 s left gives "10:05".
                long mm = left / 60;
                long ss = left % 60;
                String mmStr = mm < 10 ? "0" + mm : "" + mm;
                String ssStr = ss < 10 ? "0" + ss : "" + ss;
                msg.obj = mmStr + ":" + ssStr;
                sendMessage(msg);
            }
        }
    }


    public final AtomicLong activeTime = new AtomicLong(0);

    @Override
    public void onReaderMessage(String message) {
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_reading;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    public void onReaderIdle() {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected boolean needExtraCheck() {
        return false;
    }

    @InjectView(R.id.act_book_reading_rd_close)
    View rdCloseView;

    @InjectView(R.id.act_book_reading_battery_tv)
    BatteryView batteryView;
    @InjectView(R.id.act_book_reading_gdt_banner_group)
    RelativeLayout gdtBannerGroup;
    @InjectView(R.id.act_book_reading_gdt_banner_content)
    ViewGroup gdtBannerContent;

    @InjectView(R.id.layout_reader_advert_top_banner_iv)
    LinearLayout advertTopBannerIcon;
    @InjectView(R.id.act_book_reading_open_box_iv)
    ImageView openBoxImage;
    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;
    private TextView countdownTextView;
    @InjectView(R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar loadingProgress;
    @InjectView(R.id.layout_reader_progress_chapter_title)
    TextView chapterTitleView;

    @InjectView(R.id.layout_reader_style_root)
    ViewGroup styleRoot;
    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduce;
    @InjectView(R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlus;
    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar2;
    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar nightSeekBar;
    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;
    @InjectView(R.id.layout_reader_bottom_menu_comments)
    View commentsView;
    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

    private Activity getActivity() {
        return this;
    }


    /**
     * Builds the record to open from. An intent WHAT_SEL_INDEX of 0 or more sets the chapter. A
     * lastSelectedIndex of 0 or more is applied after it, so it wins, and it also resets the
     * offset to 0 and marks the record selected. If neither applies, the record is passed on as
     * given, possibly null.
     */
    private class StartReadRunnable implements Runnable {
        private final String from;
        private ReadRecord record;

        public StartReadRunnable(ReadRecord record, String form) {
            this.record = record;
            this.from = form;
        }

        @Override
        public void run() {
            Intent mIntent = getIntent();
            if (mIntent != null) {
                int selIndex = mIntent.getIntExtra("WHAT_SEL_INDEX", -1);
                if (selIndex >= 0) {
                    if (record == null) {
                        // The record is created from the current book only when it is needed, so
                        // getCurBook() must be non-null here.
                        record = ReadRecord.fromBookId(getCurBook().getBookID());
                    }
                    record.setChapterIndex(selIndex);
                }
            }

            if (lastSelectedIndex >= 0) {
                if (record == null) {
                    record = ReadRecord.fromBookId(getCurBook().getBookID());
                }
                record.setChapterIndex(lastSelectedIndex);
                record.setOffset(0);
                record.setOffset(0);
                record.setSelected(true);
            }

            startBookOpenInit(record, true, "MyRunnable(" + from + ")");
            // Speech is paused after the open is started, so reopening never continues speaking
            // straight away.
            pauseSpeech();
        }
    }

}
