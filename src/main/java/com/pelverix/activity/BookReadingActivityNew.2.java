package com.pelverix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import analytics.AdStatHelper;
import analytics.StatEvent;
import app.device.DeviceInfo;
import dialog.DialogFactory;
import pay.DiscountInfo;
import app.ui.holder.ThemeSelectState;
import app.reader.ChapterCallbackHub;
import reader.ReadingUtil;
import app.response.CircleJoinState;
import app.stat.StatAction;
import state.BookExistState;
import state.BookLoadState;
import com.pelverix.core.ThemeManager;
import com.core.sdk.core.DialogDismissListener;
import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;
import com.core.sdk.core.Logger;
import com.google.inject.Inject;
import com.pelverix.adapter.FontThemeAdapter;
import com.pelverix.adapter.GlobalSearchAdapter;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.ReaderRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.holder.ItemHolder;
import com.pelverix.model.FontThemeItem;
import com.pelverix.model.OpenLimitConfig;
import com.pelverix.model.ReadRecord;
import com.pelverix.model.ChapterTouchListener;
import com.pelverix.model.ChapterInfo;
import com.pelverix.model.OperateAd;
import com.pelverix.model.User;
import com.pelverix.model.Book;
import com.pelverix.task.UserIsJoinedTask;
import com.pelverix.task.StringUtils;
import com.pelverix.task.AdvStateTask;
import com.pelverix.util.UserManager;
import com.pelverix.util.ReadTimeTracker;
import com.pelverix.util.StatUtil;
import com.yq.adt.ADCallback;
import com.yq.adt.Adv_Type;
import com.yq.adt.NativeAdResponse;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import kit.GsonUtil;
import kit.StringUtil;
import kit.ToastUtil;
import pub.devrel.easypermissions.EasyPermissions;
import roboguice.inject.InjectView;

/**
 * Reader screen. It also handles the treasure-box icon, which is offered only for books opened
 * from a book-friends circle, within the daily open limits and after enough reading time.
 */
public class BookReadingActivityNew extends R2cActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, android.widget.SeekBar.OnSeekBarChangeListener, ReaderEventListener, ReaderCallback,
        EasyPermissions.PermissionCallbacks, ChapterCallbackHub {
    public static final String TAG = BookReadingActivityNew.class.getSimpleName();

    /**
     * 宝箱icon对应的tag
     */
    private final String boxTag = "TAG_BOX";

    public final AtomicLong activeTime = new AtomicLong(0);

    private final AtomicLong readDuration = new AtomicLong(0);

    private final AtomicLong lastPopupTime = new AtomicLong(0);

    /**
     * 是否已经添加了宝箱icon
     */
    private boolean boxIconAdded = false;

    /**
     * 调用{@link UserIsJoinedTask}返回的数据
     */
    private volatile CircleJoinState joinedResult = null;

    /**
     * 是否正在检查是否加入圈子
     */
    private boolean joinChecking = false;

    /**
     * 是否需要检查加入状态
     */
    private AtomicBoolean needJoinCheck = new AtomicBoolean(true);

    /**
     * 是否正在显示请求奖励的对话框
     */
    private boolean rewardShowing = false;

    /**
     * 是否正在请求开宝箱
     */
    private boolean fullScreenVideoShown = false;

    private final Object rewardLock = new Object();

    private BatteryReceiver batteryReceiver = null;

    private int lastChapterIndex = 0;

    private volatile Book curBook = null;

    @InjectView(com.pelverix.R.id.act_book_reading_guide_iv)
    View guideView;
    @InjectView(com.pelverix.R.id.layout_reader_bottom_menu_top_layout)
    View bottomMenuTopLayout;
    @InjectView(com.pelverix.R.id.act_book_reading_open_box_iv)
    ImageView openBoxImage;
    @InjectView(com.pelverix.R.id.act_book_reading_progress_loading)
    View loadingView;

    @InjectView(com.pelverix.R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;

    GlobalSearchAdapter globalSearchAdapter = null;

    private volatile int loadState = 0;

    private final int retryCode = -13;

    private int lastSelectedIndex = -1;

    private final String shuxiangType = "shuxiang";

    private final AtomicLong buyDialogCounter = new AtomicLong(0);

    @Inject
    ReadRecordDao dbHelper;

    private AtomicBoolean autoPlayEnabled = new AtomicBoolean(false);

    private volatile PageInfo adHolder = null;

    private ReaderRecord lastReaderRecord = null;

    private boolean adShowing = false;

    private int adRetryCount = 0;

    private ChapterTouchListener adModel = new ReaderTouchListener();

    private final int reqCodeSetting = 10;
    private final int reqCodeBuy = 11;
    private final int reqCodeLogin = 12;
    private final int reqCodeOrder = 12306;
    private final int reqCodeShare = 111;
    private final int reqCodeCoupon = 112;
    private final int reqCodeVip = 114;

    ShareHelper adHelper = null;

    private boolean adLoaded = false;

    private final AtomicLong lastPageTime = new AtomicLong(0);

    private final AtomicInteger forcedProgress = new AtomicInteger(-1);

    private final AtomicLong readCount = new AtomicLong();

    private volatile int pageState = 0;

    private final AtomicLong lastOpenTime = new AtomicLong();

    private final int maxTime = 120;

    /**
     * Clicking a theme tile applies that background. A VIP theme without valid free time opens the
     * VIP page and returns before anything changes.
     */
    private WrapRecyclerView.ItemClickListener fontThemeItemListener = new WrapRecyclerView.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Guards against a click arriving while the adapter is missing or empty.
            if (fontThemeAdapter == null || fontThemeAdapter.getItemCount() == 0) {
                return;
            }
            ItemHolder holder = fontThemeAdapter.getItem(position);
            Object obj = holder.getData();
            if (obj instanceof FontThemeItem) {
                ReadingUtil.clearTurnState();
                FontThemeItem fontThemeItem = (FontThemeItem) obj;
                if (fontThemeItem.isVipTheme()) {
                    boolean freeTimeValid = AdvStateTask.isFreeTimeValid();
                    if (!freeTimeValid) {
                        startOpenVip(BookReadingActivityNew.this, "阅读背景");
                        return;
                    }
                }
                if (fontThemeItem.isVipTheme()) {
                    showVipTip(BookReadingActivityNew.this);
                }
                String selectedId = fontThemeItem.getId();
                // Every theme tile is updated so that only the one with the chosen id stays
                // selected.
                for (ItemHolder t : fontThemeAdapter.getHolders()) {
                    if (t.getData() instanceof FontThemeItem) {
                        boolean val = ((FontThemeItem) t.getData()).getId().equals(selectedId);
                        ThemeSelectState rb = (ThemeSelectState) t.getView();
                        rb.setSelected(val);
                    }
                }
                readerHelper.setThemeId(selectedId);

                // In day mode the global theme is forced to "day" and the day brightness bar
                // replaces the night one.
                if (isDayMode()) {
                    ThemeManager.getInstance().setTheme("day");
                    sendEvent(new Event(EventTarget.any, DeviceInfo.typeCode57));

                    daySeekBar2.setVisibility(View.VISIBLE);
                    nightSeekBar2.setVisibility(View.GONE);
                }
                // The page time is reset before the page reloads with the new background.
                lastPageTime.set(System.currentTimeMillis());
                reloadPage(true);
                fontThemeAdapter.notifyDataSetChanged();
                updateBannerAdViewBgColor2("onItemClick()");
                saveReadStyle(false);
                StatUtil.recordEvent("Read_Setting_Used", "背景_" + fontThemeItem.getName());
            }
        }
    };

    int pageMode = 0;

    private volatile String bookId3 = null;

    private final AtomicLong lastActionTime = new AtomicLong(0);

    private volatile String lastChapterTitle = null;

    private volatile int chapterCount = -1;

    private volatile ReadTimeTracker ttsHelper = null;

    private ReadSynthesizerListener speechSession = null;

    private volatile PageInfo adCache = null;

    private volatile BookExistState bookExistState = BookExistState.unknow;

    private volatile List<ChapterInfo> chapterList2 = null;

    ScheduledExecutorService scheduler = null;

    ScheduledFuture scheduledFuture = null;

    private volatile AtomicLong counter = new AtomicLong(0);

    SparseArray<TextView> fontSizeViews = new SparseArray<>();

    private volatile String curTmpSpeaker = null;

    private volatile boolean hasNightMode = false;

    private String curFontName = null;

    private final AtomicBoolean endReached = new AtomicBoolean(false);

    private final AtomicReference<DiscountInfo> animRef = new AtomicReference<>();

    private final Map<String, String> paramsMap = new HashMap<>();

    private final AtomicBoolean adLoading = new AtomicBoolean(false);

    private volatile int adRequestCount = 0;

    private final int errCodeA = -3;

    private final int errCodeB = -1205;

    private final int errCodeC = -1206;

    private long bannerIntervalMs = 30 * 1000;

    private final int errCodeD = -4;

    private final AtomicInteger bannerDismissFlag = new AtomicInteger(0);

    private boolean firstRun = true;

    private final AtomicLong lastBannerLoadTime = new AtomicLong(0);

    NativeAdResponse nativeAd = null;

    private final AtomicBoolean adLoadEnabled = new AtomicBoolean(false);

    private final AtomicBoolean hasBannerAdvert = new AtomicBoolean(false);

    private final AtomicBoolean adClicked = new AtomicBoolean(false);

    private final AtomicBoolean adClosed = new AtomicBoolean(false);

    private final AtomicInteger adIndex = new AtomicInteger(-1);

    private final List<OperateAd> adList = new ArrayList<>();

    private volatile Adv_Type bannerAdvType = Adv_Type.none;

    private int advIndex = 0;

    private final AtomicLong expireTime = new AtomicLong(0);

    private Bitmap adBitmap = null;

    private final AtomicInteger bannerLoadState = new AtomicInteger(0);

    private BookLoadState loadStatus = BookLoadState.IDLE;

    private static volatile ReaderStyle readerHelper = null;

    public static ReaderStyle getReaderHelper() {
        return readerHelper;
    }

    private ReaderStyle getCallbackInstance() {
        return readerHelper;
    }

    /**
     * A null helper is ignored, so the static helper keeps its last value. It is shared by every
     * instance of this activity.
     */
    public static void setReaderHelper(ReaderStyle helper) {
        if (helper == null) {
            return;
        } else {
            readerHelper = helper;
        }
    }

    /**
     * A null book is ignored and the current book is left unchanged.
     */
    private void setCurBook2(Book bk, String from) {
        if (bk != null) {
            String sf = bk.getBookSF() != null ? GsonUtil.getGson().toJson(bk.getBookSF()) : "";
            Logger.e(tag, "setCurBook(),from=" + from + ",sf=" + sf);
            this.curBook = bk;
        }
    }

    private Book getCurBook() {
        return this.curBook;
    }

    PageAdCallback pageAdCallback = null;

    AdClickCallback dismissCallback = null;

    private class ActivityAdCallback extends ADCallback {
        BookReadingActivityNew activity;

        @Override
        public void onAdClick(ClickModel clickModel) {
            activity.uploadChapterEndClickTj(clickModel);
        }

        @Override
        public void onAdPresent(PresentModel presentModel) {
        }

        @Override
        public void onAdFailed(FailModel failModel) {
        }

        @Override
        public void onAdDismissed(DismissModel dismissModel) {
        }
    }

    /**
     * 章节中间位置广告回调
     */
    private class ChapterMiddleAdCallback extends ADCallback {
        @Override
        public void onAdClick(ClickModel model) {
            reportMiddleAdClick(model);
        }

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
            Logger.e("ALL_UPLOAD_TJ_CHAPTER_MIDDLE_CLICK", "onDisLike(),reason=" + model.get("dis_like_reason"));
        }
    }

    ActivityAdCallback adCallback = null;

    ChapterMiddleAdCallback adCallback2 = null;

    private final AtomicInteger adLoadCount = new AtomicInteger(0);

    private final AtomicInteger adFailCount = new AtomicInteger(0);

    private Adv_Type adType = Adv_Type.none;

    private PresentModel presentModel2 = null;

    private ClickModel clickModel;

    private AtomicInteger pendingCount = new AtomicInteger(0);

    private final AtomicInteger closeCount = new AtomicInteger(0);

    private int goldRewardCount = 0;

    private int lastUploadCount = 0;

    private long lastReadTimestamp = 0L;

    private long adTimeout = 2 * 60 * 1000L;

    private final AtomicReference<String> adIdRef = new AtomicReference<>();

    private final String crossImgSlot = "ReadScreenCrossBigImg";

    private final String verticalImgSlot = "ReadScreenVerticalBigImg";

    private final String closeButtonSlot = "ReadBannerCloseButton";

    private final List<String> adSlotsList = new ArrayList<>();

    final String[] requiredPermissions = new String[]{"android.permission.READ_PHONE_STATE"};

    private final int reqCodePermission = 6568;

    FontThemeAdapter fontThemeAdapter;

    @InjectView(com.pelverix.R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar2;

    @InjectView(com.pelverix.R.id.layout_reader_style_seekbar_night)
    SeekBar nightSeekBar2;

    /**
     * When the box cannot be shown, boxIconAdded is cleared so the "view" stat is logged again the
     * next time the icon appears. Any exception is only printed.
     */
    private void refreshBoxVisibility() {
        try {
            boolean canShow = canShowBox();
            if (canShow) {
                checkJoinStatus();
            } else {
                openBoxImage.setVisibility(View.GONE);
                boxIconAdded = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The icon is shown only for a joined user. The view stat is written once per appearance,
     * because only refreshBoxVisibility clears boxIconAdded.
     */
    private void updateBoxIcon() {
        if (joinedResult != null && joinedResult.isJoined()) {
            openBoxImage.setVisibility(View.VISIBLE);
            if (!boxIconAdded) {
                AdStatHelper.addToDB(buildActionLog(StatAction.view, null, "宝箱icon"));
                boxIconAdded = true;
            }
        } else {
            openBoxImage.setVisibility(View.GONE);
        }
    }

    /**
     * joinChecking stops a second membership task while one is running. Once a result is cached
     * (needJoinCheck is false), the cached state is reused with no new request.
     */
    private void checkJoinStatus() {
        if (joinChecking) return;

        if (!needJoinCheck.get()) {
            updateBoxIcon();
            return;
        }

        joinChecking = true;
        new UserIsJoinedTask(this) {

            @Override
            protected void onSuccess(Object data) throws Exception {
                handleJoinState((CircleJoinState) data);
            }

            // Clearing needJoinCheck only on success means a failed request leaves it true, so the
            // next call asks again.
            protected void handleJoinState(CircleJoinState data) throws Exception {
                joinedResult = data;
                needJoinCheck.set(false);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                joinChecking = false;
                updateBoxIcon();
            }
        }.execute();
    }


    /**
     * Checks run in order and the first failure returns false. When joinedResult is still null
     * (not checked yet), the membership step passes and checkJoinStatus decides visibility later.
     */
    private boolean canShowBox() {
        /****************第一步***************/
        Book bk = getCurBook();
        if (bk == null) {
            Logger.e(boxTag, "checkCanShow(1),bk is null");
            return false;
        }
        if (joinedResult != null && !joinedResult.isJoined()) {
            Logger.e(boxTag, "checkCanShow(1-b),用户未加入任何圈子");
            return false;
        }
        /****************第二步***************/
        String fromSource = bk.getFromSource();
        boolean isFromBookFriend = StatEvent.isFromBookFriends(fromSource);
        if (!isFromBookFriend) {
            Logger.e(boxTag, "checkCanShow(2),不是从书友圈内打开的书籍");
            return false;
        }

        /*********第3步，配置信息为空的时候不弹出宝箱***********/
        OpenLimitConfig olc = UserManager.getOpenLimitConfig();
        if (olc == null) {
            Logger.e(boxTag, "checkCanShow(3),宝箱配置为空");
            return false;
        }
        Logger.e(boxTag, "checkCanShow(4),宝箱配置信息=" + GsonUtil.getGson().toJson(olc));
        String tmpUserIdFromFs = null;
        /*****************第四步************/
        if (fromSource != null && fromSource.contains("_")) {
            String[] arr = fromSource.split("_");
            tmpUserIdFromFs = arr[1];
        }
        String myUserId = null;
        User user = UserManager.getCurrentUser();
        if (user != null) {
            // The id is turned into a string so it can be compared with the id parsed from
            // fromSource. The owner reading a book in their own circle gets no box.
            myUserId = user.getUserID() + "";
        }
        if (StringUtil.isNotEmpty(tmpUserIdFromFs) && StringUtil.isNotEmpty(myUserId)) {
            if (tmpUserIdFromFs.equalsIgnoreCase(myUserId)) {
                Logger.e(boxTag, "checkCanShow(5),圈主看自已圈内书籍，不弹出宝箱");
                return false;
            }
        }

        // Uploaded books are checked against the "other" limit and count, and all other books
        // against the "self" limit and count. When readRecord is null, both limit checks are
        // skipped.
        int maxCount = 0;
        int maxOpenCount = 0;
        ReadRecord readRecord = UserManager.getReadRecord();
        if (readRecord != null) {
            String msg = null;
            if (bk.isUploadToServer()) {
                msg = "用户上传";
                maxCount = olc.getMaxCountByOther();
                maxOpenCount = readRecord.getReadRecordItemByToday().getOpenCountByOther();
            } else {
                maxCount = olc.getMaxCountBySelf();
                maxOpenCount = readRecord.getReadRecordItemByToday().getOpenCountBySelf();
                msg = "书城";
            }
            Logger.e(boxTag, "checkCanShow(6),书籍类型=" + msg + ",打开记录=" + GsonUtil.getGson().toJson(readRecord));
            if (maxOpenCount >= maxCount) {
                Logger.e(boxTag, "checkCanShow(7),开宝箱的次数已达上限");
                return false;
            }

            try {
                // The combined check catches the case where the other type is already over its own
                // limit. For example, with limits other=3 and self=2, and today's opens other=5
                // and self=1, a self book passes 1<2 but fails 6>=5.
                maxCount = olc.getMaxCountByOther() + olc.getMaxCountBySelf();
                maxOpenCount = readRecord.getReadRecordItemByToday().getOpenCountByOther() + readRecord.getReadRecordItemByToday().getOpenCountBySelf();
                if (maxOpenCount >= maxCount) {
                    Logger.e(boxTag, "checkCanShow(7-1),开宝箱的总次数已达上限");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        long readTime = readDuration.get();
        // The interval is in minutes, so 5 becomes 300000 ms. readDuration is set back to 0 by
        // resetReward, so each reward attempt needs a fresh full interval.
        long forceTime = olc.getPopupInterval() * 60000L; //默认配置的时间，单位为分钟，这里转成毫秒
        if (readTime < forceTime) { //阅读时长未到
            Logger.e(boxTag, "checkCanShow(8),还未到指定时长,指定时长=" + (olc.getPopupInterval()) + "分,已读时长=" + (readTime / 1000) + "秒");
            return false;
        }
        return true;
    }


    /**
     * 显示奖励对话框
     *
     * @param activity 当前的activity对象
     * @param count    奖励的金币个数
     */
    private void showRewardDialog(Activity activity, int count) {
        // rewardShowing blocks a second reward dialog. In the code shown it is cleared only by
        // resetReward.
        if (rewardShowing) return;

        Book book = getCurBook();
        if (book == null) return;

        AlertDialog dialog = DialogFactory.create(activity);
        Window window = dialog.getWindow();
        if (window == null) return;
        rewardShowing = true;
        // 2 marks an uploaded book and 1 any other book, the same split canShowBox uses for its
        // limits. The open is recorded and saved as soon as the dialog is about to show.
        int isForce = book.isUploadToServer() ? 2 : 1;
        ReadRecord readRecord = UserManager.getReadRecord();
        readRecord.addRecordItem(isForce);
        UserManager.saveReadRecord(readRecord);
        View v = LayoutInflater.from(activity).inflate(com.pelverix.R.layout.dialog_box_reward_tips, null);
        dialog.setView(activity.getLayoutInflater().inflate(com.pelverix.R.layout.dialog_box_reward_tips, null));
        dialog.show();
        dialog.setOnDismissListener(new DialogDismissListener(1, this, null));

        v.findViewById(com.pelverix.R.id.dialog_box_tips_ok_tv).setOnClickListener(v2 -> onRewardOkClick(dialog, v2));

        TextView tmpTV = v.findViewById(com.pelverix.R.id.dialog_box_tips_tv_gold_num);
        tmpTV.setText("+" + count);

        // The window content is set to v, the view whose OK button and gold count were set up
        // above.
        window.setContentView(v);
        AdStatHelper.addToDB(buildActionLog(StatAction.view, null, "确定_button"));

    }

    private void onRewardOkClick(AlertDialog dlg, View v) {
        AdStatHelper.addToDB(buildActionLog(StatAction.click, null, "确定_button"));
        dlg.dismiss();
    }

    /**
     * rewardLock together with fullScreenVideoShown allows only one reward request at a time. The
     * click stat is logged before that check, so extra taps during a request are still counted.
     */
    private void onBoxClick() {
        synchronized (rewardLock) {
            Book book = getCurBook();
            if (book == null) return;
            AdStatHelper.addToDB(buildActionLog(StatAction.click, null, "宝箱icon"));

            if (fullScreenVideoShown) return;
            fullScreenVideoShown = true;
            int isForce = book.isUploadToServer() ? 2 : 1;
            new StringUtils(BookReadingActivityNew.this, isForce) {
                @Override
                protected void onSuccess(Object data) throws Exception {
                    handleRewardResult((Integer) data);
                }

                protected void handleRewardResult(Integer result) throws Exception {
                    super.onSuccess(result);
                    // A positive result is the number of gold coins to show. Zero or less is
                    // handled like a failure.
                    if (result > 0) {
                        showRewardDialog(BookReadingActivityNew.this, result);
                    } else {
                        resetReward(false);
                    }
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    resetReward(false);
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    fullScreenVideoShown = false;
                    needJoinCheck.set(true);
                }
            }.execute();
        }
    }

    /**
     * Zeroing readDuration makes canShowBox fail until the popup interval has passed again, so the
     * refresh normally hides the icon. The toast is shown when showError is false.
     */
    private void resetReward(boolean showError) {
        readDuration.set(0L);
        refreshBoxVisibility();
        rewardShowing = false;
        if (!showError) {
            ToastUtil.show(BookReadingActivityNew.this, "领取失败~");
        }
    }

    /**
     * The listener list is static and is always touched under staticLock. A null listener is
     * dropped.
     */
    public static void addListener(ReaderEventListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (staticLock) {
            readerListeners.add(listener);
        }
    }

    public static void clearListeners() {
        synchronized (staticLock) {
            readerListeners.clear();
        }
    }

    /**
     * Returns the earliest added listener, or null when none are registered.
     */
    public static ReaderEventListener getFirstListener() {
        synchronized (staticLock) {
            if (readerListeners.size() == 0) {
                return null;
            } else {
                return readerListeners.get(0);
            }
        }
    }

    private void setProgressVisibility(int visibility) {
        timeRecordProgressLayout.setVisibility(visibility);
    }

}
