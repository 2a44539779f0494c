package com.pelverix.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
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
import android.widget.Toast;
import com.core.sdk.core.Logger;
import com.google.inject.Inject;
import com.iflytek.cloud.SpeechUtility;
import com.pelverix.R;
import com.pelverix.adapter.FontThemeAdapter;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterItem;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.wdiget.ReaderView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.AppConfig;
import com.pelverix.model.Book;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.PagePositionRecord;
import com.pelverix.task.AdvStateTask;
import com.pelverix.task.ItemState;
import com.pelverix.util.ReadTimeTracker;
import com.pelverix.util.UserManager;
import com.pelverix.widget.ProgressCircleImageView;
import com.yq.adt.impl.PresentModel;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import kit.NetworkUtil;
import kit.NumberUtil;
import kit.StringUtil;
import kit.ToastUtil;

import messages.TypeCode;

import pub.devrel.easypermissions.EasyPermissions;

import app.reader.BaseContent;
import app.reader.ChapterCallbackHub;
import app.reader.PageLayoutManager;

import roboguice.inject.InjectView;

import app.stat.StatAction;
import app.stat.StatRecord;

import analytics.AdStatHelper;

/**
 * 基于SimpleReaderView的新版阅读器Activity
 */
public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener, AdapterView.OnItemClickListener
        , RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderEventListener,
        ReaderCallback, EasyPermissions.PermissionCallbacks, ChapterCallbackHub {

    public static final String TAG = BookReadingActivityNew.class.getSimpleName();

    private static List<ChapterItem> chapterList = null;

    private static volatile ReaderStyle readerHelper = null;

    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

    @InjectView(R.id.act_book_reading_open_box_iv)
    ImageView openBoxImage;

    /**
     * 进度指示
     */
    @InjectView(R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar loadingProgress;

    @InjectView(R.id.layout_reader_style_root)
    ViewGroup styleRoot;

    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar styleDaySeekBar;

    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar styleNightSeekBar;

    FontThemeAdapter fontThemeAdapter;

    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;

    @InjectView(R.id.layout_reader_bottom_menu_root)
    ViewGroup bottomMenuRoot;

    @InjectView(R.id.layout_reader_progress_chapter_title)
    TextView chapterTitleView;

    /**
     * 底部进度
     */
    @InjectView(R.id.layout_reader_progress_show_index)
    TextView progressIndex;
    /**
     * 底部进度条
     */
    @InjectView(R.id.layout_reader_progress_seekbar_day)
    SeekBar daySeekBar;
    /**
     * 底部进度条
     */
    @InjectView(R.id.layout_reader_progress_seekbar_night)
    SeekBar nightSeekBar;

    @InjectView(R.id.layout_reader_yuyin_menu_root)
    View yuyinMenuRoot;

    /**
     * 全局进度
     */
    @InjectView(R.id.act_book_reading_grobal_progress_tv)
    TextView globalProgressText;

    /**
     * 阅读进度
     */
    @InjectView(R.id.act_book_reading_time_record_progress)
    ProgressCircleImageView timeRecordProgress;

    @Inject
    ReadRecordDao dbHelper;

    /*
        底部评论区域
     */
    @InjectView(R.id.layout_reader_bottom_menu_comments_count)
    TextView commentsCountView;

    @InjectView(R.id.act_tabhost_audio_entrance)
    ViewGroup audioEntranceView;

    @InjectView(R.id.act_book_reading_rd_close)
    View rdCloseView;

    @InjectView(R.id.act_book_reading_adv_tips_layout)
    View advTipsLayout;

    /*
        广点通
     */
    @InjectView(R.id.act_book_reading_gdt_banner_close_iv_layout)
    ViewGroup gdtBannerCloseLayout;
    @InjectView(R.id.act_book_reading_gdt_banner_group)
    RelativeLayout gdtBannerGroup;
    @InjectView(R.id.act_book_reading_gdt_banner_content)
    ViewGroup gdtBannerContent;

    @InjectView(R.id.act_book_reading_gdt_banner_default_layout)
    View gdtBannerDefaultLayout;

    @InjectView(R.id.layout_reader_advert_top_banner_iv)
    LinearLayout advertTopBannerIcon;

    /**
     * 底部信息区域
     */
    @InjectView(R.id.act_book_reading_bottom_info)
    ViewGroup bottomInfoLayout;

    PresentModel presentModel;

    @Inject
    PageInfoPositionRecordDao bookInfoDao;

    @InjectView(R.id.layout_reader_yuyin_timer_radio_group)
    RadioGroup timerRadioGroup;

    public final AtomicLong activeTime;

    private final AtomicLong lastPopupTime;

    private AtomicBoolean autoPlayEnabled;

    private final AtomicInteger forcedProgress;

    private volatile String lastChapterId;

    private volatile String lastChapterTitle;

    private volatile int chapterCount;

    private volatile ReadTimeTracker ttsHelper;

    private ReadSynthesizerListener speechSession;

    private final AtomicInteger pageTickState;

    /**
     * 电量变化广播接收
     */
    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context content, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                final Bundle bundle = intent.getExtras();
                int level = bundle.getInt("level");
                batteryView.setPower(level);
            }
        }
    }

    private void refreshReadingStatus() {

        try {

            long curTime = lastPopupTime.get();

            AppConfig appConfig = UserManager.getAppConfig();

            // The setting is in minutes, converted to milliseconds: 20 minutes gives 1,200,000.
            // lastPopupTime is compared against this value.
            long readTimeLimit = appConfig.getReadingTimeToRest() * 60000L;

            if (GlobalConfig.isDebugModel()) {
                readTimeLimit = 30000;
            }

            // The counter goes back to 0 only when the dialog was shown without throwing, so a
            // failed attempt is retried on the next refresh.
            boolean canShowAdDialog = appConfig.showRestDialog() && curTime >= readTimeLimit;

            if (canShowAdDialog) {
                try {
                    showPlayGameRewardDialog();
                    this.lastPopupTime.set(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.updateReadTimeProgress();

            Book curBook = getCurBook();

            if (curBook == null) {
                return;
            }

            if (readerView == null) {
                return;
            }

            ReadRecord record = readerView.getCurrentReaderRecord();

            // With no record yet, only the first chapter's view is recorded. Titles, banners,
            // progress and the next scheduled refresh are all skipped.
            if (record == null) {
                try {
                    String chapterId = readerView.getHelper().getChapterId(0);
                    recordChapterAction(chapterId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            try {

                int chapterIndex = record.getChapterIndex();

                // A negative index is clamped to 0 in the record as well, so the lookup below and
                // later readers of the record agree.
                if (chapterIndex < 0) {
                    record.setChapterIndex(0);
                    chapterIndex = 0;
                }

                String chapterName = chapterList.get(record.getChapterIndex()).getTitle();

                // CR and LF are stripped only from a non-blank title, so the title bar stays on
                // one line.
                if (chapterName != null && chapterName.trim().length() > 0) {
                    chapterName = chapterName.trim().replace("\r", "").replace("\n", "");
                }

                // 更新章节标题
                chapterTitleView.setText(chapterName);

                // 章节变化时重新开始翻页计时
                syncChapterTitle();

                if (curBook.getBookType() == Book.BookType.ONLINE) {

                    String chapterId = readerView.getHelper().getChapterId(chapterIndex);

                    // The stat is only written when the chapter id changes. recordChapterAction
                    // updates lastChapterId, so repeated refreshes on the same chapter add no
                    // rows.
                    if (!StringUtil.isEmpty(chapterId) && !chapterId.equals(lastChapterId)) {
                        recordChapterAction(chapterId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            notifyPageShown("showCurChapterTitleAndProgress()", true);

            PageInfo pageInfo = readerView.getCurPageInfo();

            // Ad pages hide the bottom info, the banner (-1) and the progress, and report a page
            // view. Any other page restores all three.
            if (pageInfo != null && pageInfo.isAdPage()) {
                bottomInfoLayout.setVisibility(View.INVISIBLE);
                this.applyBannerVisibility(-1, "showCurChapterTitleAndProgress()");
                this.setProgressVisibility(View.INVISIBLE);
                try {
                    this.uploadPageViewTj(pageInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                this.applyBannerVisibility(View.VISIBLE, "showCurChapterTitleAndProgress_2()");
                this.setProgressVisibility(View.VISIBLE);
                bottomInfoLayout.setVisibility(View.VISIBLE);
            }

            if (pageInfo != null && pageInfo.getAdData() != null) {
                this.reportMiddleAdShow(pageInfo);
            }

            // Another READING_STATUS_TIMEOUT is posted 45 seconds later.
            this.sendEmptyMessageDelayed(TypeCode.READING_STATUS_TIMEOUT, 45000);

            this.updateReadProgress(null, "1");

            this.afterReadingStatusRefreshed();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void startPageTick(String oldChapterName, String newChapterName) {
        // State 2 is set before the view is looked up, so it holds even if no child reader view
        // exists.
        pageTickState.set(2);

        try {
            ReaderView readerView1 = readerView.getCurrentReaderView();
            if (readerView1 != null) {
                readerView1.startCheckTick2(TAG, readerView1.getPageInfo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncChapterTitle() {
        boolean changed = false;

        if (this.getCurBook() == null || readerView == null) {
            return;
        }

        PageInfo pageInfo = readerView.getCurPageInfo();

        if (pageInfo == null) {
            return;
        }

        String newChapterName = null;
        try {
            newChapterName = pageInfo.getChapterTitle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (StringUtil.isEmpty(newChapterName)) {
            return;
        }

        // The comparison ignores case, so a title that differs only in case does not restart the
        // tick. An empty new title leaves lastChapterTitle unchanged.
        if (
                StringUtil.isEmpty(lastChapterTitle)
                        ||
                        !newChapterName.equalsIgnoreCase(lastChapterTitle)
        ) {
            changed = true;
        }

        if (changed) {
            String oldChapterName = lastChapterTitle;
            startPageTick(oldChapterName, newChapterName);
            lastChapterTitle = newChapterName;
        }
    }

    /**
     * Stores chapterId as the last recorded one even when adding the parameters failed.
     */
    private void recordChapterAction(String chapterId) {
        //报统计
        StatRecord statRecord = this.createStatRecord(StatAction.view, (Object) null, "章节_content");
        try {
            statRecord.addParamForAction("chapter_id", chapterId);
            statRecord.addParamForAction("type", "看广告免费读");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdStatHelper.addToDB(statRecord);
        this.lastChapterId = chapterId;
    }

    //进度相关
    private void updateReadProgress(PageInfo pageInfo, String fromWhere) {

        ReadRecord record = readerView.getCurrentReaderRecord();

        if (record == null) {
            return;
        }

        try {

            if (pageInfo == null) {
                pageInfo = readerView.getCurPageInfo();
            }

            PageInfo page = pageInfo;

            int cl = chapterList.size();

            int newChapterIndex = record.getChapterIndex();

            if (page != null && pageInfo.getPageRange() != null) {
                newChapterIndex = page.getPageRange().getChapterIndex();
            }

            // Each chapter gets an equal share of the book: with cl = 10 and chapter index 3, it
            // spans 30.0 to 40.0, a width of 10.0, whatever the chapter's real length.
            double curChapterStartAllProgress = (newChapterIndex * 100.0) / (double) cl;

            double curChapterEndAllProgress = ((newChapterIndex + 1) * 100.0) / (double) cl;

            double curChapterAllProgress = curChapterEndAllProgress - curChapterStartAllProgress;

            ArrayList<BaseContent> list = readerView.getHelper().getChapterContents(newChapterIndex);

            int tmpEndShowable = Math.max(readerView.getHelper().getEndShowableIndex(), 0);

            if (page != null && pageInfo.getPageRange() != null) {
                tmpEndShowable = Math.max(page.getPageRange().getEndShowableIndex(), 0);
                Logger.e(tag, "proStr=,tmpEndShowableIndex(1)=" + tmpEndShowable);
            } else {
                if (tmpEndShowable == 0) {
                    tmpEndShowable = readerView.getHelper().getCurrentPage().getEndIndex();
                }
                Logger.e(tag, "proStr=,tmpEndShowableIndex(2)=" + tmpEndShowable);
                // Only the "1" caller posts -3 after 500 ms when no page range was known, so the
                // other callers don't schedule it.
                if ("1".equals(fromWhere)) {
                    this.sendEmptyMessageDelayed(-3, 500);
                }
            }

            // Chapter progress is measured in characters of content, not pages. Example: allLen
            // 2000 and curLen 500 give 25% of the chapter, and tmpD = 500 * 10.0 / 2000 = 2.5, so
            // the book total is 30.0 + 2.5 = 32.5.
            int allLen = 0;

            int curLen = 0, tmpInt = 0, index = 0;

            for (BaseContent baseContent : list) {
                String content = baseContent.getContent();
                tmpInt = content.length();
                allLen = allLen + tmpInt;
                if (index == tmpEndShowable) {
                    curLen = allLen + tmpInt;
                }
                index++;
            }
            // If the end index is never reached in the list, the whole chapter counts as read,
            // giving 100%.
            if (curLen == 0) {
                curLen = allLen;
            }

            double tmpD = (curLen * curChapterAllProgress) / (double) allLen;

            int curProgressOfChapter = Math.min((int) (((float) curLen * 100.0f) / (float) allLen), 100);

            // forcedProgress is a one-shot override, with -1 meaning none. It replaces the
            // computed chapter percent once and is reset to -1 below, so the next refresh computes
            // again.
            if (forcedProgress.get() != -1) {
                curProgressOfChapter = forcedProgress.get();
            } else if (this.chapterCount != newChapterIndex) {
                int oldChapterIndex = this.chapterCount;
            }

            daySeekBar.setProgress(curProgressOfChapter);
            nightSeekBar.setProgress(curProgressOfChapter);
            progressIndex.setText(curProgressOfChapter + "%");

            forcedProgress.set(-1);

            Float userProO = NumberUtil.formatNumber(Math.min(curChapterStartAllProgress + tmpD, 100.0));

            String proStr = userProO.toString();

            Logger.e(tag, "proStr=" + proStr
                    + ",pb=" + daySeekBar.getProgress()
                    + ",curProgressOfChapter=" + curProgressOfChapter
                    + ",oldChapterIndex=" + chapterCount
                    + ",newChapterIndex=" + newChapterIndex
                    + ",curPage=" + curLen
                    + ",totalPage=" + allLen
            );

            // chapterCount holds the chapter index of the previous refresh, not a count of
            // chapters.
            this.chapterCount = newChapterIndex;

            // Without a page, the stored record is left untouched and the label prefers the total
            // saved in the database over the freshly computed figure.
            if (pageInfo != null) {
                globalProgressText.setText(truncateToTwoDecimals(proStr) + "%");
                record.setTotalProgress(userProO.floatValue());
                record.setChapterProgress((float) curProgressOfChapter);
            } else {
                ReadRecord record1 = dbHelper.getReadRecord(this.getCurBook().getBookID());
                if (record1 != null) {
                    globalProgressText.setText(truncateToTwoDecimals("" + record1.getTotalProgress()) + "%");
                } else {
                    globalProgressText.setText(truncateToTwoDecimals(proStr) + "%");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Truncates, never rounds: "12.3456" becomes "12.34". "12", "12.3" and "12." come back
     * unchanged.
     */
    private static String truncateToTwoDecimals(String fullStr) {
        if (StringUtil.isNotEmpty(fullStr)) {
            String[] strs = fullStr.split("[.]");
            if (strs.length > 1) {
                String tmp = strs[1];
                if (StringUtil.isNotEmpty(tmp) && tmp.length() > 2) {
                    tmp = tmp.substring(0, 2);
                }
                fullStr = strs[0] + "." + tmp;
            }
        }
        return fullStr;
    }

    private void addBookmark() {

        try {
            ReadRecord record = readerView.getCurrentReaderRecord();
            if (record == null) {
                return;
            }

            // If the preview cannot be read, the bookmark is still added with an empty preview.
            String preview = "";
            try {
                preview = readerView.getCurPageInfo().getPreviewText();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String mark = chapterList.get(record.getChapterIndex()).getTitle();

            new ItemState(this, record, this.getCurBook().getBookID(), mark, preview) {
                @Override
                protected void onSuccess(Object o) throws Exception {
                    onBookmarkAdded((Boolean) o);
                }

                protected void onBookmarkAdded(Boolean b) throws Exception {
                    ToastUtil.show(BookReadingActivityNew.this.getApplicationContext(), "添加成功");
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*----------------------------朗读时用-----------------------------*/


    /**
     * 准备播放当前页语音
     */
    private void playCurrentPageTts() {
        if (ttsHelper != null && ttsHelper.isReady()) {

            PageInfo pageInfo = readerView.getCurPageInfo();

            Queue<PagePositionRecord> queueQueue = pageInfo.getSpeechQueue();

            if (queueQueue != null && queueQueue.size() > 0) {
                playQueue(queueQueue);
            } else if (pageInfo.isSpecialPage() || pageInfo.isAdPage()) {
                // 当前页没有可朗读的内容
                speakQueue(null, true);
            }
        }
    }

    private void playQueue(Queue<PagePositionRecord> queueQueue) {
        if (ttsHelper != null && ttsHelper.isReady()) {
            // The manual-play flag decides whether the view is redrawn to the current speech
            // position.
            boolean isBtnPlaySpeechOperator = ttsHelper.isManualPlay();
            speakQueue(queueQueue, isBtnPlaySpeechOperator);
        }
    }

    /**
     * Stops the current speech first and restarts it from the page queue with repaginate on. If
     * the queue is empty, playback simply stays stopped.
     */
    private void replaySpeech() {
        if (ttsHelper != null && ttsHelper.isReady()) {
            ttsHelper.stop();

            PageInfo pageInfo = readerView.getCurPageInfo();
            Queue<PagePositionRecord> queueQueue = pageInfo.getSpeechQueue();

            if (queueQueue != null && queueQueue.size() > 0) {
                speakQueue(pageInfo.getSpeechQueue(), true);
            }

        }
    }

    /**
     * An empty or null queue goes to handleSpeechError instead of speaking. Ad and special pages
     * use this path on purpose.
     */
    private void speakQueue(Queue<PagePositionRecord> queueQueue, boolean repaginate) {
        if (ttsHelper != null && ttsHelper.isReady()) {
            if (queueQueue == null || queueQueue.size() == 0) {
                this.handleSpeechError(null, this);
                return;
            }
            autoPlayEnabled.set(true);
            ttsHelper.speak(queueQueue);
            if (repaginate) {
                readerView.reDraw(ttsHelper.getCurrentSpeechRecord());
                // The error code is read only when repaginate is true. 21001 shows the install
                // tip, and any other non-zero code shows a toast with its number.
                int rs = ttsHelper.getErrorCode();
                if (rs != 0) {
                    if (rs == 21001) {
                        ReadTimeTracker.showInstallTip(this);
                    } else {
                        ToastUtil.show(this, "语音合成失败,错误码: " + rs);
                    }
                }
            }
            updateYuyinPlayIcon();
        }
    }

    /**
     * Any previous helper is released before a new one is created, so two sessions never run at
     * once.
     */
    private void initSpeechPlayer(LinkedBlockingQueue<PagePositionRecord> queueQueue) {
        if (ttsHelper != null) {
            ttsHelper.release();
        }

        // From Android 6.0 speech needs WRITE_SETTINGS. If the request dialog is already showing,
        // no second one is opened. 12306 is the request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean b = Settings.System.canWrite(this);
            if (!b) {
                if (ab_dialog_is_showing.get()) {
                    return;
                }
                showRequestPermDialogByWRITE_SETTINGS(12306, "语音功能");
                return;
            }
        }

        // One listener is kept and reused across re-initialisations.
        if (speechSession == null) {
            this.speechSession = new ReadSynthesizerListener(this);
        }

        this.ttsHelper = new ReadTimeTracker(getApplicationContext(), speechSession, new SynthesizerInitListener(queueQueue, this));

        // Posts SPEECH_INIT_TIMEOUT 3 seconds after construction starts.
        sendEmptyMessageDelayed(TypeCode.SPEECH_INIT_TIMEOUT, 3000);
    }


    private void pauseSpeech() {
        if (ttsHelper != null && ttsHelper.isReady()) {
            ttsHelper.pause();
        }
    }

    /**
     * Any exception while checking counts as not installed.
     */
    private boolean isSpeechServiceInstalled() {
        boolean b = false;
        try {
            b = adjustRechargeListHeight().checkServiceInstalled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Creates the SpeechUtility singleton with the application context on first use and returns
     * the shared instance afterwards.
     */
    public static SpeechUtility adjustRechargeListHeight() {
        if (SpeechUtility.getUtility() == null) {
            SpeechUtility.createUtility(SupperApplication.getInstance(), "appid=YOUR_APP_ID");
        }
        return SpeechUtility.getUtility();
    }

    /*----------------------------朗读时用-----------------------------*/


    public void turnPage(boolean isNext) {
        runOnUiThread(() -> simulateEdgeTap(isNext));
    }

    // 模拟点击屏幕右下角或左上角来翻页
    private void simulateEdgeTap(boolean isNext) {
        long now = SystemClock.uptimeMillis();
        int x = isNext ? SupperApplication.getScreenWidth() - 1 : 1;
        int y = isNext ? SupperApplication.getScreenHeight() - 1 : 1;

        MotionEvent downEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent upEvent = MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);

        readerView.onTouchEvent(downEvent);
        readerView.onTouchEvent(upEvent);

        // Events from obtain() are returned to the pool only after both have been dispatched
        // synchronously.
        downEvent.recycle();
        upEvent.recycle();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleBottomMenu("onKeyDown_KEYCODE_MENU");
            return true;
        } else if (AdvStateTask.isFreeTimeValid() && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            if (ttsHelper != null && ttsHelper.isReady() && ttsHelper.isSpeaking()) {
                return super.onKeyDown(keyCode, event);
            } else {
                if (readerHelper != null && readerHelper.getUseSoundControl() == 1) {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        turnPage(true);
                    } else {
                        turnPage(false);
                    }
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (styleRoot.getVisibility() == View.VISIBLE) {
                styleRoot.setVisibility(View.GONE);
                return true;
            }

            if (popupLayout.getVisibility() == View.VISIBLE) {
                hidePopupLayout(new String[0]);
                return true;
            }

            if (bottomMenuRoot.getVisibility() == View.VISIBLE) {
                toggleBottomMenu("onKeyDown_layoutBottomMenu");
                return true;
            }

            if (yuyinMenuRoot.getVisibility() == View.VISIBLE) {
                yuyinMenuRoot.setVisibility(View.GONE);
                return true;
            }

            if (sideLayout.getVisibility() == View.VISIBLE) {
                hideSideLayout();
                return true;
            }

            handleExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up is swallowed whenever sound control is on, even when key-down passed the key on.
        // This keeps the system from acting on the release.
        if (readerHelper != null) {
            if (readerHelper.getUseSoundControl() == 1) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onTextCopied(String text) {
        ToastUtil.show(this, "文本复制成功", Toast.LENGTH_LONG);
    }

    @Override
    public void onAddNote(String text, PagePositionRecord pagePositionRecord) {
        pagePositionRecord.setActionType(1);
        pagePositionRecord.setCreateTime(System.currentTimeMillis());
        pagePositionRecord.setBookId(getCurBook().getBookID());

        fillNoteBookInfo(pagePositionRecord);

        Intent intent = BookNoteAddActivity.createIntent(this, pagePositionRecord);
        // 11 is the request code for the note editor result.
        startActivityForResult(intent, 11);
    }

    private void fillNoteBookInfo(PagePositionRecord record) {
        Book book = getCurBook();
        if (record != null && book != null) {
            record.setBookTitle(book.getBookTitle());
            record.setBookAuthor(book.getBookAuthor());
            record.setBookCoverUrl(book.getBookCoverURL());
            // Only 0 and 1 map to "1", and every other source maps to "0". opState 0 marks a live
            // record.
            if (book.getBookFrom() != 1 && book.getBookFrom() != 0) {
                record.setBookFrom("0");
            } else {
                record.setBookFrom("1");
            }
            record.setBookId(book.getBookID());
            record.setOpState(0);
            record.setLastModifyTime(System.currentTimeMillis());
        }
    }

    @Override
    public void onAddMark(String text, PagePositionRecord pagePositionRecord) {
        // Action type 2 marks a bookmark, while onAddNote uses 1 for notes.
        pagePositionRecord.setActionType(2);
        pagePositionRecord.setCreateTime(System.currentTimeMillis());
        pagePositionRecord.setBookId(getCurBook().getBookID());
        fillNoteBookInfo(pagePositionRecord);
        // The mark is saved, added to the layout cache and the page is redrawn without notifying.
        // With no DAO nothing happens at all.
        if (bookInfoDao != null) {
            try {
                bookInfoDao.saveOrUpdate(pagePositionRecord);
                PageLayoutManager.addMark(pagePositionRecord);
                reloadCurPage(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTranslate(String text) {
        // Blank selections are ignored, and an offline device gets a dialog instead of the
        // translation screen.
        if (text != null && text.trim().length() != 0) {
            if (NetworkUtil.isAvailable(this)) {
                startActivity(TranslationActivity.createIntent(this, stripHtmlTags(text)));
            } else {
                showNetWorkDialog("提示", "网络已断开,请设置网络");
            }
        }
    }

    /**
     * Entity-like sequences, ideographic spaces and "##p#" markers are deleted outright rather
     * than decoded, so "&amp;" disappears instead of becoming "&".
     */
    private static String stripHtmlTags(String text) {
        return text.replaceAll("&([.]);", "")
                .replace("&amp;", "")
                .replace("&quot;", "")
                .replace("\\\u201d", "")
                .replaceAll("\u3000", "")
                .replaceAll("##p#", "")
                .replaceAll("&#(\\d+);", "");
    }

    private void reloadCurPage(boolean notify) {
        try {
            readerView.loadCurPageInfo(notify);
        } catch (Exception ex) {
            Logger.e(tag, "Exception:", ex);
            ToastUtil.show(this, "加载当前页失败！");
        }
    }

    @Override
    public void onDeleteMark(PagePositionRecord record) {
        if (bookInfoDao != null) {
            try {
                // Deletion is a soft delete: opState 2 is saved with a new modify time instead of
                // removing the row.
                record.setOpState(2);
                record.setLastModifyTime(System.currentTimeMillis());
                bookInfoDao.saveOrUpdate(record);
                reloadCurPage(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
