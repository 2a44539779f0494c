package com.pelverix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.Logger;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.model.Book;
import com.pelverix.model.Book.BookType;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.SecondaryTitle;
import com.pelverix.model.TimeStamp;
import com.pelverix.model.TimeStampRegistry;
import com.pelverix.model.VipInfo;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;
import com.pelverix.widget.MyAppWidgetProviderNew;
import com.pelverix.widget.ProgressCircleImageView;
import com.yq.adt.ADRunnable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import tracker.ActivityTracker;
import kit.StringUtil;
import kit.ToastUtil;
import app.reader.ChapterCallbackHub;
import app.reader.PageLayoutManager;
import analytics.AdStatHelper;
import app.stat.PageKey;
import app.stat.PageStat;
import app.stat.StatAction;
import com.pelverix.core.ThemeManager;

import pub.devrel.easypermissions.EasyPermissions;

import roboguice.inject.InjectView;

/**
 * Reading screen. It registers itself as the listener for clicks, seek bars, the radio group, text
 * selection and reader events.
 */
public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, ReaderEventListener, ReaderCallback, EasyPermissions.PermissionCallbacks,
        ChapterCallbackHub {

    public static final String TAG = BookReadingActivityNew.class.getSimpleName();

    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;//阅读显示区域

    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;//初次载入阅读显示区域

    ShareHelper adHelper;

    public final AtomicLong activeTime;

    @InjectView(R.id.act_read_sel_start_iv)
    ImageView selStartImage;//文字选择开始区域

    @InjectView(R.id.act_read_sel_end_iv)
    ImageView selEndIcon;//文字选择结束区域

    @InjectView(R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;//选择文字的背景显示区域

    /********************头布局 begin**********************/

    @InjectView(R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;

    @InjectView(R.id.layout_reader_style_root)
    ViewGroup styleRoot;

    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduce;

    @InjectView(R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlus;

    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar2;

    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar nightSeekBar2;

    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;

    @InjectView(R.id.layout_reader_view_4_root)
    View view4Root;

    SecondaryTitle adLoaderHelper;

    @InjectView(R.id.act_book_reading_adv_tips_layout)
    View advTipsLayout;//底部广告区域

    @InjectView(R.id.act_book_reading_self_banner_layout)
    ViewGroup selfBannerLayout;

    ADRunnable adRunnable;

    /******************尾部布局 begin********************/

    @InjectView(R.id.layout_reader_bottom_menu_root)
    ViewGroup bottomMenuRoot;//底部菜单布局

    @InjectView(R.id.layout_reader_bottom_menu_dir)
    View bottomMenuDir;//目录按钮

    @InjectView(R.id.layout_reader_bottom_menu_night_iv)
    ImageView bottomMenuNightIcon;//夜间模式按钮

    @InjectView(R.id.layout_reader_bottom_menu_night_tv)
    TextView bottomMenuNightTv;

    @InjectView(R.id.layout_reader_bottom_menu_more_iv)
    View bottomMenuMoreIv;//更多选项按钮


    @InjectView(R.id.layout_reader_bottom_menu_options)
    View bottomMenuOptions;//阅读界面设定按钮

    @InjectView(R.id.layout_reader_bottom_menu_yunyin)
    View bottomMenuYunyin;//语音设定按钮

    @InjectView(R.id.layout_reader_bottom_menu_buy)
    View bottomMenuBuy;//购买按钮

    @InjectView(R.id.layout_reader_bottom_add_to_book_shelf)
    View bottomAddToBookShelf;

    /************************进度条begin**********************/

    @InjectView(R.id.layout_reader_progress_chapter_pre)
    View chapterPreView;//前一章节按钮

    @InjectView(R.id.layout_reader_progress_chapter_next)
    View progressChapterNext;//后一章节按钮

    @InjectView(R.id.layout_reader_progress_seekbar_day)
    SeekBar daySeekBar;

    @InjectView(R.id.layout_reader_progress_seekbar_night)
    SeekBar nightSeekBar;//滚动条

    @InjectView(R.id.layout_reader_yuyin_seek_bar_day)
    SeekBar yuyinSeekBarDay;


    @InjectView(R.id.layout_reader_yuyin_seek_bar_night)
    SeekBar yuyinSeekBarNight;

    @InjectView(R.id.layout_reader_yuyin_timer_radio_group)
    RadioGroup timerRadioGroup;

    @InjectView(R.id.layout_reader_yuyin_exit)
    View yuyinExit;

    /*******************顶部信息展示布局**************************/
    @InjectView(R.id.act_book_reading_top_panel)
    View topPanel;//顶部布局

    @InjectView(R.id.act_book_read_add_time_gold_tip)
    TextView addTimeGoldTip;

    @InjectView(R.id.act_book_reading_grobal_progress_tv)
    TextView globalProgressText;

    @InjectView(R.id.layout_reader_bottom_menu_title)
    TextView bottomMenuTitle;

    @InjectView(R.id.act_book_reading_open_box_iv)
    ImageView openBoxImage;

    @InjectView(R.id.layout_reader_bottom_menu_top_left_layout)
    View bottomMenuTopLeftLayout;

    @InjectView(R.id.layout_reader_bottom_game_center)
    View bottomGameCenter;//游戏入口按钮

    @InjectView(R.id.layout_reader_yuyin_menu_root)
    View yuyinMenuRoot;

    @InjectView(R.id.act_book_reading_time_record_progress)
    ProgressCircleImageView timeRecordProgress;

    public static Intent createIntent2(Context context, Book book, String from) {
        // Without a caller context the application context is used. Starting an activity from a
        // non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        Intent intent = context != null ?
                new Intent(context, BookReadingActivityNew.class)
                : new Intent(SupperApplication.getAppContext(), BookReadingActivityNew.class);
        if (context == null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setAction("ACTION_NORMAL_DEFAULT");

        Logger.e("TAG_FILTER_ACTION", "createIntent(),from=" + from);

        Bundle bundle = new Bundle();
        bundle.putSerializable("book", book);
        // The book may be null. book_id is only added when there is a book to read it from.
        if (book != null) {
            bundle.putSerializable("book_id", book.getBookID());
        }
        intent.putExtras(bundle);
        return intent;
    }

    public static Intent createIntentByBookId2(Context context, String bookId) {
        Intent intent =  new Intent(context, BookReadingActivityNew.class);
        intent.setAction("ACTION_NORMAL_DEFAULT");
        Logger.e("TAG_FILTER_ACTION", "createIntentByBookId(1)");
        Bundle bundle = new Bundle();
        bundle.putSerializable("book_id", bookId);
        intent.putExtras(bundle);
        return intent;
    }

    public static Intent createIntentByBookIdAndChapter(Context context, String bookId, boolean needAddBookToShelf, String chapterId, int chapterIndex) {
        Logger.e("TAG_FILTER_ACTION", "createIntentByBookId(2)");
        Intent intent =  new Intent(context, BookReadingActivityNew.class);
        intent.setAction("ACTION_NORMAL_DEFAULT");
        Bundle bundle = new Bundle();
        bundle.putString("book_id", bookId);
        // A chapter id takes priority over the index. The index is only stored when it is 0 or
        // more, and it is stored as a string.
        if (StringUtil.isNotEmpty(chapterId)) {
            bundle.putString("_target_chap_id_", chapterId);
        } else if (chapterIndex >= 0) {
            bundle.putString("_target_chap_index_", String.valueOf(chapterIndex));
        }
        bundle.putBoolean("_need_add_to_book_shelf_", needAddBookToShelf);
        intent.putExtras(bundle);
        return intent;
    }

    private boolean needAddToBookShelf(){
        // Defaults to false when the extra is absent, as with intents built by createIntent2 or
        // createIntentByBookId2.
        return getIntent().getBooleanExtra("_need_add_to_book_shelf_", false);
    }

    @Override
    protected void setFilterStatusBarColor() {
        if (StatUtil.isStatusBarColorSupported()) {
            boolean isNightMode = isNightMode();
            int c = isNightMode ? getResources().getColor(R.color.col_101418) : Color.BLACK;
            StatUtil.setStatusBarColor(getWindow(), c);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int notchStatus = ActivityTracker.getNotchStatus(this);
        Logger.e(TAG, "onCreate(),notchStatus=" + notchStatus);
        Logger.e("TAG_FOR_BANNER", "onCreate()");
        super.onCreate(savedInstanceState);
        initChapterMiddleAd();
        reportAdStatus();
        loadScreenAdConfigs();
        initPageAdRunnable2(TAG);
        initBannerChangeTime2();

        // Layout state is reset here and again in onNewIntent, so a reused activity starts a new
        // book from a clean layout.
        PageLayoutManager.reset();

        // Registers the reading page's start time under PageKey.yu_du.
        TimeStampRegistry.getInstance().put(PageKey.yu_du, TimeStamp.getNewInstance());
        setDisableSwipe();

        initWindowState();

        MyAppWidgetProviderNew.handleLaunchIntent(getIntent());

        setBookStateUnknown();

        resetSummary();

        updateBackground();//设定阅读界面背景图
        readerView.setSelectView(selStartImage, selEndIcon, selectionView);//长按文字时，选择文字区域。
        readerView.setOnTextSelectedListener(this);
        readerView.setUserActionListener(this, this);

        adHelper = new ShareHelper(this, true);
        adHelper.setRewardType(5);
        styleRoot.setOnClickListener(this);
        fontSizeReduce.setOnClickListener(this);
        fontSizePlus.setOnClickListener(this);
        moreSettingView.setOnClickListener(this);
        styleContentGroup.setOnClickListener(this);

        /**************顶部控制条色块默认状态设定**********************/
        float alpha = UserManager.getTopPanelAlpha();
        // Maps the stored panel alpha onto the seek bar, 0.005 alpha per step, counting down from
        // 0.5. For example, alpha 0.25 gives (0.5 - 0.25) / 0.005 = 50 and alpha 0.5 gives 0. An
        // alpha above 0.5 gives a negative progress. The cast truncates toward zero, and the day
        // and night bars get the same value.
        int progress = (int) ((0.5F - alpha) / 0.005F);
        topPanel.setAlpha(alpha);
        daySeekBar2.setProgress(progress);
        daySeekBar2.setOnSeekBarChangeListener(this);
        nightSeekBar2.setProgress(progress);
        nightSeekBar2.setOnSeekBarChangeListener(this);
        /**************顶部控制条色块默认状态设定--结束**********************/

        openBoxImage.setOnClickListener(this);
        bottomMenuRoot.setOnClickListener(this);
        bottomMenuDir.setOnClickListener(this);
        nightView.setOnClickListener(this);
        bottomMenuOptions.setOnClickListener(this);
        bottomMenuYunyin.setOnClickListener(this);
        commentsView.setOnClickListener(this);
        bottomMenuTopLeftLayout.setOnClickListener(this);
        chapterPreView.setOnClickListener(this);
        progressChapterNext.setOnClickListener(this);
        daySeekBar.setOnSeekBarChangeListener(this);
        nightSeekBar.setOnSeekBarChangeListener(this);
        yuyinMenuRoot.setOnClickListener(this);
        yuyinSeekBarDay.setOnSeekBarChangeListener(this);
        yuyinSeekBarNight.setOnSeekBarChangeListener(this);
        initVoiceSelectors();
        timerRadioGroup.setOnCheckedChangeListener(this);
        yuyinExit.setOnClickListener(this);
        bottomMenuMoreIv.setOnClickListener(this);

        /******************电池状态监控*******************/
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level as
        // soon as it is registered.
        registerReceiver(batteryReceiver, intentFilter);


        bottomMenuBuy.setOnClickListener(this);
        bottomGameCenter.setOnClickListener(this);

        addListener(this);

        timeRecordProgress.setOnClickListener(this);
        advTipsLayout.setOnClickListener(this);

        int curReadBGSeekValue = UserManager.getVoiceSeekValue();
        yuyinSeekBarDay.setProgress(curReadBGSeekValue);
        yuyinSeekBarNight.setProgress(curReadBGSeekValue);

        ThemeManager.getInstance().apply(ThemeManager.getKey(this), getGlobalView());

        bottomMenuNightIcon.setSelected(isNightMode());

        if (bottomMenuNightIcon.isSelected()) {
            bottomMenuNightTv.setText("白天");
        } else {
            bottomMenuNightTv.setText("夜间");
        }

        /*****深度链接处理********/
        Intent intent = getIntent();
        String action = intent.getAction();
        // Any other action is ignored here without a message. handleIntent instead warns in debug
        // builds.
        if (Intent.ACTION_VIEW.equalsIgnoreCase(action)) {
            Uri uri = intent.getData();
            handleDeepLink(uri);
        } else if ("ACTION_NORMAL_DEFAULT".equalsIgnoreCase(action)
                || "ACTION_OPEN_IN".equalsIgnoreCase(action)) {
            // A bundle with no "book" entry, as built by createIntentByBookId2, still passes this
            // check. In that case setCurBook2 and loadBook receive null, and the id travels under
            // "book_id".
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                resetSummary();
                Book book = (Book) bundle.getSerializable("book");
                setCurBook2(book, "onCreate()");
                // The second argument marks the entry path: 1 from onCreate, 2 from a new intent,
                // 3 from a deep link.
                loadBook(book, 1);
            } else {
                SupperActivity.showConfirmDialog(this, "错误提示", "参数异常，Book对象为空", "关闭",
                        (dialogContext, dialogBundle) -> finishOnDialog(dialogContext, dialogBundle), null);
            }
        }

        logLifecycle("onCreate()");
        loadAdvertConfig(1);
        // Marks the start of active reading, in wall-clock milliseconds, once setup has run.
        activeTime.set(System.currentTimeMillis());

        bottomAddToBookShelf.setOnClickListener(this);

        showPermissionRequestDialog();

    }

    private void finishOnDialog(Context context,Bundle bundle){
        finish();
    }

    private boolean isNightMode() {
        return ReaderStyle.isNightMode();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Ad loading is allowed only between onStart and onStop.
        adLoading.set(true);
        PageStat.onResume(this);
        // The navigation bar is only hidden when the bottom menu is closed, so an open menu stays
        // usable after returning.
        if (bottomMenuRoot.getVisibility() != View.VISIBLE) {
            hideNavigationBar("onStart");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        adLoading.set(false);
        Map<String, Object> params = getCurPageParams();
        // The page-leave stat uses the current page parameters before the turn count is reset
        // below.
        PageStat.onPause(this, PageStat.get_act_sr(getNameForPageEnd(), params));
        resetTurnCount();
    }

    private void hideNavigationBar(String from) {
        hideStatusBarForReading();
        int uiOptions = 0;
        try {
            Logger.e(tag, "hideNavBySelf(),from=" + from);
            // uiOptions is set before the decor-view call. If that call throws, the window
            // attributes below are still updated with the same flags. The value stays 0 only if
            // the log call fails first.
            uiOptions = 5890;
            getWindow().getDecorView().setSystemUiVisibility(5890);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uiOptions != 0) {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.systemUiVisibility = uiOptions;
            window.setAttributes(params);
        }
    }

    /**
     * 处理深度链接
     *
     * @param uri 链接
     */
    private void handleDeepLink(Uri uri) {
        if (uri == null) {
            Logger.e(TAG, "deep_link_hand(),uri is null");
            return;
        }
        String scheme = uri.getScheme();
        if (StringUtil.isEmpty(scheme)) {
            Logger.e(TAG, "deep_link_hand(),schema is null");
            return;
        }
        // A wrong scheme or path only logs and returns. The activity is not finished, unlike the
        // missing-parameter cases below.
        if (!"shuxiang".equalsIgnoreCase(scheme)) {
            Logger.e(TAG, "deep_link_hand(),schema not equals shuxiang");
            return;
        }
        String path = uri.getPath();
        // The path is lower-cased first, so "bookReading" and any other casing match.
        if (!StringUtil.toLowerCase(path).contains("bookreading")) {
            Logger.e(TAG, "deep_link_hand(),path not contains bookReading");
            return;
        }
        String bookID = uri.getQueryParameter("bookId");
        String chapterIndex = uri.getQueryParameter("chapterIndex");
        String channel = uri.getQueryParameter("chn");

        if (StringUtil.isEmpty(bookID)) {
            showErrorAndFinish("deep_link_hand(),bookId is empty");
            return;
        }

        if (StringUtil.isEmpty(chapterIndex)) {
            showErrorAndFinish("deep_link_hand(),chapter_index is empty");
            return;
        }

        try {
            // Any integer string is accepted, including negatives. It is stored before loadBook so
            // the load can start from that chapter.
            lastSelectedIndex = Integer.parseInt(chapterIndex);
        } catch (Exception e) {
            e.printStackTrace();
            showErrorAndFinish("deep_link_hand(),章节索引不是整数");
            return;
        }

        // The id is kept in the field because no Book object comes with a deep link.
        this.bookId = bookID;
        loadBook(null, 3);

        Map<String, String> exData = new HashMap<String, String>();
        exData.put("book_id", bookID);
        exData.put("chapter_index", chapterIndex);

        // The channel is optional and is only recorded as "promotion" when present.
        if (StringUtil.isNotEmpty(channel)) {
            exData.put("promotion", channel);
        }

        AdStatHelper.addToDB2(buildStatEvent(StatAction.view, exData, "deeplink"));
    }

    private void showErrorAndFinish(String errorMsg) {
        ToastUtil.show(SupperApplication.getAppContext(), errorMsg);
        finish();
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equalsIgnoreCase(action)) {
            Uri uri = intent.getData();
            handleDeepLink(uri);
        } else if ("ACTION_NORMAL_DEFAULT".equalsIgnoreCase(action)
                || "ACTION_OPEN_IN".equalsIgnoreCase(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Book book = (Book) bundle.getSerializable("book");
                loadBook(book, 2);
            } else {
                SupperActivity.showConfirmDialog(this, "错误提示", "参数异常，Book对象为空", "关闭",
                        (dialogContext, dialogBundle) -> exitOnConfirm(dialogContext, dialogBundle), null);
            }
        } else {
            if (GlobalConfig.isDebugModel()) {
                ToastUtil.show(this, "参数异常,Action=" + action);
            }
        }
    }

    private void exitOnConfirm(Context context, Bundle bundle) {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PageLayoutManager.reset();
        // setIntent comes before handleIntent so that getIntent(), for example in
        // needAddToBookShelf, reads the new extras and not the launching ones.
        setIntent(intent);
        handleIntent(intent);
    }

    private void showRechargeReward(ReadRecord readRecord) {
        Book curBook = getCurBook();
        // Trims the title and strips CR and LF, then writes it back to the book so later readers
        // of the title see the cleaned text.
        String title = ("" + curBook.getBookTitle()).trim().replace("\r", "").replace("\n", "");
        bottomMenuTitle.setText(title);
        curBook.setBookTitle(title);
        boolean skipToken = false;
        // Only online books consider batch-buy and free status. The purchase history is then
        // loaded before reading starts.
        if (curBook.getBookType() == BookType.ONLINE) {//在线书籍,需要考虑购买状态
            if (curBook.notBatchBuy()) {
                updateBuyVisibility(false, "book.hasFree()||book.hasDiscount()");
            } else if (curBook.hasFree()) {
                updateBuyVisibility(false, "book.hasFree()_22");
            } else {
                updateBuyVisibility(true, "ABCD");
            }
            updateBuyIcon();
            loadBuyHistory(new StartReadRunnable(readRecord, "loadBuyHistoryByBookId()"));
            skipToken = true;
        } else if (curBook.getBookType() == BookType.EPUB && curBook.getBookScore() > 0) {
            VipInfo vipInfo = UserManager.getVipInfo();
            // A VIP book read by a user with VIP free time left skips the purchase check and reads
            // at once.
            if (curBook.isVip() && (vipInfo != null && vipInfo.getVipFreeTime() > 0L)) {//非在线付费图书，如果是VIP,也不显示
                updateBuyVisibility(false, "vipUser read vipBook");
            } else {
                checkPurchased(curBook.getBookID(), new StartReadRunnable(readRecord, "loadBuyHistoryForOld()"));
                skipToken = true;
            }
        } else if (curBook.getBookType() != BookType.ONLINE && curBook.getBookScore() == 0) {
            updateBuyVisibility(false, "book.getBookScore() == 0");
        }
        // Comments are only shown for downloaded books.
        if (curBook.isDownloadBook()) {
            commentsView.setVisibility(View.VISIBLE);
        } else {
            commentsView.setVisibility(View.GONE);
        }
        // This runs after the type branches, so an imported book always ends with the buy button
        // hidden, whatever those branches decided.
        if (curBook.isImportedBook()) {
            updateBuyVisibility(false, "book.isImportedBook2()");
        }
        // StartReadRunnable must run exactly once. The online branch and the paid-EPUB purchase
        // check pass it as a callback and set skipToken, so it only runs directly here when
        // neither did.
        if (!skipToken) {
            new StartReadRunnable(readRecord, "other").run();
        }
    }

    /**
     * 阅读异常回调接口
     *
     * @param from      错误发生来源
     */
    @Override
    public boolean onReadError(Throwable throwable, String from) {
        // Forwards with 0 as the second argument, together with the error source.
        return handleReadException(throwable, 0, from);
    }

    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // The raw level is passed as is. Bundle.getInt returns 0 when the extra is
                // missing.
                int level = intent.getExtras().getInt(BatteryManager.EXTRA_LEVEL);
                batteryView.setPower(level);
            }
        }
    }

}
