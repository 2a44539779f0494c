package com.pelverix.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.EventTarget;
import com.core.sdk.core.Logger;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.model.ReadLogManager;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.util.BrightnessHelper;
import com.pelverix.util.ReadTimeTracker;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;
import com.yq.adt.ADCallback;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import pub.devrel.easypermissions.EasyPermissions;

import roboguice.inject.InjectView;

import action.PageAction;
import kit.DateUtil2;
import com.pelverix.im.domain.MessageType;
import app.reader.BaseContent;
import app.reader.ChapterCallbackHub;
import app.reader.PageLayoutManager;
import app.stat.PageKey;
import app.stat.StatAction;

public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
        ReaderEventListener, ReaderCallback, EasyPermissions.PermissionCallbacks, ChapterCallbackHub {

    public static final String TAG = BookReadingActivityNew.class.getSimpleName();

    public static final EventTarget LOGGER = new EventTarget(BookReadingActivityNew.class.getName());

    private class ChapterMiddleAdCallback extends ADCallback {
        @Override
        public void onAdPresent(PresentModel model) {

        }

        @Override
        public void onAdFailed(FailModel model) {

        }

        @Override
        public void onAdDismissed(DismissModel model) {

        }

        @Override
        public void onDisLike(PresentModel model) {
            Logger.e("ALL_UPLOAD_TJ_CHAPTER_MIDDLE_CLICK",
                    "onDisLike(),reason=" + model.get("dis_like_reason"));
        }

        @Override
        public void onAdClick(ClickModel clickModel) {
            reportMiddleAdClick(clickModel);
        }
    }

    @InjectView(R.id.layout_reader_progress_show_index)
    TextView progressIndex;

    @InjectView(R.id.layout_reader_progress_chapter_layout)
    View progressChapterLayout;

    @InjectView(R.id.layout_reader_progress_seekbar_day)
    SeekBar daySeekBar;

    @InjectView(R.id.layout_reader_progress_seekbar_night)
    SeekBar nightSeekBar;

    @InjectView(R.id.act_book_reading_top_panel)
    View topPanel;

    @InjectView(R.id.layout_reader_bottom_menu_comments_count)
    TextView commentsCountView;

    @InjectView(R.id.act_book_reading_adv_tips_layout)
    View advTipsLayout;

    @InjectView(R.id.act_book_reading_gdt_banner_close_iv_layout)
    ViewGroup gdtBannerCloseLayout;


    PresentModel presentModel;

    @InjectView(R.id.layout_reader_view_4_root)
    View view4Root;

    @InjectView(R.id.act_book_reading_guide_iv)
    View guideView;

    @InjectView(R.id.layout_reader_yuyin_seek_bar_day)
    SeekBar yuyinSeekBarDay;

    @InjectView(R.id.layout_reader_yuyin_seek_bar_night)
    SeekBar yuyinSeekBarNight;

    @InjectView(R.id.layout_reader_yuyin_timer_radio_group)
    RadioGroup timerRadioGroup;

    @InjectView(R.id.layout_reader_yuyin_exit)
    View yuyinExit;

    @InjectView(R.id.layout_reader_yuyin_time_30)
    RadioButton time30Radio;

    @InjectView(R.id.layout_reader_yuyin_time_60)
    RadioButton time60Radio;

    @InjectView(R.id.layout_reader_yuyin_speaker_2)
    TextView speaker2Text;

    @InjectView(R.id.act_book_reading_open_box_iv)
    ImageView openBoxImage;


    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;

    @InjectView(R.id.act_read_sel_start_iv)
    ImageView selStartImage;


    @InjectView(R.id.act_read_sel_end_iv)
    ImageView selEndIcon;

    @InjectView(R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;


    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduce;

    @InjectView(R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlus;

    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar2;

    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar nightSeekBar2;

    public final AtomicLong activeTime;

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only battery-change broadcasts update the indicator; the level extra is passed
            // through as it is.
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getExtras().getInt("level");
                batteryView.setPower(level);
            }
        }
    }

    private void showBatchBuy() {
        reportPageAction(PageAction.batch_buy);
        refreshBatchState();
        // The buy dialog is hidden before the bottom menu is toggled, so the two are not shown
        // together.
        if (buyDialog.getVisibility() == View.VISIBLE) {
            buyDialog.setVisibility(View.GONE);
        }
        toggleBottomMenu("fff");
    }

    /**
     * Builds a record at the very start of the current book: chapter 0, showable 0, char 0.
     */
    private ReadRecord buildReaderRecord() {
        ReadRecord record = new ReadRecord();
        record.setBookID(getCurBook().getBookID());
        record.setChapterIndex(0);
        record.setShowableIndex(0);
        record.setCharIndex(0);
        return record;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);

    }

    void onBuyCountChanged(int whereFrom) {
        if (speechSession != null) {
            // The utility time is read before reset clears it, and it is reported only when
            // positive.
            long utilityTime = speechSession.getUtilityTime();
            speechSession.reset();
            if (utilityTime > 0l) {
                try {
                    Map<String, String> extraMap = new HashMap<String, String>();
                    extraMap.put("utility_time", String.valueOf(utilityTime));
                    extraMap.put("where_from", String.valueOf(whereFrom));
                    analytics.AdStatHelper.addToDB2(createStatEvent(StatAction.click, extraMap, "退出朗读_button"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        autoPlayEnabled.set(false);
        // The speaker is stopped before it is released, and the field is nulled so later checks
        // see no active speech.
        if (ttsHelper != null) {
            ttsHelper.stop();
            ttsHelper.release();
            ttsHelper = null;
        }
        curTmpSpeaker = null;
        updateVoiceMenu(true, -1);
        if (readerView != null) {
            readerView.resetSelectView();
        }
        // With the listener detached, any check change made while the timer is cancelled does not
        // call back into this activity.
        timerRadioGroup.setOnCheckedChangeListener(null);
        cancelSleepTimer(true);
    }

    /**
     * Returns true when the guide was already shown. Otherwise it shows the guide and returns
     * false; the guide is marked as shown only when it is tapped.
     */
    private boolean checkAlertGuideTips(String from) {
        Logger.e(TAG, "checkIsAlertGuideTips(),from=" + from);
        boolean ab_isAddedBookGuide = UserManager.isReadGuideShown();
        if (ab_isAddedBookGuide) {
            return ab_isAddedBookGuide;
        }
        guideView.setVisibility(View.VISIBLE);
        analytics.AdStatHelper.addToDB(createStatEvent(StatAction.view,
                null, PageKey.page_self.name()).setPage("阅读引导页"));
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.AdStatHelper.addToDB(createStatEvent(StatAction.click,
                        null, "点击_button").setPage("阅读引导页"));
                guideView.setVisibility(View.GONE);
                UserManager.setReadGuideShown();
                // Once the guide closes, the banner is switched to the self banner or the ad
                // banner, unless banners are off.
                if (!isNoBanner()) {
                    if (isSelfBanner()) {
                        changeSelfBanner(presentModel, "手势引导页关闭");
                    } else {
                        changeAdBanner(presentModel, "手势引导页关闭");
                    }
                }
            }
        });
        return ab_isAddedBookGuide;
    }

    /**
     * 停留在书籍首页时显示书本信息
     */
    private void checkAddBookFirstCover2() {
        ReadRecord rr = null;
        try {
            rr = readerView.getCurrentReaderRecord();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A record that cannot be read is treated like the first page, so the book description is
        // shown.
        if (rr != null) {
            Logger.e(TAG, "checkAddBookFirstCover()_0,chapterIndex=" + rr.getChapterIndex() + ",showableIndex=" + rr.getShowableIndex());
        } else {
            Logger.e(TAG, "checkAddBookFirstCover()_0,rr is null");
        }

        // The cover is only hidden when reading is past chapter 0, showable 0.
        if (rr != null && (!(rr.getChapterIndex() == 0 && rr.getShowableIndex() == 0))) {
            Logger.e(TAG, "checkAddBookFirstCover()_B");
            if (view4Root != null) {
                view4Root.setVisibility(View.GONE);
            }
        } else {
            Logger.e(TAG, "checkAddBookFirstCover()_A");
            updateBookDescLayout2(getBook3());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == this.daySeekBar2 || seekBar == this.nightSeekBar2) {
            if (fromUser) {
                // From API 23, writing system settings needs the WRITE_SETTINGS grant. Without it
                // the drag is ignored, and a request dialog is shown unless one is already up.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!Settings.System.canWrite(BookReadingActivityNew.this)) {
                        if (ab_dialog_is_showing.get()) {
                            return;
                        }
                        showRequestPermDialogByWRITE_SETTINGS(112, "屏幕亮度调节");
                        return;
                    }
                }
                boolean ab_isAuto = BrightnessHelper.isAutoBrightness(this.getContentResolver());
                // Automatic brightness is switched off first so the system does not override the
                // manual level.
                if (ab_isAuto) {
                    BrightnessHelper.disableAutoBrightness(BookReadingActivityNew.this);
                }
                progress = Math.max(seekBar.getProgress(), 0);
                // The overlay alpha runs from 0.50 at progress 0 down to 0.0 at progress 100;
                // progress 40 gives 0.30.
                float f_alpha = 0.50f - progress * 0.005f;
                topPanel.setAlpha(f_alpha);
                // The mirror bar is set from code, so its own callback arrives with fromUser false
                // and does not loop back here.
                if (seekBar == this.nightSeekBar2) {
                    daySeekBar2.setProgress(progress);
                } else if (seekBar == this.daySeekBar2) {
                    nightSeekBar2.setProgress(progress);
                }
            }
        } else if (seekBar == this.daySeekBar || seekBar == this.nightSeekBar) {
            if (fromUser) {
                // Capped at 99, so dragging to the end stays inside the book. The value -1 is read
                // in onStopTrackingTouch as no drag pending.
                forcedProgress.set(Math.min(99, seekBar.getProgress()));
                progressIndex.setText(forcedProgress.get() + "%");
                if (progressChapterLayout.getVisibility() != View.VISIBLE) {
                    progressChapterLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    private void setScreenBrightness(final int paramInt) {
        android.provider.Settings.System.putInt(this.getContentResolver(), "screen_brightness", paramInt);
        int brightnessValue = android.provider.Settings.System.getInt(this.getContentResolver(), "screen_brightness", -1);
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        // The window is only updated for a read-back value of 1 to 255. A missing setting (-1) or
        // 0 leaves it as it is; 128 gives about 0.502.
        if (0 < brightnessValue && 256 > brightnessValue) {
            layoutParams.screenBrightness = Float.valueOf(brightnessValue) / 255.0f;
            this.getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == this.daySeekBar || seekBar == this.nightSeekBar) {
            if (forcedProgress.get() != -1) {
                ReadRecord rr = createRecordByProgress(forcedProgress.get(), readerView.getHelper());
                if (rr != null) {
                    try {
                        // The turn direction is marked before the position moves, ahead of loading
                        // the page.
                        PageLayoutManager.markTurnNext();
                        readerView.getHelper().setPosition(rr);
                        rr.setTag(tag);
                        readerView.loadCurPageInfoByFirst(TAG + "_onStopTrackingTouch()");
                        playCurrentPageTts();
                        refreshReadingStatus();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // The chapter layout stays visible even when the jump failed or no record was
                // built.
                progressChapterLayout.setVisibility(View.VISIBLE);
            }
        } else if (seekBar == yuyinSeekBarDay || seekBar == yuyinSeekBarNight) {
            StatUtil.onEvent("Read_Schedule_Click", "拖动");
            int speed = seekBar.getProgress();
            // The speed is saved even when no speech is running; the page is only refreshed while
            // a speaker exists.
            UserManager.setSpeakSpeed(speed);
            if (ttsHelper != null) {
                ttsHelper.setSpeed(speed);
                refreshReaderPage();
            }
        } else if (seekBar == this.daySeekBar2 || seekBar == this.nightSeekBar2) {
            // The brightness alpha is saved only on release, not on every progress step.
            UserManager.setBrightnessAlpha(topPanel.getAlpha());
        }
    }

    /**
     * Maps a percentage onto the showables currently laid out, counting characters. Lengths 100,
     * 200 and 300 make 600; at 50 the target is 300, which lands at showable 1 with charIndex 200.
     * A target on a boundary gives the end of the earlier showable, and 0 gives showable 0, char
     * 0. Values above 100 are clamped; values below 0 are not.
     */
    public static ReadRecord createRecordByProgress(float progress, PageLayoutManager pm) {
        if (progress > 100) {
            progress = 100;
        }
        if (pm == null) return null;
        ArrayList<BaseContent> baseContentList = pm.getCurrentShowables();
        ReadRecord rr = pm.getPosition();
        if (rr == null) {
            rr = new ReadRecord();
            rr.setChapterIndex(0);
            rr.setBookID(pm.getBook().getBookID());
        }
        // With nothing laid out, the current position is returned unchanged, or a fresh chapter 0
        // record if there is none.
        if (baseContentList == null || baseContentList.size() == 0)
            return rr;
        int sum = 0;
        for (BaseContent b : baseContentList) {
            sum += b.getContent().length();
        }
        sum = (int) ((progress / 100) * sum);
        int tmpC = 0, tmp = 0;
        for (BaseContent b : baseContentList) {
            tmp += b.getContent().length();
            if (tmp >= sum) {
                rr.setShowableIndex(tmpC);
                // tmpC is reused here: it was the showable index, and from this line on it is the
                // character offset within that showable.
                tmpC = b.getContent().length() - (tmp - sum);
                rr.setCharIndex(tmpC);
                return rr;
            }
            tmpC += 1;
        }
        return rr;
    }

    @Override
    public void onStart2() {
        try {
            // checkRunOnUI throws when called off the UI thread. Any exception in this block sends
            // the same work to the UI thread instead.
            super.checkRunOnUI();
            PageInfo pageInfo = null;
            if (readerView != null) {
                pageInfo = readerView.getCurPageInfo();
            }
            // Chapter pages are not counted as page turns.
            if (pageInfo != null && !pageInfo.isChapterPage()) {
                incrementTurnCount();
            }
            refreshReadingStatus();
            playCurrentPageTts();
        } catch (Exception ex) {
            // 不在UI线程时改为投递到UI线程执行
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    try {
                        PageInfo pageInfo = null;
                        if (readerView != null) {
                            pageInfo = readerView.getCurPageInfo();
                        }
                        if (pageInfo != null && !pageInfo.isChapterPage()) {
                            incrementTurnCount();
                        }
                        refreshReadingStatus();
                        playCurrentPageTts();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } finally {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    try {
                        PageInfo pageInfo = readerView.getCurPageInfo();
                        if (pageInfo != null && pageInfo.isRewardPage()) {
                            StatUtil.onEvent("Read_Reward_PV", getCurBook().getBookTitle());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The elapsed time is flushed before the timer resumes, so time up to the page
                    // change is counted first.
                    flushReadTime();
                    setReadTimerPaused(false);
                    reportBannerView(0);
                    applyBannerVisibility(0, "onNextPage()");
                    updateReadTimeRecord();
                }
            });
        }
    }

    /**
     * 刷出阅读时间
     */
    private void flushReadTime() {
        accumulateReadTime(0);
    }

    /**
     * 累计用户阅读时长参数
     * 备注：此方法线程安全(使用synchronized)
     *
     * @param type 为1时立即保存阅读日志
     */
    private void accumulateReadTime(int type) {
        // Callers share lastOpenTime as the lock, so concurrent flushes cannot count the same
        // interval twice.
        synchronized (lastOpenTime) {
            long lastTime = lastOpenTime.get();
            // A value of 0 or below means timing has not started, so nothing is counted.
            if (lastTime <= 0L) {
                return;
            }
            long curTime = System.currentTimeMillis();
            // If the clock moves backwards, abs still counts the gap as positive elapsed time.
            long l = Math.abs(curTime - lastTime);
            // ms holds whole seconds, capped at 120 per call. For example, 150000 ms elapsed adds
            // 120 to pageState but the full 150000 to readDuration and lastPopupTime.
            int ms = (int) (l / 1000);
            ms = Math.min(ms, 120);//最大值
            readDuration.addAndGet(l);
            lastPopupTime.addAndGet(l);
            pageState = pageState + ms;
            readCount.addAndGet(Math.min(l, 120l));
            String date = DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            // With type 1 every call saves a log. Otherwise seconds build up until they reach 120:
            // 45, 50 and 30 give 125, which is saved and reset to 0.
            int pageTime = (type == 1) ? 0 : 120;
            if (pageState >= pageTime) {
                ReadTimeItem readTimeItem = new ReadTimeItem(getCurBook().getBookID(), pageState, date);
                ReadLogManager.saveReadLog2(readTimeItem, true);
                pageState = 0;
            }
            // Moving the start mark to now makes the next call measure only the new interval.
            lastOpenTime.set(curTime);
        }
    }

    @Override
    public void onProgress(long p) {
        Logger.i(tag, "onLoadFinished(" + p + ")");
        // Only -1 (delayed by one second) and 2 (immediately) act, and only while the loading view
        // is showing. Other values are just logged.
        if (p == -1) {
            if (loadingView.getVisibility() == View.VISIBLE) {
                this.sendEmptyMessageDelayed(MessageType.typeCode35, 1000);
            }
        } else if (p == 2 && loadingView.getVisibility() == View.VISIBLE) {
            this.sendEmptyMessage(MessageType.typeCode35);
        }
    }

    private volatile ReadTimeTracker ttsHelper;

    private volatile String curTmpSpeaker;

    private AtomicBoolean autoPlayEnabled;

    private final AtomicInteger forcedProgress;


    @Override
    public void onAutoPlayChanged(boolean enableAutoPlay) {
        turnPage(enableAutoPlay);
    }

    private ReadSynthesizerListener speechSession;

    NativeAdResponse nativeAd;

    @Override
    public void onPause2() {
        // Same UI-thread fallback as in onStart2: if the check throws, the menu toggle is posted
        // instead.
        try {
            super.checkRunOnUI();
            toggleBottomMenu("clickCenter_1");
        } catch (Exception ex) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    toggleBottomMenu("clickCenter_2");
                }
            });
        }
    }

    private class PageAdCallback extends ADCallback {
        @Override
        public void onAdPresent(PresentModel model) {

        }

        @Override
        public void onAdFailed(FailModel model) {

        }

        @Override
        public void onAdDismissed(DismissModel model) {

        }

        /**
         * Disliking a page ad moves on to the next page, unlike the chapter-middle ad, which only
         * logs.
         */
        @Override
        public void onDisLike(PresentModel model) {
            Logger.e("ALL_UPLOAD_TJ_PAGE_CLICK", "onDisLike(),reason=" + model.get("dis_like_reason"));
            turnPage(true);//下一页操作
        }

        @Override
        public void onAdClick(ClickModel clickModel) {
            uploadClickTj(clickModel);
        }
    }

    @Override
    public void onStop2() {

        try {
            super.checkRunOnUI();
            refreshReadingStatus();
            playCurrentPageTts();
        } catch (Exception ex) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    try {
                        refreshReadingStatus();
                        playCurrentPageTts();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } finally {
            // Same as after a forward turn: flush the time, resume the timer, then update the
            // banner.
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    flushReadTime();
                    setReadTimerPaused(false);
                    reportBannerView(0);
                    applyBannerVisibility(0, "onPrePage()");
                    updateReadTimeRecord();
                }
            });
        }

    }
}
