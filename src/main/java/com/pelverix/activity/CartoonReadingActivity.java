/*
 * Shows a comic book as a scrolling list of page images in a RecyclerView, loading one chapter's
 * pages at a time through BookChapterLoader and adding chapters as the reader reaches either end.
 * Opening runs handleIntent, then setupReaderView, then loadBookShelfStatus, then loadReadRecord,
 * whose BookOpenTask installs the loader, fills the adapter and scrolls to the saved offset. Later
 * position reads all come from lastItemPos, which refreshStatusOnly2 updates only while scrolling
 * is idle. Chapters that are not downloaded appear as ChapterInfo placeholders whose purchase
 * buttons lead to onBuyChapter and buyChapter, and a recharge started there is resumed by
 * getPromoCount. The activity also runs the menus, the brightness cover, the status bar, the
 * reading-time log, the shelf prompt on exit and a batch download counter fed by DownloadListener2
 * callbacks.
 */
package com.pelverix.activity;

import com.pelverix.model.ChapterContentResponse;
import analytics.AdStatHelper;
import analytics.PurchaseRecord;

import app.device.DeviceInfo;
import dialog.ChoiceDialog;
import dialog.ConfirmDismissListener;
import tracker.ActivityTracker;
import app.download.BuyChapterTask;
import app.download.ChapterDownloadTask;
import app.download.ChapterListSyncTask;
import exception.CoinNotEnoughException;
import exception.LoadException;
import app.reader.BookChapterLoader;
import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;
import app.state.BookExistsState;
import app.state.BuyType;
import download.ThreadPoolConfig;
import download.DownloadListener2;
import download.DownloadTask;
import download.TaskType;

import android.accounts.OperationCanceledException;
import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.core.sdk.core.Event;
import com.core.sdk.core.Logger;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.menu.MenuDrawer;
import com.core.sdk.ui.menu.OverlayDrawer;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.cartoon.CartoonAdapter;
import com.pelverix.cartoon.CartoonLayoutManager;
import com.pelverix.cartoon.CartoonReaderView;
import com.pelverix.core.ChapterItem;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.signlebuy.ChapterBuyListener;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.fragment.CartoonMenuFragment;
import com.pelverix.model.Book;
import com.pelverix.model.BookInfo;
import com.pelverix.model.BookPage;
import com.pelverix.model.BuyResult;
import com.pelverix.model.ChapterInfo;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.PayInfo;
import com.pelverix.model.ReadLogManager;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.model.RechargeOption;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.task.BookOpenTask;
import com.pelverix.task.BookUpdater;
import com.pelverix.task.ChapterListTask;
import com.pelverix.task.LoadVipTask;
import com.pelverix.task.UserInfoSyncTask;
import com.pelverix.util.AnimationUtil;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.FileUtil;
import com.pelverix.util.NotchUtil;
import com.pelverix.util.StatUtil;
import com.pelverix.widget.BatteryView;
import com.pelverix.widget.ReloadCartoonView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import kit.DateUtil2;
import kit.DensityUtil;
import kit.ExceptionUtil;
import kit.GsonUtil;
import kit.NetworkUtil;
import kit.StringUtil;
import kit.ToastUtil;

import org.apache.http.conn.ConnectTimeoutException;

import roboguice.inject.InjectView;

import tasks.BookCategoryCheckTask;

/**
 * Calls such as showRechargeLayout, loadUserInfo, sendEmptyMessageDelayed and postRunOnUi are not
 * defined here and come from R2cActivity or its parents. The activity is its own seek-bar,
 * chapter-buy and download listener, so one onProgressChanged serves both seek bars and one set of
 * DownloadListener2 callbacks counts batch downloads.
 */
public class CartoonReadingActivity extends R2cActivity implements SeekBar.OnSeekBarChangeListener, ChapterBuyListener,DownloadListener2 {

    /**
     * Gives the base class this activity as the download listener, so onSuccess, onError and
     * onCreated below receive task events.
     */
    @Override
    protected DownloadListener2 getDownloadListener() {
        return this;
    }

    /**
     * Static, so the mode is shared by every instance and readable through isRollMode; true means
     * portrait scroll reading, false landscape. handleIntent reloads it from AppPreferences on
     * every intent.
     */
    private static boolean rollMode = true;

    /**
     * Last chosen scroll axis from AppPreferences, true for vertical; updatePriceDisplay flips it
     * and persists it.
     */
    private static boolean verticalScroll = true;

    /**
     * Axis actually applied to the layout, exposed by isLayoutVertical; it can differ from
     * verticalScroll because setupReaderView forces vertical when isLoadedFlag is set.
     */
    private static boolean layoutVertical = true;

    @InjectView(R.id.cart_tmp_guide_layout)
    View guideLayout;

    @InjectView(R.id.cart_tmp_guide_layout_strip)
    View guideStripLayout;

    @InjectView(R.id.cart_tmp_guide_layout_root_top)
    View guideRootTop;

    @InjectView(R.id.cart_tmp_ori_layout)
    View oriLayout;

    @InjectView(R.id.act_roll_ori_hor)
    View rollOriHorLayout;

    @InjectView(R.id.act_roll_ori_vertical)
    View rollOriVerticalLayout;

    @InjectView(R.id.cartoon_reader_loading_anim)
    ImageView loadingAnim;

    @InjectView(R.id.cartoon_reading_content_read_mode_cb)
    CheckBox readModeCheckBox;

    @InjectView(R.id.cartoon_reading_content_orientation_cb)
    CheckBox orientationCheckBox;

    @InjectView(R.id.layout_reader_bottom_menu_night_iv)
    ImageView nightIcon;

    /**
     * Chapter and buy arguments of the latest single-chapter purchase attempt, kept so
     * getPromoCount can repeat onBuyChapter after a recharge; it is read from inside a task
     * callback.
     */
    volatile ChapterInfo pendingChapter;
    volatile Bundle pendingBundle;

    @InjectView(R.id.cartoon_reading_bottom_status_download_layout)
    View downloadLayout;

    @InjectView(R.id.cartoon_reading_bottom_status_download_pro_tv)
    TextView downloadProgressText;

    @InjectView(R.id.act_cartoon_menu_drawer)
    OverlayDrawer menuDrawer;

    private BookChapterLoader bookChapterLoader;

    private CartoonLayoutManager layoutManager;

    private CartoonAdapter readerAdapter;

    private CartoonMenuFragment menuFragment;

    private Animation slideBottomEnter;

    private Animation slideBottomExit;

    private Animation slideTopEnter;

    private Animation slideTopExit;

    private View footerView;

    private View discussEndView;

    private View backShelfView;

    @InjectView(R.id.cartoon_reading_content_back)
    View backButton;

    @InjectView(R.id.cartoon_reading_content_title)
    TextView titleText;

    @InjectView(R.id.cartoon_reading_content_reader)
    CartoonReaderView readerView;

    @InjectView(R.id.cartoon_reading_content_dir)
    View dirButton;

    @InjectView(R.id.cartoon_reading_content_light)
    View lightButton;

    @InjectView(R.id.cartoon_reading_content_read_mode)
    LinearLayout readModeLayout;

    @InjectView(R.id.cartoon_reading_content_orientation)
    View orientationLayout;

    @InjectView(R.id.cartoon_reading_content_more)
    View moreButton;

    @InjectView(R.id.cartoon_reading_content_comment)
    View commentButton;

    @InjectView(R.id.cartoon_reading_content_bottom_change_chapter)
    View chapterChangeLayout;

    @InjectView(R.id.cartoon_reading_content_bottom_chapter_pre)
    View prevChapterButton;

    @InjectView(R.id.cartoon_reading_content_bottom_chapter_next)
    View nextChapterButton;

    @InjectView(R.id.cartoon_reading_content_bottom_chapter_progress)
    SeekBar chapterSeekBar;

    @InjectView(R.id.cartoon_reading_content_bottom_change_light)
    View changeLightLayout;

    @InjectView(R.id.cartoon_reading_content_bottom_reduce_light)
    View reduceLightButton;

    @InjectView(R.id.cartoon_reading_content_bottom_plus_light)
    View plusLightButton;

    @InjectView(R.id.cartoon_reading_content_bottom_light_progress)
    SeekBar lightSeekBar;

    @InjectView(R.id.cartoon_reading_bottom_status_battery)
    BatteryView batteryView;

    @InjectView(R.id.cartoon_reading_bottom_status_net_mode)
    TextView netModeText;

    @InjectView(R.id.cartoon_reading_bottom_status_net_mode_layout)
    View netModeLayout;

    @InjectView(R.id.cartoon_reading_bottom_status_curr_time)
    TextView currTimeText;

    @InjectView(R.id.cartoon_reading_bottom_status_curr_chapter)
    TextView currChapterText;

    @InjectView(R.id.layout_reader_progress_show_index)
    TextView progressIndexText;

    @InjectView(R.id.layout_reader_progress_chapter_layout)
    View progressChapterLayout;

    @InjectView(R.id.cartoon_content_cover_panel)
    View coverPanel;

    /**
     * Current book, replaced by setCurBook on each intent; most handlers return early or skip
     * their work when it is null.
     */
    volatile Book book = null;

    private BatteryReceiver batteryReceiver = null;

    private boolean menuCenterShown = false;

    private int lastScrollState = -1;

    private boolean endRecommendShown = false;

    /**
     * Set by the first bindListeners call and reset in onCreate; it stops listeners and the
     * battery receiver being registered twice when onNewIntent reruns handleIntent, and tells
     * onDestroy whether there is anything to release.
     */
    volatile boolean listenersBound=false;

    /**
     * Bundle key carrying how many items remain after the last visible one when a next-chapter
     * load starts; LoadMoreCallback.onStart shows the spinner only for the values 0 and 1.
     */
    private final String toLastOffsetKey = "to_last_offset";

    /**
     * Roll mode in effect before the latest orientation toggle; saveReadPosition passes it to the
     * loader together with the offset.
     */
    boolean wasRollMode = false;

    /**
     * Adapter index of the last visible item, -1 until a book opens. The current chapter, current
     * page and saved progress are all derived from it, and it is written only through
     * setLastItemPos2.
     */
    private int lastItemPos = -1;

    /**
     * Request code for the VIP screen; onOpenVipClick and onActivityResult use the same literal
     * 2000.
     */
    final int openVipRequestCode = 2000;

    /**
     * Passes the battery level extra to batteryView; it is registered in bindListeners and
     * unregistered in onDestroy.
     */
    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                int powerLevel = bundle.getInt("level");
                batteryView.setPower(powerLevel);
            }
        }
    }

    /**
     * Opens the reader without a shelf index, so the book_index extra is absent and
     * saveReadPosition reads -1.
     */
    public static Intent createIntent(Context context, Book book) {
        return createIntentAtIndex(context, book, -1);
    }

    /**
     * bookIndex is stored only when it is not negative; saveReadPosition later passes it to the
     * shelf together with the book id when the cover changes.
     */
    public static Intent createIntentAtIndex(Context context, Book book, int bookIndex) {
        Intent intent = new Intent(context, CartoonReadingActivity.class);
        intent.putExtra("book", book);
        if (bookIndex >= 0) {
            intent.putExtra("book_index", bookIndex);
        }
        return intent;
    }

    /**
     * start_chapter_id is used by loadReadRecord only when that method gets a null record, which
     * is the case for the first open.
     */
    public static Intent createIntentAtChapter(Context context, Book book, String chapterId) {
        Intent intent = new Intent(context, CartoonReadingActivity.class);
        intent.putExtra("book", book);
        intent.putExtra("start_chapter_id", chapterId);
        return intent;
    }

    public static boolean isRollMode() {
        return rollMode;
    }

    public static boolean isLayoutVertical() {
        return layoutVertical;
    }

    /**
     * Listener for one asynchronous chapter load started by loadNextByPage, loadNextByChapter,
     * handleLoadTop or the open-failure path. direction chooses between appending and replacing,
     * from tells who started the load (2 for scroll end, seek release and reaching the top, 3 for
     * the open-failure path), and bundle carries the toLastOffsetKey value.
     */
    private class LoadMoreCallback implements BookChapterLoader.ChapterListener {

        private final String logTag = "CallBackForLoadMore";

        private final LoadDirection direction;

        private final int from;

        private final Bundle bundle;

        public LoadMoreCallback(LoadDirection direction, int from, Bundle bundle) {
            this.direction = direction;
            this.from = from;
            this.bundle = bundle;
        }

        @Override
        public void onStart(String cid) {
            Logger.d(logTag, "onPreExecute(),ori=" + direction + ",from=" + from + ",cid=" + cid);
            // NEXT loads are counted in prevLoadingCount, which hasPendingNext reads, and PRE
            // loads in nextLoadingCount, which hasPendingPrev reads. onFinish decrements the same
            // counter, so each start must be matched by a finish before another load in that
            // direction is allowed.
            if (this.direction == LoadDirection.NEXT) {
                incPrevLoading();
            } else if (this.direction == LoadDirection.PRE) {
                incNextLoading();
            }

            // The spinner appears only for loads started at the very end of the list: offset 1
            // means the last visible item is the last adapter item, for example 30 items with
            // lastItemPos 29, while at offset 4 the load runs without it.
            if (from == 2 && bundle != null) {
                int offset = bundle.getInt(toLastOffsetKey, -1);
                if (offset == 0 || offset == 1) {
                    loadingAnim.setBackgroundColor(Color.TRANSPARENT);
                    showProgressDialog("");
                }
            }

        }

        @Override
        public void onFinish(String cid) {
            Logger.d(logTag, "onFinally(),ori=" + direction + ",from=" + from + ",cid=" + cid);
            if (direction == LoadDirection.NEXT) {
                decPrevLoading();
            } else if (direction == LoadDirection.PRE) {
                decNextLoading();
            }

            // Closes the spinner whether or not onStart showed it; closeProgressDialog does
            // nothing when the animation is already hidden.
            closeProgressDialog();
        }

        @Override
        public void onSuccess2(String cid, int chapterIndex, List<BookPage> chapterBookPage) {
            Logger.d(logTag, "onLoadSuc(),ori=" + direction + ",from=" + from + ",cid=" + cid + ",chapterIndex=" + chapterIndex);
            // Pages are taken from the loader's cache by chapter id rather than from
            // chapterBookPage; if that cache is missing or empty, the list is left as it was.
            List<BookPage> ctList = bookChapterLoader.getCachedPages(cid);
            if (ctList == null || ctList.size() == 0) {
                Logger.e(logTag, "error,ctList.size()=0");
                return;
            }
            if (direction == LoadDirection.NEXT) {

                readerView.refreshBootomComplete();
                // Appends after the current last item. For example, with 40 items and a 12-page
                // chapter, items 40 to 51 are inserted and, unless from is 2, the view jumps to
                // item 40, the new chapter's first page.
                int scrollIndex = readerAdapter.getItemCount();
                for (BookPage page : ctList) {
                    readerAdapter.addItem(page, null);
                }
                readerAdapter.notifyItemRangeInserted(scrollIndex, ctList.size());
                if (from != 2) {//非手动拖动滚动条,此处的逻辑 不是跳章节 ，而只是翻页
                    readerView.moveToPosition(scrollIndex, 0);
                }
            } else if (direction == LoadDirection.PRE) {
                // A previous-chapter load replaces the whole list with that chapter's pages
                // instead of prepending them. It then positions on the chapter's end, sets
                // lastItemPos to its last page and refreshes the status bar for that chapter.
                readerAdapter.clearItems();
                readerAdapter.notifyItemRangeRemoved(0, readerAdapter.getItemCount());
                int scrollIndex = 0;
                for (BookPage page : ctList) {
                    readerAdapter.insertItem(scrollIndex, page, null);
                    scrollIndex++;
                }

                // A vertical layout moves to the last inserted index, while a horizontal layout
                // moves to one past it.
                if (AppPreferences.isVerticalScroll()) {
                    readerAdapter.notifyDataSetChanged();
                    readerView.moveToPosition(ctList.size() - 1, 0);
                } else {
                    readerAdapter.notifyDataSetChanged();
                    readerView.moveToPosition(ctList.size(), 0);
                }
                setLastItemPos2(ctList.size() - 1, "onLoadSuc()");

                refreshStatusBar(chapterIndex);
            }
        }

        @Override
        public void onError2(String cid, int chapterIndex, Throwable throwable) {
            Logger.d(logTag, "onLoadFail(),ori=" + direction + ",from=" + from + ",cid=" + cid + ",chapterIndex=" + chapterIndex + ",errMsg=" + ExceptionUtil.getErrorMessage(throwable));
            // A failed append triggers a full adapter refresh, retried through message 1 every 500
            // ms until scrolling is idle and no layout is being computed.
            if (direction == LoadDirection.NEXT) {
                if (isScrollIdle()) {
                    notifyAdapterChanged();
                } else {
                    sendEmptyMessageDelayed(1, 500);
                }
            } else if (direction == LoadDirection.PRE) {
            }
            // A LoadException shows a toast only for from-2 loads when the reader is on the last
            // item or past it, so a prefetch that fails while pages remain on screen shows
            // nothing.
            if (throwable instanceof LoadException) {
                if (from == 2
                        && (readerAdapter.getItemCount() - getLastItemPos() <= 1)) {
                    try {
                        ChapterInfo ci = bookChapterLoader.getChapter(chapterIndex);
                        ToastUtil.show(SupperApplication.getInstance(), ci.getName() + "加载失败，请打开网络后重试");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return;
            }else{
                // Other failures show a toast unless the chapter costs coins and
                // ChapterDownloadTask.canAutoDownload does not return STATUS_OK, in which case no
                // error toast appears. Any exception while working this out is printed and no
                // toast is shown.
                try{
                    ChapterInfo ci = bookChapterLoader.getChapter(chapterIndex);
                    int needPayCoin = R2aActivity.getPurchaseInfoForChapter(ci,ci.getCoin(),book).getPayNum();
                    boolean needShow=true;
                    if(needPayCoin>0){
                        int status=ChapterDownloadTask.canAutoDownload(ci,book,needPayCoin);
                        if(status!=ChapterDownloadTask.STATUS_OK){
                            needShow=false;
                        }
                    }
                    if(needShow){
                        ToastUtil.show(SupperApplication.getInstance(), ci.getName() + "加载失败，请重试-1");
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Direction of a LoadMoreCallback: PRE replaces the list with the previous chapter, NEXT
     * appends the following one.
     */
    enum LoadDirection {
        PRE, NEXT;
    }

    /**
     * The guide and hint overlays get their click listener here because bindListeners does not set
     * them. handleIntent with null reads getIntent(), and any exception during setup closes the
     * activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.e("CartoonReadingActivity","onCreate(),notchStatus=" + ActivityTracker.getNotchStatus(CartoonReadingActivity.this));
        super.onCreate(savedInstanceState);
        listenersBound=false;
        guideLayout.setOnClickListener(this);
        guideStripLayout.setOnClickListener(this);
        oriLayout.setOnClickListener(this);
        try {
            handleIntent((Intent) null);
            showFreeToast();
        } catch (Exception ex) {
            ex.printStackTrace();
            this.finish();
        }
    }

    /**
     * Resets bookCheckDone so checkBookExists runs again for the new book, then repeats the whole
     * setup with the new intent; any exception closes the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        bookCheckDone=0;
        try {
            handleIntent(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            this.finish();
        }
    }

    /**
     * Ignores null, so the previous book stays current; the Gson dump of getBookSF is used only
     * for the log.
     */
    private void setCurBook(Book book,String from){
        if(book!=null){
            String bookSfJson="";
            if(book.getBookSF()!=null){
                bookSfJson= GsonUtil.getGson().toJson(book.getBookSF());
            }
            Logger.e(tag,"setCurBook(),from="+from+",sf="+bookSfJson);
            this.book=book;
        }
    }

    /**
     * Reloads both mode flags and returns before any setup when applyRequestedOrientation had to
     * request a different orientation. A missing book extra also stops setup, which on first
     * launch leaves the views without listeners or an adapter. The order matters: bindListeners
     * reads book for the comment-button check, setupReaderView needs book for the adapter, and
     * loadBookShelfStatus starts the open that fills the adapter.
     */
    private void handleIntent(Intent intent) {
        verticalScroll = AppPreferences.isVerticalScroll();
        rollMode = AppPreferences.isRollMode();
        if (applyRequestedOrientation()) return;
        // intent is null only when called from onCreate; a non-null intent is installed with
        // setIntent so later getIntent reads of book_index and start_chapter_id see the new
        // extras.
        boolean callByNewIntent = true;
        if (intent == null) {
            callByNewIntent = false;
            intent = getIntent();
        }
        Book book = (Book) intent.getSerializableExtra("book");
        if (book == null) {
            return;
        }
        setCurBook(book,"handNewIntent");
        if (callByNewIntent) {
            setIntent(intent);
        }

        AdStatHelper.addToDB(buildPageEvent(StatAction.view, null, PageKey.page_self.name()).addPageHistoryMap(getPageHistoryMap()));

        layoutVertical = verticalScroll;

        if (StatUtil.isImmersiveSupported()) {
            getWindow().setStatusBarColor(0xE6000000);
        }
        hideStatusBar();

        // Posted so the system UI flags are applied on a later pass of the UI loop, after this
        // setup has finished.
        readerView.post(new Runnable() {
            @Override
            public void run() {
                applyFullScreenFlags();
            }
        });


        // The stored light level is the cover panel's alpha. The seek bar maps alpha 0.5 to
        // progress 0 and adds one step for each 0.005 below it, so alpha 0.3 gives progress 40 and
        // alpha 0 gives 100.
        float lightLevel = AppPreferences.getLightLevel();
        coverPanel.setAlpha(lightLevel);
        lightSeekBar.setProgress((int) ((0.5F - lightLevel) / 0.005F));

        // Pads the drawer content and pushes the top navigation down by the status bar height, so
        // neither sits under the status bar when it is shown.
        int statusBarHeight = getStatusBarHeight();
        menuDrawer.getMenuContainer().getChildAt(0).setPadding(0, statusBarHeight, 0, 0);
        View topNav = find(R.id.cartoon_reading_content_top_nav);
        RelativeLayout.LayoutParams topLp = (RelativeLayout.LayoutParams) topNav.getLayoutParams();
        topLp.setMargins(0, statusBarHeight, 0, 0);

        bindListeners();

        // wasRollMode starts equal to the current mode, and applyMenuSize(true) makes the drawer
        // the full screen width.
        this.wasRollMode = rollMode;
        applyMenuSize(true);

        setupReaderView();

        findMenuFragment();

        bindMenuFragment();

        loadBookShelfStatus();

    }

    /**
     * The fragment is looked up once by container id; later intents reuse it and only
     * bindMenuFragment updates its book.
     */
    private void findMenuFragment(){
        try{
            if(this.menuFragment==null){
                this.menuFragment=(CartoonMenuFragment)getSupportFragmentManager().findFragmentById(R.id.mdMenu);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void bindMenuFragment(){
        if(this.menuFragment==null){
            return;
        }
        this.menuFragment.setBook(this.book);
    }

    /**
     * Saves the scroll position and adds the elapsed reading time each time the activity leaves
     * the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        saveReadPosition();
        flushReadTime();
    }

    /**
     * Cleanup runs only when setup reached bindListeners with a book, which matches what was
     * registered. Reading time is logged only after at least 60 000 ms in this session, with
     * readMinutes + 1 and the total in seconds; for example, 95 000 ms logs 95 seconds.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ((this.book != null) && listenersBound) {
            if(this.readerAdapter!=null){
                this.readerAdapter.destroy();
            }
            if (this.batteryReceiver != null) {
                unregisterReceiver(this.batteryReceiver);
            }

            if (this.coverPanel != null) {
                AppPreferences.saveLightLevel(this.coverPanel.getAlpha());
            }

            if (this.book != null && this.readTimeMillis.get() >= 60 * 1000) {
                String recordTime = DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                ReadTimeItem item = new ReadTimeItem(this.book.getBookID(), this.readMinutes + 1, recordTime);
                item.setTmpTotalTime(Long.valueOf(this.readTimeMillis.get()).intValue() / 1000);
                ReadLogManager.saveReadLog2(item);
            }

            this.pvChapterMap.clear();

            BookReadingActivityNew.clearBuyHistory();
        }
    }

    /**
     * The drawer is the full screen width when isTvHidden is true and 36 dp narrower otherwise;
     * for example, a 1080 px screen at density 3 gives 1080 or 972.
     */
    private void applyMenuSize(boolean isTvHidden) {
        DisplayMetrics metrics = new DisplayMetrics();
        DensityUtil.getDisplay(this).getMetrics(metrics);
        int menuSize = metrics.widthPixels;
        if (!isTvHidden) {
            menuSize = menuSize - DensityUtil.dip2px(this, 36);
        }
        this.menuDrawer.setTouchMode(1);
        this.menuDrawer.setTouchBezelSize(1);
        this.menuDrawer.setMenuSize(menuSize);
    }

    /**
     * True only when the book's last-loaded-time field is the string "1". This flag locks the
     * comic to vertical reading in setupReaderView and updatePriceDisplay.
     */
    private boolean isLoadedFlag() {
        if (this.book != null) {
            if ("1".equals(this.book.getLastLoadedTime())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new layout manager and adapter for the current book, destroying any previous
     * adapter first. In roll mode the axis follows verticalScroll unless isLoadedFlag forces
     * vertical, and isLoadedFlag also picks which first-time guide overlay appears. Outside roll
     * mode the layout is always vertical. The adapter stays empty until loadReadRecord fills it.
     */
    private void setupReaderView() {
        layoutManager = new CartoonLayoutManager(this);
        if (CartoonReadingActivity.rollMode) {
            boolean isLoaded = isLoadedFlag();
            if (isLoaded) {
                View view = this.readModeLayout.getChildAt(0);
                if (view != null) {
                    view.setBackgroundResource(R.drawable.cartoon_read_hor);
                }
            }
            if (!isLoaded && !verticalScroll) {//横向
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                layoutVertical = false;
            } else {
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                layoutVertical = true;
            }

            if (isLoaded) {
                if (!AppPreferences.isStripGuideShown()) {//未显示过左右滑动提示
                    guideStripLayout.setVisibility(View.VISIBLE);
                    guideRootTop.setVisibility(View.VISIBLE);
                }
            } else {
                if (!AppPreferences.isVerticalGuideShown()) {//未显示过上下滑动提示
                    guideLayout.setVisibility(View.VISIBLE);
                    guideRootTop.setVisibility(View.VISIBLE);
                }
            }
        } else {
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }
        readerView.setLayoutManager(layoutManager);
        if (readerAdapter != null) {
            readerAdapter.destroy();
        }
        readerAdapter = new CartoonAdapter(this, book.getBookID());
        readerView.setAdapter(readerAdapter);
        readerView.changeGestureProxyAttribute();
    }

    /**
     * Requests portrait for roll mode and landscape otherwise. It returns false when the requested
     * orientation already matches and true after requesting a change, which tells handleIntent to
     * stop.
     */
    private boolean applyRequestedOrientation() {
        int reqOri = getRequestedOrientation();
        if (CartoonReadingActivity.rollMode) {
            if (reqOri == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) return false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            StatUtil.trackEvent("Read_Tabbar_Click", "横屏模式");
        } else {
            if (reqOri == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) return false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            StatUtil.trackEvent("Read_Tabbar_Click", "竖屏模式");
        }
        return true;
    }

    /**
     * Switches the reading axis between vertical and horizontal while keeping the reader near
     * firstPos. When isLoadedFlag is set and the layout is vertical, it only shows a toast and
     * keeps the vertical axis.
     */
    private void updatePriceDisplay(int firstPos) {//切换阅读方式
        int curMode = readerView.getManagerOrientation();
        boolean isLoaded = isLoadedFlag();
        if (isLoaded && curMode == LinearLayoutManager.VERTICAL) {
            oriLayout.setVisibility(View.GONE);
            Toast t = Toast.makeText(this, "该漫画仅支持上下滑动翻页!", Toast.LENGTH_SHORT);
            DisplayMetrics metrics = new DisplayMetrics();
            DensityUtil.getDisplay(this).getMetrics(metrics);
            t.setGravity(Gravity.BOTTOM, 0, metrics.heightPixels / 3);
            t.show();
            View view = this.readModeLayout.getChildAt(0);
            if (view != null) {
                view.setBackgroundResource(R.drawable.cartoon_read_hor);
            }
            return;
        } else {
            readerView.resetOriginalState(curMode);
        }
        // When going horizontal, the target steps back one item if the item at firstPos starts in
        // the lower half of the view; for example, in an 1800 px view an item whose top is at 1200
        // px is mostly hidden, so the previous item becomes the target. The result is clamped at
        // 0.
        int newMode = -1;
        if (curMode == LinearLayoutManager.VERTICAL) { // 上下翻页
            verticalScroll = false;
            View chkView = layoutManager.findViewByPosition(firstPos);
            if (chkView != null && chkView.getTop() > readerView.getHeight() / 2) {
                firstPos -= 1;
            }
            newMode = LinearLayoutManager.HORIZONTAL;
            StatUtil.trackEvent("Read_Tabbar_Click", "左右翻页");
        } else { // 左右翻页
            verticalScroll = true;
            newMode = LinearLayoutManager.VERTICAL;
            StatUtil.trackEvent("Read_Tabbar_Click", "上下翻页");
        }
        if (firstPos < 0) firstPos = 0;
        layoutVertical = verticalScroll;
        // The new axis is saved before relayout, so a restart reads the same value. The adapter is
        // rebound and positions are refreshed before the reader jumps to the kept item.
        AppPreferences.saveVerticalScroll(verticalScroll);
        layoutManager.setOrientation(newMode);
        readerAdapter.notifyDataSetChanged();
        readerView.changeGestureProxyAttribute();
        readerView.requestLayout();
        this.dismissHelpDialog();
        refreshStatusOnly2();
        readerView.moveToPosition(firstPos, 0);
        this.oriLayout.setVisibility(View.VISIBLE);

        if (isLoaded || verticalScroll) {
            layoutVertical = true;
        }
        showSlideHints();
    }

    public void closeMenu() {
        this.menuDrawer.closeMenu();
    }

    /**
     * Sets the read-mode check box from the stored vertical-scroll preference; the local variable
     * named rollMode hides the static field of the same name.
     */
    private void dismissHelpDialog() {
        boolean rollMode = AppPreferences.isVerticalScroll();
        this.readModeCheckBox.setChecked(rollMode);
    }

    /**
     * Sets the orientation check box from the stored roll-mode preference.
     */
    private void isGgPayEnabled() {
        boolean ginShow = AppPreferences.isRollMode();
        this.orientationCheckBox.setChecked(ginShow);
    }

    /**
     * The light icon turns white while the brightness panel is visible and blue otherwise.
     */
    private void updateBrightnessIcon() {
        boolean isNight = checkVisibility(this.changeLightLayout, "updateBrightnessStatus()") == View.VISIBLE;
        this.nightIcon.setColorFilter(isNight ? Color.WHITE : getResources().getColor(R.color.col_529bff));
    }

    /**
     * The animations are loaded once and reused; if any of the four is null, all four are loaded
     * again.
     */
    private void loadAnimations() {
        if (this.slideBottomEnter == null || this.slideBottomExit == null || this.slideTopEnter == null || this.slideTopExit == null) {
            this.slideBottomEnter = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top_enter);
            this.slideBottomExit = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top_exit);
            this.slideTopEnter = AnimationUtils.loadAnimation(this, R.anim.translate_top_to_bottom_enter);
            this.slideTopExit = AnimationUtils.loadAnimation(this, R.anim.translate_top_to_bottom_exit);
        }
    }

    /**
     * Toggles the top and bottom navigation together; in roll mode both get slide animations,
     * otherwise only the top one does. Opening shows the chapter bar and progress bar and always
     * hides the brightness panel, while closing hides all three. Afterwards it refreshes positions
     * and status and shows or hides the system status bar to match the top navigation.
     */
    private void toggleCenterMenu() {
        this.loadAnimations();
        View ts = find(R.id.cartoon_reading_content_top_nav);
        toggleVisibility(ts, "toggleCenterMenu_a");
        boolean show = false;
        if (CartoonReadingActivity.rollMode) {
            View bs = find(R.id.cartoon_reading_content_bottom_nav);
            toggleVisibility(bs, "toggleCenterMenu_b");
            if (checkVisibility(bs, "toggleCenterMenu_1") == View.VISIBLE) {
                show = true;
                ts.setAnimation(this.slideTopEnter);
                bs.setAnimation(this.slideBottomEnter);
                this.changeLightLayout.setVisibility(View.GONE);
                this.chapterChangeLayout.setVisibility(View.VISIBLE);
                this.progressChapterLayout.setVisibility(View.VISIBLE);
            } else {
                ts.setAnimation(this.slideTopExit);
                bs.setAnimation(this.slideBottomExit);
                this.changeLightLayout.setVisibility(View.GONE);
                this.chapterChangeLayout.setVisibility(View.GONE);
                this.progressChapterLayout.setVisibility(View.GONE);
            }
        } else {
            View bs = find(R.id.cartoon_reading_content_bottom_nav);
            toggleVisibility(bs, "toggleCenterMenu_c");
            if (checkVisibility(bs, "toggleCenterMenu_2") == View.VISIBLE) {
                show = true;
                ts.setAnimation(this.slideTopEnter);
                this.changeLightLayout.setVisibility(View.GONE);
                this.chapterChangeLayout.setVisibility(View.VISIBLE);
                this.progressChapterLayout.setVisibility(View.VISIBLE);
            } else {
                ts.setAnimation(this.slideTopExit);
                this.changeLightLayout.setVisibility(View.GONE);
                this.chapterChangeLayout.setVisibility(View.GONE);
                this.progressChapterLayout.setVisibility(View.GONE);
            }
        }
        refreshIfIdle();
        updateBrightnessIcon();
        updateChapterButtons(show);
        refreshBottomInfo();
        boolean topNavVisible = checkVisibility(ts, "toggleCenterMenu_3") == View.VISIBLE;
        try {
            if (topNavVisible) {
                showStatusBar();
                applyFullScreenFlags();
                if (StatUtil.isImmersiveSupported()) {
                    getWindow().setStatusBarColor(0xE6000000);
                }
            } else {
                hideStatusBar();
                applyFullScreenFlags();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Read by the scroll listener: a drag while this is true closes the menu through another
        // toggle.
        this.menuCenterShown = show;
    }

    /**
     * With the bar shown, prev is disabled on the first chapter and next on the last, and
     * ImageView buttons are tinted blue when enabled and grey when not. Does nothing when there is
     * no loader or when show is false.
     */
    private void updateChapterButtons(boolean show) {
        if (this.bookChapterLoader == null) {
            return;
        }
        if (show) {
            int index = getCurChapterIndex2();
            this.prevChapterButton.setEnabled(!this.bookChapterLoader.isFirstChapterIndex(index));
            this.nextChapterButton.setEnabled(!this.bookChapterLoader.isLastChapterIndex(index));
            if (this.nextChapterButton instanceof ImageView) {
                if (this.nextChapterButton.isEnabled()) {
                    ((ImageView) this.nextChapterButton).setColorFilter(getResources().getColor(R.color.col_529bff));
                } else {
                    ((ImageView) this.nextChapterButton).setColorFilter(0xFF565656);
                }
                if (this.prevChapterButton.isEnabled()) {
                    ((ImageView) this.prevChapterButton).setColorFilter(getResources().getColor(R.color.col_529bff));
                } else {
                    ((ImageView) this.prevChapterButton).setColorFilter(0xFF565656);
                }
            }
        }
    }

    /**
     * From KitKat the layout extends under the system bars with immersive mode and a hidden
     * navigation bar; on Jelly Bean only the navigation bar is hidden; below Honeycomb nothing is
     * applied. Exceptions are printed and ignored.
     */
    private void applyFullScreenFlags(){
        try {
            int layoutFlags = 0;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                layoutFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                getWindow().getDecorView().setSystemUiVisibility(layoutFlags);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches between VISIBLE and GONE; an INVISIBLE view becomes VISIBLE.
     */
    private void toggleVisibility(View view, String from) {
        view.setVisibility(checkVisibility(view, from) == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs once per activity instance. The comment button is hidden when the app has global free
     * reading and the book has a positive score.
     */
    private void bindListeners() {
        if(this.listenersBound){
            return ;
        }
        loadAnimations();
        this.listenersBound=true;
        backButton.setOnClickListener(this);
        dirButton.setOnClickListener(this);
        lightButton.setOnClickListener(this);
        readModeLayout.setOnClickListener(this);
        orientationLayout.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        if (book!=null && User.hasGlobalFree()&&book.getBookScore()>0) {
            commentButton.setVisibility(View.GONE);
        }
        moreButton.setOnClickListener(this);
        prevChapterButton.setOnClickListener(this);
        nextChapterButton.setOnClickListener(this);
        reduceLightButton.setOnClickListener(this);
        plusLightButton.setOnClickListener(this);
        changeLightLayout.setOnClickListener(this);
        loadingAnim.setOnClickListener(this);
        // Drawer state 8 points the chapter list's selection and the auto-buy toggle at the
        // chapter on screen.
        this.menuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                if (newState == 8 && menuFragment != null) {
                    int curIndex = getCurChapterIndex2();
                    menuFragment.selectChapter(curIndex);
                    menuFragment.refreshAutoBuyToggle();
                }
            }

            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {

            }
        });
        // Drives chapter paging. Any drag closes an open center menu. On idle, positions are
        // refreshed, and if five or fewer items remain after the last visible one and no NEXT load
        // is pending, the chapter after the final adapter item is requested; for example, 30 items
        // with lastItemPos 26 gives 4 and triggers a load.
        this.readerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                // 滑动时,有菜单，先关掉
                if (menuCenterShown) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        toggleCenterMenu();
                    }
                }

                if (bookChapterLoader == null) return;
                if (readerAdapter == null || readerAdapter.getItemCount() == 0){
                    return ;
                }
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    refreshIfIdle();
                    int scItmCount=readerAdapter.getItemCount();
                    if(scItmCount-getLastItemPos()<=5){
                        if (hasPendingNext()) {
                            return;
                        }
                        Bundle bundle=new Bundle();
                        bundle.putInt(toLastOffsetKey,scItmCount-getLastItemPos());
                        Object cbp=readerAdapter.getItem(scItmCount-1).getData();
                        if(cbp instanceof BookPage){
                            loadNextByPage((BookPage)cbp,2,bundle);
                        }else if(cbp instanceof ChapterInfo){
                            loadNextByChapter((ChapterInfo)cbp,2,bundle);
                        }
                    }
                }
                // Runs only on the change into idle and uses firstVisiblePos and firstItemTop just
                // refreshed by refreshIfIdle; the previous chapter loads only when item 0 starts
                // exactly at the top.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastScrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    if(firstVisiblePos==0 && firstItemTop==0){
                        handleLoadTop(2,null);
                    }
                }
                lastScrollState = newState;

                // endRecommendShown is true while the final adapter item is visible and belongs to
                // the book's last chapter; the trend callbacks below then open the recommendation
                // screen.
                if (readerView.getLayoutManager().getChildCount() > 0
                        && readerAdapter.getItemCount() - 1 == getLastItemPos()
                        && bookChapterLoader.isLastChapterIndex(getCurChapterIndex2())) {
                    endRecommendShown = true;
                } else {
                    endRecommendShown = false;
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Purchase-widget and end-recommendation buttons always report a move, ReloadCartoonView
        // reports the opposite of readerView.checkTouchSlop, and any other view reports no move.
        this.readerView.setInterceptMoveEventListener(new CartoonReaderView.InterceptMoveListener() {
            @Override
            public boolean onInterceptMove(View touchView, float xThre, float yThre, float curX, float curY) {
                boolean isMoved = false;
                int vid = touchView.getId();
                switch (vid) {
                    case R.id.widget_buy_view_for_batch_tv:
                    case R.id.widget_buy_view_for_openvip_tv:
                    case R.id.widget_buy_view_chapter_btn:
                    case R.id.widget_buy_view_auto_cb_layout://购买
                    case R.id.cartoon_reader_end_recommend_back_shelf:
                    case R.id.cartoon_reader_end_recommend_discuss_btn:
                    case R.id.cartoon_reader_end_recommend_other_like:
                        isMoved = true;
                        break;
                    default:
                        if (touchView instanceof ReloadCartoonView) {
                            isMoved = !readerView.checkTouchSlop(xThre, yThre);
                        }
                }
                return isMoved;
            }
        });
        this.readerView.setOnTouchCartoonCenterListener(new CartoonReaderView.CenterTouchListener() {

            @Override
            public boolean onCenterTouch(View touchView) {
                toggleCenterMenu();
                return true;
            }
        });
        // Both callbacks act only while endRecommendShown is true: drag directions 16 or 8, or
        // touch regions 3 or 4, start BookReCommendationActivity and consume the event.
        this.readerView.setOnTouchTrendCallback(new CartoonReaderView.TrendCallback() {

            @Override
            public boolean onDragTrend(int gravity) {
                if (endRecommendShown && book!=null) {
                    int direction = readerView.getDragDirection();
                    if (direction == 16 || direction == 8) {
                        startActivity(BookReCommendationActivity.createIntent(CartoonReadingActivity.this, book));
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean onTouchTrend(int gravity) {
                if (endRecommendShown && book!=null) {
                    int region = readerView.getTouchRegion();
                    if (region == 3 || region == 4) {
                        startActivity(BookReCommendationActivity.createIntent(CartoonReadingActivity.this, book));
                        return true;
                    }
                }
                return false;
            }
        });
        // Reaching either end of the list goes through the same click path as the prev and next
        // buttons, including the stat event and the menu toggle.
        this.readerView.setOnTouchBoundaryListener(new CartoonReaderView.BoundaryListener() {
            @Override
            public void onPrevBoundary() {
                prevChapterButton.performClick();
            }

            @Override
            public void onNextBoundary() {
                nextChapterButton.performClick();
            }
        });

        // One listener instance serves both seek bars; onProgressChanged and onStopTrackingTouch
        // branch on which bar fired.
        this.chapterSeekBar.setOnSeekBarChangeListener(this);
        this.lightSeekBar.setOnSeekBarChangeListener(this);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver = new BatteryReceiver(), intentFilter);


        // Only below KitKat, where the immersive flag is unavailable, and only with a navigation
        // bar: the flags are applied now and reapplied 600 ms after the bars reappear, through
        // message -1 in executeMessage.
        try {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT && hasNavigationBar(this)) {
                applyFullScreenFlags();
                getGlobalView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // 系统栏重新显示后，稍后再次隐藏
                        if (visibility == 0) {
                            sendEmptyMessageDelayed(-1, 600);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates positions, progress text, status bar, reading time and chapter buttons, but only
     * when not scrolling, so positions read in the middle of a fling are never used.
     */
    private void refreshIfIdle() {
        if (this.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            refreshStatusOnly2();
            updateProgressText();
            refreshBottomInfo();
            flushReadTime();
            int chapterVisible = checkVisibility(find(R.id.cartoon_reading_content_bottom_nav), "updateRecyclerViewStatus()_1");
            updateChapterButtons(chapterVisible == View.VISIBLE);
        }
    }

    /**
     * Overlay taps are handled first and return. Dismissing a guide stores a flag so that guide is
     * shown only once.
     */
    @Override
    public void onClick(View v) {
        if (v == this.guideLayout) {
            this.guideLayout.setVisibility(View.GONE);
            this.guideRootTop.setVisibility(View.GONE);
            AppPreferences.setVerticalGuideShown();
            return;
        }
        if (v == this.guideStripLayout) {
            this.guideStripLayout.setVisibility(View.GONE);
            this.guideRootTop.setVisibility(View.GONE);
            AppPreferences.setStripGuideShown();
            return;
        }
        if (v == this.oriLayout) {
            this.oriLayout.setVisibility(View.GONE);
            return;
        }

        if (v == backButton) {
            exitReader();
        } else if (v == dirButton) {
            menuDrawer.openMenu();
        } else if (v == this.lightButton) {
            // The brightness panel and the chapter and progress bars share the same space, so
            // showing one hides the others.
            boolean isNight = checkVisibility(changeLightLayout, "mAdjustLight") == View.VISIBLE;
            if (isNight) {
                changeLightLayout.setVisibility(View.GONE);
                chapterChangeLayout.setVisibility(View.VISIBLE);
                progressChapterLayout.setVisibility(View.VISIBLE);
            } else {
                changeLightLayout.setVisibility(View.VISIBLE);
                StatUtil.trackEvent("Read_Tabbar_Click", "亮度调节");
                chapterChangeLayout.setVisibility(View.GONE);
                progressChapterLayout.setVisibility(View.GONE);
            }
            updateBrightnessIcon();
        } else if (v == readModeLayout) {
            if (!rollMode) {
                return;
            }
            int firstVisibleItemPos = layoutManager.findLastVisibleItemPosition();
            updatePriceDisplay(firstVisibleItemPos);
        } else if (v == orientationLayout) {
            this.wasRollMode = rollMode;
            rollMode = !rollMode;
            applyRequestedOrientation();
            AppPreferences.saveRollMode(rollMode);
            isGgPayEnabled();
        } else if (v == commentButton) {
            this.loadingAnim.setBackgroundColor(Color.TRANSPARENT);
            loadChapterList();
        } else if (v == moreButton) {
            StatUtil.trackEvent("Read_Nav_Click", "书籍详情" + StatUtil.describeBook(this.book));
            startActivity(BookDetailsActivity.buildOpenIntent(this, this.book, this.getClass().getSimpleName()));
            toggleCenterMenu();
        } else if (v == this.prevChapterButton) {
            // The spinner background is cleared before the jump, whose loadReadRecord shows the
            // spinner.
            this.loadingAnim.setBackgroundColor(Color.TRANSPARENT);
            this.gotoPrevChapter();
            updateChapterButtons(true);
            StatUtil.trackEvent("Read_Schedule_Click", "上一话");
            toggleCenterMenu();
        } else if (v == this.nextChapterButton) {
            this.loadingAnim.setBackgroundColor(Color.TRANSPARENT);
            gotoNextChapter();
            updateChapterButtons(true);
            StatUtil.trackEvent("Read_Schedule_Click", "下一话");
            toggleCenterMenu();
        } else if (v == this.reduceLightButton) {
        } else if (v == this.plusLightButton) {
        } else if (v == this.discussEndView) {
            if (this.book == null) return;
            StatUtil.trackEvent("Read_End_Click", "去书评广场");
            BookInfo bookInfo = new BookInfo(book.getBookID(), book.getBookDesc(), book.getBookTitle(),book.getBookCoverURL(),0);
            bookInfo.setCartoon(book.isCartoonBook());
            startActivity(BookClubSpecialActivity.createCommentIntent(this, bookInfo, bookInfo.isCartoon()));
        } else if (v == backShelfView) {
            StatUtil.trackEvent("Read_End_Click", "返回书架");
            Event event = new Event(this.findLocation(BookShelfFragment.class), DeviceInfo.EVENT_BACK_TO_SHELF_FROM_BOOK_END);
            SupperApplication.getDefaultMessageSender().sendEvent(event);
            startActivity(MainActivity.getTabIntent(this, 0));
            this.finish();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Values saved by refreshStatusOnly2: the first visible index and the pixel tops of the first
     * and last visible items. lastItemTop is the offset stored with progress.
     */
    int firstVisiblePos = -1;

    int lastItemTop = -1;

    int firstItemTop = -1;

    /**
     * Mirrors the RecyclerView scroll state set by the scroll listener; several refresh methods
     * return early unless it is idle.
     */
    int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    /**
     * Updates lastItemPos, firstVisiblePos and the item tops from the layout manager. It is
     * skipped while scrolling, so these fields keep the values from the last idle moment.
     */
    private void refreshStatusOnly2() {
        if (scrollState != RecyclerView.SCROLL_STATE_IDLE) return;
        RecyclerView.LayoutManager layoutManager = this.readerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int lastItemPos = linearLayoutManager.findLastVisibleItemPosition();
            setLastItemPos2(lastItemPos, "refreshStatusOnly()");
            this.firstVisiblePos = linearLayoutManager.findFirstVisibleItemPosition();

            View lastItemView = linearLayoutManager.findViewByPosition(getLastItemPos());
            if (lastItemView != null) {
                this.lastItemTop = lastItemView.getTop();
            }
            View firstItemView = linearLayoutManager.findViewByPosition(firstVisiblePos);
            if (firstItemView != null) {
                this.firstItemTop = firstItemView.getTop();
            }
        }
    }

    /**
     * Back closes the drawer first, then the recharge panel, and otherwise goes through
     * exitReader, which may offer to add the book to the shelf; the key is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (menuDrawer.isMenuVisible()) {
                closeMenu();
                return true;
            } else if (singleBuyChildLayout.getVisibility() == View.VISIBLE) {
                hideRechargeLayout();
                return true;
            } else {
                exitReader();
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Last chapter-bar progress handled; a repeated callback with the same value is skipped.
     */
    int lastProgress = -1;

    /**
     * Progress label text recorded after the previous seek step.
     */
    String lastPageText = "";

    /**
     * For the chapter bar, maps the percentage to a page of the chapter on screen and jumps to it;
     * for the light bar, sets the cover alpha as the user drags, and the value is saved on
     * release.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == chapterSeekBar) {
            if (fromUser) {
                if (this.lastProgress == progress) {
                    return ;
                }
                int chapterIndex = getCurChapterIndex2();
                Object ci = null;
                if(this.getLastItemPos()>=0){
                    ci = this.readerAdapter.getItem(this.getLastItemPos()).getData();
                }
                if(ci==null){
                    return ;
                }
                // Placeholder items have no pages, so seeking while one is current does nothing.
                if (ci instanceof ChapterInfo) {
                    return;
                }
                BookPage item=(BookPage) ci;

                // The page index is the rounded share of the chapter minus one, then clamped; for
                // example, 20 pages at progress 50 gives round(10) - 1 = 9, the tenth page, and
                // progress 0 gives -1, which becomes 0.
                int pageIndex = Math.round((progress / (float) 100) * item.getPageSize()) - 1;
                if (pageIndex < 0) {
                    pageIndex = 0;
                } else if (pageIndex >= item.getPageSize()) {
                    pageIndex = item.getPageSize() - 1;
                }
                int lastPos = getCurItemIndex();
                int targetPos = -1;
                int itemCount = this.readerAdapter.getItemCount();
                // Searches backward from the current item, then forward if nothing was found,
                // while items stay in the same chapter. A findPageItem result of -1 ends that
                // direction, -2 continues, and any other value is the target index.
                if (itemCount > 0 && lastPos >= 0) {
                    //向前查找
                    for (int i = lastPos; i >=0 && i < itemCount; i--) {
                        int result = findPageItem(i, chapterIndex, pageIndex);
                        if (result == -1) {
                            break;
                        }
                        if (result < 0) {
                            continue;
                        }else{
                            targetPos=result;
                            break ;
                        }
                    }
                    if (targetPos == -1) {
                        //向后查找
                        for (int i = lastPos; i >= 0 && i < itemCount; i++) {
                            int result = findPageItem(i, chapterIndex, pageIndex);
                            if (result == -1) {
                                break;
                            }
                            if (result < 0) {
                                continue;
                            }else{
                                targetPos=result;
                                break ;
                            }
                        }
                    }
                    if (targetPos == -1) {//没有找到
                        Logger.e("CartoonReadingActivity", "onProgressChanged(),cannot found index :" + pageIndex);
                        return ;
                    }else{
                        readerView.moveToPosition(targetPos,0);
                    }

                    this.refreshIfIdle();
                    this.refreshBottomInfo();
                    // The page label from the seek is written only when the label still equals the
                    // text recorded after the last seek step; lastProgress and the recorded text
                    // are then updated.
                    if (this.progressIndexText.getText().toString().equals(this.lastPageText)) {
                        this.progressIndexText.setText((pageIndex + 1) + " / " + item.getPageSize());
                    }
                    this.lastProgress = progress;
                    this.lastPageText = this.progressIndexText.getText().toString();
                }
            }
        } else if (seekBar == lightSeekBar) {
            // On notched screens NotchUtil.apply runs first. The alpha is 0.5 minus 0.005 per
            // step, so progress 40 gives 0.3 and progress 100 gives 0.
            if (fromUser) {
                if(NotchUtil.isNotch(getContentResolver())){
                    NotchUtil.apply(this);
                }
                float op = 0.5F - (Math.max(seekBar.getProgress(), 0)) * 0.005F;
                coverPanel.setAlpha(op);
            }
        }
    }

    /**
     * Builds a stat record for this page with the parent page and a book_id parameter, and
     * serializes actionParams to JSON when they are given. buildStatParams needs a non-null book.
     */
    private StatRecord buildPageEvent(StatAction action, Object actionParams, String target){
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setPage(PageKey.man_hua_yu_du.name());
        statRecord.setParentPage(getParentPage());
        statRecord.addParamForPage2(buildStatParams());
        statRecord.setAction(action.name());
        if(actionParams!=null){
            statRecord.setActionParams(GsonUtil.getGson().toJson(actionParams));
        }
        statRecord.setTarget(target);
        return statRecord;
    }

    /**
     * Returns the id of the chapter on screen, or null when there is no loader or the lookup
     * throws.
     */
    private String currentChapterId(){
        String currentChapterId=null;
        try{
            int chapterIndex = getCurChapterIndex2();
            currentChapterId=bookChapterLoader.getChapter(chapterIndex).getId();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return currentChapterId;
    }

    private Map<String,String> buildStatParams(){
        Map<String,String> statParams=new HashMap<String,String>();
        statParams.put("book_id",book.getBookID());
        return statParams;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * When the chapter bar is released, the next chapter loads if fewer than five items remain
     * after the last visible one, using the same pending check and offset bundle as the scroll
     * listener. A horizontal reader that is idle then gets fling(0, 0).
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == chapterSeekBar) {
            StatUtil.trackEvent("Read_Schedule_Click", "拖动" + StatUtil.describeBook(this.book));
            refreshIfIdle();
            refreshBottomInfo();
            CartoonAdapter adp=this.readerAdapter;
            int scItmCount=adp.getItemCount();
            if(scItmCount>0 && (scItmCount-getLastItemPos()<5)){
                if (hasPendingNext()) {
                    return;
                }
                Bundle bundle=new Bundle();
                bundle.putInt(toLastOffsetKey,scItmCount-getLastItemPos());
                Object cbp=adp.getItem(scItmCount-1).getData();
                if(cbp instanceof BookPage){
                    loadNextByPage((BookPage)cbp,2,bundle);
                }else if(cbp instanceof ChapterInfo){
                    loadNextByChapter((ChapterInfo)cbp,2,bundle);
                }
            }
            if (readerView.getManagerOrientation() == LinearLayoutManager.HORIZONTAL && readerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                readerView.fling(0, 0);
            }
        } else if (seekBar == lightSeekBar) {
            AppPreferences.saveLightLevel(coverPanel.getAlpha());
        }
    }

    /**
     * 查找页码在item中的位置,-2:没找到，但可向前或向后查找,-1:没找到，且不用往前后先找,>=0 找到，真正去call moveToPosition方法
     * @param itemIndex
     * @param chapterIndex
     * @param pageIndex
     * @return
     */
    private int findPageItem(int itemIndex,int chapterIndex,int pageIndex){
        // Items that are not pages, and pages from another chapter, end the search in that
        // direction.
        Object ci = this.readerAdapter.getItem(itemIndex).getData();
        if(!(ci instanceof BookPage)){
            return -1;
        }
        BookPage bp=(BookPage)ci;
        if (bp.getChapterIndex() != chapterIndex) {
            return -1;
        }
        if (bp.getPageIndex() == pageIndex) {
            return itemIndex;
        }
        return -2;
    }

    /**
     * Sets the chapter bar and label from the item at getCurItemIndex. For a page, index 9 of 20
     * gives "10 / 20" and round(1000 / 20) = 50; for a placeholder the chapter's position in the
     * book is used, so chapter 3 of 12 gives 25. An index outside the adapter leaves both
     * unchanged.
     */
    private void updateProgressText() {
        int itemCurrent=getCurItemIndex();
        if((itemCurrent<readerAdapter.getItemCount()) && itemCurrent>=0){
            Object ci = readerAdapter.getItem(itemCurrent).getData();
            int prog = 0;
            String pageText = "";
            if (ci instanceof BookPage) {
                BookPage cp = (BookPage) ci;
                pageText = (cp.getPageIndex() + 1) + " / " + cp.getPageSize();
                prog = Math.round(((cp.getPageIndex() + 1) * 100) / (float) cp.getPageSize());
            } else if (ci instanceof ChapterInfo) {
                int curChapterIndex = this.getCurChapterIndex2() + 1;
                int chcount = bookChapterLoader.getChapterCount();
                pageText = (curChapterIndex) + " / " + chcount;
                prog = Math.round((curChapterIndex * 100) / (float) chcount);
            }

            this.chapterSeekBar.setProgress(prog);
            this.progressIndexText.setText(pageText);
        }
    }

    /**
     * 根据当前滚动位置重新获取章节信息
     */
    private int getCurChapterIndex2() {
        // Returns -1 when there is no loader. Positions are refreshed first, and a lastItemPos
        // beyond the adapter is clamped to the last item. A lastItemPos of 0 or less falls back to
        // the loader's saved progress.
        if (this.bookChapterLoader == null) {
            return -1;
        }
        refreshStatusOnly2();
        int chapterIndex = -1;
        if (this.getLastItemPos() > 0) {
            if (this.getLastItemPos() >= this.readerAdapter.getItemCount()) {
                setLastItemPos2(this.readerAdapter.getItemCount() - 1, "getCurChapterIndex()");
            }
            Object ci = this.readerAdapter.getItem(this.getLastItemPos()).getData();
            if (ci instanceof ChapterInfo) {
                chapterIndex = this.bookChapterLoader.getChapterIndex((ChapterInfo) ci);
            } else if (ci instanceof BookPage) {
                chapterIndex = ((BookPage) ci).getChapterIndex();
            }
        } else {
            chapterIndex = this.bookChapterLoader.getProgress().getChapterIndex();
        }
        return chapterIndex;
    }

    /**
     * Adapter index treated as current: lastItemPos when it is set, otherwise the loader's saved
     * item index, and -1 if that lookup throws, for example when there is no loader.
     */
    private int getCurItemIndex(){
        int itemIndex=-1;
        try{
            if(this.getLastItemPos()>=0){
                itemIndex=this.getLastItemPos();
            }else{
                itemIndex=this.bookChapterLoader.getProgress().getItemIndex();
            }
        }catch(Exception ex){

        }
        return itemIndex;
    }

    /**
     * 跳到下一章节
     */
    private void gotoNextChapter() {
        // Reads the index before the null check; with no loader the index is -1 and the method
        // then stops. Otherwise it reopens the book at the next chapter through jumpToIndex.
        int chapterIndex = getCurChapterIndex2();
        if (this.bookChapterLoader == null) {
            return;
        }
        if (this.bookChapterLoader.isLastChapterIndex(chapterIndex)) {
            ToastUtil.show(this, "当前已是最后一章");
            return;
        }
        chapterIndex++;
        this.jumpToIndex(chapterIndex);
    }

    /**
     * 跳到上一章
     */
    private void gotoPrevChapter() {
        int chapterIndex = getCurChapterIndex2();
        if (this.bookChapterLoader == null) {
            return;
        }
        if (this.bookChapterLoader.isFirstChapterIndex(chapterIndex)) {
            ToastUtil.show(this, "当前已是第一章");
            return;
        }
        chapterIndex--;
        this.jumpToIndex(chapterIndex);
    }

    /**
     * 根据章节id跳转
     *
     * @param chapterId
     */
    private void clearBook(String chapterId) {
        // Looks the argument up as a chapter id and reopens the book at that chapter.
        if (this.bookChapterLoader == null) {
            return;
        }
        int chapterIndex = this.bookChapterLoader.getChapterIndex(chapterId);
        jumpToIndex(chapterIndex);
    }

    /**
     * 跳转到某章节
     *
     * @param chapterIndex
     */
    private void jumpToIndex(int chapterIndex) {
        // Builds a page-0 record for the target chapter and opens it with the spinner; the open
        // task clears and refills the adapter.
        ReadRecord record = new ReadRecord();
        record.setBookId(this.book.getBookID());
        record.setPageIndex(0);
        record.setChapterIndex(chapterIndex);
        loadReadRecord(record, true);
    }

    /**
     * 记录最底部可见item的位置
     */
    private void setLastItemPos2(int lastItemPos, String from) {
        this.lastItemPos = lastItemPos;
        Logger.e("CartoonReadingActivity", "setLastItemPos(),from=" + from + ",pos=" + lastItemPos);
    }

    private int getLastItemPos() {
        return this.lastItemPos;
    }

    /**
     * 保存阅读进度
     */
    private void saveReadPosition() {
        // Saves progress only for a valid item: a page is saved with lastItemTop and wasRollMode,
        // and a placeholder is saved as the start of its chapter with lastItemTop.
        if (getLastItemPos() < 0) {
            return;
        }
        if (this.bookChapterLoader != null && (this.readerView != null && this.readerAdapter != null)) {
            try {
                if (getLastItemPos() < this.readerAdapter.getItemCount()) {
                    Object o = this.readerAdapter.getItem(getLastItemPos()).getData();
                    if (o instanceof BookPage) {
                        BookPage item = (BookPage) o;
                        this.bookChapterLoader.saveReadProgress(item, this.lastItemTop, this.wasRollMode);
                    } else if (o instanceof ChapterInfo) {
                        this.bookChapterLoader.saveChapterStartProgress((ChapterInfo) o, this.lastItemTop);
                    }
                }
                // The shelf is told about a cover change once per activity instance, with the
                // book_index extra or -1.
                int intent=getIntent().getIntExtra("book_index", -1);
                if(this.shelfSyncCount==0){
                    BookShelfFragment.sendBookCoverChanged(this.book.getBookID(), intent, this);
                    this.shelfSyncCount++;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    int shelfSyncCount=0;

    /**
     * Called when the last adapter item is a placeholder. Nothing is added if its chapter is the
     * book's last; if the next chapter is downloaded it loads asynchronously, otherwise a
     * placeholder for it is appended.
     */
    private void loadNextByChapter(ChapterInfo ci, int from, Bundle bundle) {
        this.readerView.refreshBootomComplete();
        if (this.bookChapterLoader.isLastChapter(ci)) {
            if (from == 1) {
                this.readerView.refreshBootomComplete();
            }
            return;
        }
        int cindex = this.bookChapterLoader.getChapterIndex(ci) + 1;
        ci = this.bookChapterLoader.getChapter(cindex);
        int dstatus = this.bookChapterLoader.getDownloadStatus(cindex);
        if (dstatus == ChapterDownloadTask.STATUS_OK) {
            this.bookChapterLoader.loadChapterAsync(ci.getId(), new LoadMoreCallback(LoadDirection.NEXT, from,bundle));
            return;
        }
        if (from == 1) {
            this.readerView.refreshBootomComplete();
        }
        this.readerAdapter.addItem(ci, null);
        this.readerAdapter.notifyItemInserted(this.readerAdapter.getItemCount() - 1);
    }

    /**
     * Called when the last adapter item is a page. Books that need a whole-book purchase load the
     * next chapter only if it is downloaded and otherwise open the purchase flow through
     * loadChapterList. Other books append cached pages at once, load a downloaded chapter
     * asynchronously, or append a placeholder.
     */
    private void loadNextByPage(BookPage cp, int from, Bundle bundle) {
        boolean lastChapter = this.bookChapterLoader.isLastChapterOfPage(cp);
        if (lastChapter) {
            if (from == 1) {
                this.readerView.refreshBootomComplete();
            }
            return;
        }

        boolean newVip = this.bookChapterLoader.isLastChapterOfPage(cp);
        if (newVip) {
            if (from == 1) {
                this.readerView.refreshBootomComplete();
            }
            return;
        }
        int dstatus = 0;
        int nextCIndex = cp.getChapterIndex() + 1;
        ChapterInfo ci = null;
        if (this.getBook().isNeedBuyAll()) {
            dstatus = this.bookChapterLoader.getDownloadStatus(nextCIndex);
            if (dstatus == ChapterDownloadTask.STATUS_OK) {
                try {
                    ci = this.bookChapterLoader.getChapter(nextCIndex);
                    this.bookChapterLoader.loadChapterAsync(ci.getId(), new LoadMoreCallback(LoadDirection.NEXT, from,bundle));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }
            if (from == 1) {
                this.readerView.refreshBootomComplete();
            }
            this.loadChapterList();
            return;
        }
        ci = this.bookChapterLoader.getChapter(nextCIndex);
        List<BookPage> ctList = this.bookChapterLoader.getCachedPages(ci.getId());
        // Cached pages are appended right away without the loading counters, so neither the
        // spinner nor a LoadMoreCallback is involved.
        if (ctList != null && ctList.size() > 0) {
            int insertStart = this.readerAdapter.getItemCount();
            for (BookPage tp : ctList) {
                this.readerAdapter.addItem(tp, null);
            }
            this.readerAdapter.notifyItemRangeInserted(insertStart, ctList.size());
            if (from == 1) {
                this.readerView.refreshBootomComplete();
            }
            return;
        }
        dstatus = this.bookChapterLoader.getDownloadStatus(nextCIndex);
        if (dstatus == ChapterDownloadTask.STATUS_OK) {
            try {
                this.bookChapterLoader.loadChapterAsync(ci.getId(), new LoadMoreCallback(LoadDirection.NEXT, from,bundle));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            if (from == 1) {
                this.readerView.refreshBootomComplete();
            }
            ci = this.bookChapterLoader.getChapter(cp.getChapterIndex() + 1);
            this.readerAdapter.addItem(ci, null);
            this.readerAdapter.notifyItemInserted(this.readerAdapter.getItemCount() - 1);
        }
    }

    /**
     * Loads the chapter before the first adapter item; it is skipped while a PRE load is pending
     * or when the list is empty. A downloaded chapter goes through a PRE LoadMoreCallback, which
     * replaces the list, while any other chapter gets a placeholder inserted at index 0.
     */
    private void handleLoadTop(int fromWho, Bundle bundle) {
        if (this.bookChapterLoader == null) {
            return;
        }
        if (hasPendingPrev()) {
            return;
        }
        if (this.readerAdapter.getItemCount() <= 0) {
            return;
        }
        Object pci = this.readerAdapter.getItem(0).getData();
        if (pci instanceof BookPage) {
            BookPage cp = (BookPage) pci;
            if (this.bookChapterLoader.isFirstChapterOfPage(cp)) {
                return;
            }
            int prevIndex = cp.getChapterIndex() - 1;
            ChapterInfo ci = this.bookChapterLoader.getChapter(prevIndex);
            int dstatus = this.bookChapterLoader.getDownloadStatus(prevIndex);
            if (dstatus == ChapterDownloadTask.STATUS_OK) {
                Logger.e(tag, "handLoadTop(1-a),from=" + fromWho + ",title=" + ci.getName());
                this.bookChapterLoader.loadChapterAsync(ci.getId(), new LoadMoreCallback(LoadDirection.PRE, fromWho,bundle));
            } else {
                Logger.e(tag, "handLoadTop(1-b),from=" + fromWho + ",title=" + ci.getName());
                this.readerAdapter.insertItem(0, ci, null);
                this.readerAdapter.notifyItemRangeInserted(0, 1);
            }
        } else if (pci instanceof ChapterInfo) {
            try {
                ChapterInfo ci = (ChapterInfo) pci;
                boolean firstV = this.bookChapterLoader.isFirstChapter(ci);
                if (firstV) {
                    return;
                }
                int cindex = this.bookChapterLoader.getChapterIndex(ci) - 1;
                ci = this.bookChapterLoader.getChapter(cindex);
                int dstatus = this.bookChapterLoader.getDownloadStatus(cindex);
                if (dstatus == ChapterDownloadTask.STATUS_OK) {
                    Logger.e(tag, "handLoadTop(2-a),from=" + fromWho + ",title=" + ci.getName());
                    this.bookChapterLoader.loadChapterAsync(ci.getId(), new LoadMoreCallback(LoadDirection.PRE, fromWho,bundle));
                } else {
                    Logger.e(tag, "handLoadTop(2-b),from=" + fromWho + ",title=" + ci.getName());
                    this.readerAdapter.insertItem(0, ci, null);
                    this.readerAdapter.notifyItemRangeInserted(0, 1);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Counters of loads in progress; LoadMoreCallback.onStart shows which direction uses which
     * counter.
     */
    private volatile AtomicInteger prevLoadingCount = new AtomicInteger(0);

    private volatile AtomicInteger nextLoadingCount = new AtomicInteger(0);

    private void incPrevLoading() {
        this.prevLoadingCount.incrementAndGet();
    }

    private void decPrevLoading() {
        this.prevLoadingCount.decrementAndGet();
    }

    private boolean hasPendingNext() {
        return this.prevLoadingCount.get() > 0;
    }

    private void incNextLoading() {
        this.nextLoadingCount.incrementAndGet();
    }

    private void decNextLoading() {
        this.nextLoadingCount.decrementAndGet();
    }

    private boolean hasPendingPrev() {
        return this.nextLoadingCount.get() > 0;
    }

    /**
     * RecyclerView rejects adapter notifications while it is computing a layout, so refreshes wait
     * until this check and the idle scroll state both pass.
     */
    private boolean isScrollIdle() {
        return !this.readerView.isComputingLayout() && this.readerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
    }

    private void notifyAdapterChanged() {
        if (this.readerAdapter == null) {
            return;
        }
        this.readerAdapter.notifyDataSetChanged();
    }

    /**
     * Uses the frame-animation view instead of a dialog, so it returns null; calling it again
     * while the animation is visible does nothing.
     */
    @Override
    protected AlertDialog showProgressDialog(String msg) {
        if (this.loadingAnim != null && this.loadingAnim.getVisibility() != View.VISIBLE) {
            this.loadingAnim.setVisibility(View.VISIBLE);
            ((AnimationDrawable) this.loadingAnim.getDrawable()).start();
        }
        return null;
    }

    @Override
    protected void closeProgressDialog() {
        if (this.loadingAnim != null && this.loadingAnim.getVisibility() == View.VISIBLE) {
            this.loadingAnim.setVisibility(View.GONE);
            ((AnimationDrawable) this.loadingAnim.getDrawable()).stop();
        }
    }

    /**
     * 打开书籍并按阅读记录定位
     */
    private void loadReadRecord(ReadRecord record, final boolean showLoading) {
        // Opens the book through BookOpenTask at the given record, or at the saved progress when
        // the record is null. Success replaces the loader and the adapter content; failure falls
        // back to a placeholder or to an error dialog that closes the reader; onFinally refreshes
        // the views in both cases.
        BookOpenTask openTask = new BookOpenTask(this, book, record) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleLoader((BookChapterLoader) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (showLoading) {
                    CartoonReadingActivity.this.showProgressDialog("");
                }
            }

            // Installs the loader, empties the adapter and adds the current chapter's pages, then
            // scrolls to the saved item and offset, starts the reading timer and updates the
            // chapter buttons. An empty page list only shows a toast.
            protected void handleLoader(BookChapterLoader loader) throws Exception {
                super.onSuccess(loader);
                CartoonReadingActivity.this.bookChapterLoader = loader;
                CartoonReadingActivity.this.readerAdapter.clearItems();
                CartoonReadingActivity.this.readerAdapter.notifyDataSetChanged();
                List<BookPage> pages = loader.getCurrentPages();
                if (pages != null && pages.size() != 0) {
                    CartoonReadingActivity.this.setChapterItems(getChapterItems());
                    for (BookPage page : pages) {
                        CartoonReadingActivity.this.readerAdapter.addItem(page, null);
                    }
                    ReadRecord readRecord = loader.getProgress();
                    int offset = readRecord.getOffset();
                    // The page used for the offset conversion is clamped to the last page when the
                    // saved item index is past the end of the list.
                    BookPage page = pages.get(readRecord.getItemIndex() >= pages.size() ? pages.size() - 1 : readRecord.getItemIndex());
                    // A record orientation of 1 counts as vertical. When it differs from the
                    // current mode, the offset is converted through the page's width and height
                    // ratios; otherwise it is used as saved.
                    boolean recordVertical = readRecord.getOrientation() == 1;
                    // 阅读方向与记录时不同时，按页面宽高换算偏移
                    int scrollOffset;
                    if (CartoonReadingActivity.rollMode) {
                        scrollOffset = recordVertical ? readRecord.getOffset()
                                : Math.round(BookChapterLoader.pageWidthRatio(offset, page.getWidth(), page.getHeight())
                                * BookChapterLoader.scaledHeight(page.getWidth(), page.getHeight()));
                    } else {
                        scrollOffset = recordVertical
                                ? Math.round(BookChapterLoader.pageHeightRatio(offset, page.getWidth(), page.getHeight())
                                * BookChapterLoader.scaledWidth(page.getWidth(), page.getHeight()))
                                : readRecord.getOffset();
                    }
                    CartoonReadingActivity.this.readerView.moveToPosition(readRecord.getItemIndex(), scrollOffset);
                    CartoonReadingActivity.this.setLastItemPos2(readRecord.getItemIndex(), "startOpenTask()");
                    CartoonReadingActivity.this.readStartTime.set(System.currentTimeMillis());
                    CartoonReadingActivity.this.updateChapterButtons(true);
                    return;
                }
                ToastUtil.show(getContext(), "cartoons is empty");
            }

            @Override
            protected void onException(Exception ex) throws RuntimeException {
                // Network exceptions and LoadException go to the network dialog. For other errors
                // while connected, the task's loader is still installed and, if the saved chapter
                // is not downloaded, its placeholder is shown; a download status of exception or
                // no connection shows the error dialog, which closes the reader.
                if (NetworkUtil.isAvailable(SupperApplication.getInstance()) && !(ex instanceof UnknownHostException)
                        && !(ex instanceof SocketTimeoutException) && !(ex instanceof ConnectException)
                        && !(ex instanceof ConnectTimeoutException) && !(ex instanceof LoadException)) {
                    CartoonReadingActivity.this.bookChapterLoader = getLoader();
                    CartoonReadingActivity.this.readerAdapter.clearItems();
                    CartoonReadingActivity.this.readerAdapter.notifyDataSetChanged();
                    CartoonReadingActivity.this.setChapterItems(getChapterItems());
                    ReadRecord loaderRecord = CartoonReadingActivity.this.bookChapterLoader.getProgress();
                    int status = CartoonReadingActivity.this.bookChapterLoader.getDownloadStatus(loaderRecord.getChapterIndex());
                    if (status != ChapterDownloadTask.STATUS_EXCEPTION && status != ChapterDownloadTask.STATUS_NOT_CONNECTION_INTERNET) {
                        if (status != ChapterDownloadTask.STATUS_OK) {
                            int startIndex = loaderRecord.getChapterIndex();
                            int endIndex = startIndex + 1;
                            // endIndex is startIndex + 1, so the body runs once, for i equal to
                            // startIndex, and adds one placeholder.
                            for (int i = startIndex; i < endIndex; i++) {
                                ChapterInfo ci = CartoonReadingActivity.this.bookChapterLoader.getChapter(i);
                                if (i == startIndex) {
                                    CartoonReadingActivity.this.readerAdapter.addItem(ci, null);
                                } else if (CartoonReadingActivity.this.bookChapterLoader.getDownloadStatus(i) == ChapterDownloadTask.STATUS_OK) {
                                    CartoonReadingActivity.this.bookChapterLoader.loadChapterAsync(ci.getId(), new LoadMoreCallback(LoadDirection.NEXT, 3, null));
                                } else {
                                    CartoonReadingActivity.this.readerAdapter.addItem(ci, null);
                                }
                            }
                            CartoonReadingActivity.this.readerAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    SupperActivity.showConfirmDialog(CartoonReadingActivity.this, "错误提示",
                            getErrorMessage(ex), "关闭", new ConfirmDismissListener.ConfirmListener() {
                        @Override
                        public void onDismiss(Context context, Bundle bundle) {
                            CartoonReadingActivity.this.finish();
                        }
                    }, null);
                    return;
                }
                SupperActivity.showConfirmDialog(CartoonReadingActivity.this, "错误提示",
                        "网络不好,请检查网络设置\n重新获取", "关闭", new ConfirmDismissListener.ConfirmListener() {
                    @Override
                    public void onDismiss(Context context, Bundle bundle) {
                        CartoonReadingActivity.this.finish();
                    }
                }, null);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Refreshes the adapter now if scrolling is idle and otherwise retries through
                // message 1 after 300 ms; horizontal layouts get fling(0, 0) after the refresh.
                if (CartoonReadingActivity.this.readerAdapter != null) {
                    try {
                        if (CartoonReadingActivity.this.isScrollIdle()) {
                            CartoonReadingActivity.this.notifyAdapterChanged();
                            if (CartoonReadingActivity.this.layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
                                CartoonReadingActivity.this.readerView.fling(0, 0);
                            }
                        } else {
                            CartoonReadingActivity.this.sendEmptyMessageDelayed(1, 300L);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Stops before touching views once the activity has been destroyed.
                if (CartoonReadingActivity.this.isSelfDestoryed()) {
                    return;
                }
                if (CartoonReadingActivity.this.footerView != null && CartoonReadingActivity.this.readerView != null) {
                    CartoonReadingActivity.this.readerView.removeFooterView(CartoonReadingActivity.this.footerView);
                }
                try {
                    CartoonReadingActivity.this.closeProgressDialog();
                    CartoonReadingActivity.this.updateProgressText();
                    CartoonReadingActivity.this.refreshBottomInfo();
                    CartoonReadingActivity.this.dismissHelpDialog();
                    CartoonReadingActivity.this.isGgPayEnabled();
                    CartoonReadingActivity.this.checkBookExists(CartoonReadingActivity.this.book.getBookID());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        // The start chapter from the intent applies only to the first open, which passes no
        // record.
        String startChapterId = getIntent().getStringExtra("start_chapter_id");
        if (record == null && StringUtil.isNotEmpty(startChapterId)) {
            openTask.setStartChapterId(startChapterId);
        }
        openTask.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
    }

    /**
     * A recharge success closes the recharge panel and, if the activity is visible and the event
     * carries a _gold_ extra, submits a purchase record with _gold_ and _money_ parsed as numbers.
     * A download-total event sets the counters to that total and 0 and registers this activity as
     * a watcher.
     */
    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        if (event.getWhat() == DeviceInfo.typeRechargeSuccess) {
            postRunOnUi(new UITask(this) {
                @Override
                public void run() {
                    try {
                        CartoonReadingActivity.this.closeRechargeLayout(new String[]{"1"});
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        Event data = (Event) getData();
                        if (data != null && ActivityTracker.isActivityVisible(CartoonReadingActivity.this)) {
                            Map extra = data.getExtra();
                            if (extra != null && extra.containsKey("_gold_")) {
                                String bookId = CartoonReadingActivity.this.book != null
                                        ? CartoonReadingActivity.this.book.getBookID() : "bookId";
                                if (CartoonReadingActivity.this.book != null) {
                                    Map<String, String> fromMap = CartoonReadingActivity.this.getBook().getFromMap();
                                    PurchaseRecord record = PurchaseRecord.createByRecharge3(bookId,
                                            CartoonReadingActivity.this.book.getFromSource(), fromMap);
                                    record.setGold(Integer.parseInt((String) extra.get("_gold_")));
                                    record.setMoney(Float.parseFloat((String) extra.get("_money_")));
                                    AdStatHelper.submit(record);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            return;
        }
        if (event.getWhat() == DeviceInfo.typeDownloadTotal) {
            int total = Integer.parseInt(event.getData().toString());
            totalDownloadCount.set(total);
            completeDownloadCount.set(0);
            updatePriceDisplay2("executeEvent()");
            updateDownloadStatus();
            ThreadPoolConfig.addWatcher(this, this);
        }
    }

    /**
     * Reloads user info on every resume when a user id exists; onUserInfoLoaded then rebinds the
     * adapter items.
     */
    @Override
    protected void onResume() {
        super.onResume();
        User user = AppPreferences.getCurrentUser();
        if (user != null && StringUtil.isNotEmpty(user.getUserID())) {
            loadUserInfo(user.getUserID());
        }
    }

    @Override
    protected void onUserInfoLoaded() {
        super.onUserInfoLoaded();
        if (this.readerAdapter != null) {
            this.readerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reopens the book at the current position once the batch chapter list is ready; a null record
     * from buildReadRecord opens at the saved progress.
     */
    @Override
    protected void onBatchListReady(Book loadedBook, List<ChapterInfo> chapters) {
        super.onBatchListReady(loadedBook, chapters);
        if (this.book == null) {
            return;
        }
        loadReadRecord(buildReadRecord(), true);
    }

    /**
     * Builds a record from the item at lastItemPos, clamped to the adapter. A placeholder gives
     * page 0 and offset 0, and a page gives its chapter, its page and lastItemTop. Returns null
     * when there is no loader or no position.
     */
    private ReadRecord buildReadRecord() {
        if (this.bookChapterLoader == null) {
            return null;
        }
        ReadRecord record = null;
        refreshStatusOnly2();
        if (getLastItemPos() >= 0) {
            if (getLastItemPos() >= this.readerAdapter.getItemCount()) {
                setLastItemPos2(this.readerAdapter.getItemCount() - 1, "getCurReadRecord()");
            }
            Object item = this.readerAdapter.getItem(getLastItemPos()).getData();
            if (item instanceof ChapterInfo) {
                int chapterIndex = this.bookChapterLoader.getChapterIndex((ChapterInfo) item);
                record = new ReadRecord();
                record.setBookId(this.book.getBookID());
                record.setChapterIndex(chapterIndex);
                record.setPageIndex(0);
                record.setOffset(0);
            } else if (item instanceof BookPage) {
                BookPage page = (BookPage) item;
                record = new ReadRecord();
                record.setBookId(this.book.getBookID());
                record.setChapterIndex(page.getChapterIndex());
                record.setPageIndex(page.getPageIndex());
                record.setOffset(this.lastItemTop);
            }
        }
        return record;
    }

    /**
     * Returns 0 when there is no book; otherwise the chapter comes from getReadRecord, which
     * replaces the base record's chapter with the one on screen.
     */
    public int getChapterIndex() {
        return this.book == null ? 0 : getReadRecord().getChapterIndex();
    }

    /** The chapter the reader is on, for the purchase panels of R2bActivity. */
    @Override
    public int buildPageParams() {
        return getCurChapterIndex2();
    }

    /**
     * Serves purchase-panel chapter lookups from chapterItems through getChapter.
     */
    @Override
    public ChapterInfo loadPayTypeAndRefresh(int index) {
        return getChapter(index);
    }

    @Override
    public Book getBook3() {
        return getBook();
    }

    /**
     * Returns the chapter count from chapterItems.
     */
    @Override
    public int retryPendingPay() {
        return getChapterCount();
    }

    /**
     * Only online books return chapters here; other books get null. The index is clamped into the
     * list, so 12 in a 10-chapter list gives the last item and -1 gives the first. Returns null
     * when the list is empty or not set.
     */
    public ChapterInfo getChapter(int index) {
        if (this.book.getBookType() != Book.BookType.ONLINE) {
            return null;
        }
        if (chapterItems != null && chapterItems.size() != 0) {
            if (index >= chapterItems.size()) {
                index = chapterItems.size() - 1;
            }
            int safeIndex = index < 0 ? 0 : index;
            return chapterItems.get(safeIndex).getChapter();
        }
        return null;
    }

    @Override
    public Book getBook() {
        return this.book;
    }

    /** The book's chapters, as the open task listed them. */
    private List<ChapterItem> chapterItems;

    /**
     * Filled by the open task and by loadChapterList; getChapter and getChapterCount read it.
     */
    private void setChapterItems(List<ChapterItem> items) {
        this.chapterItems = items;
    }

    public int getChapterCount() {
        return chapterItems == null ? 0 : chapterItems.size();
    }

    /**
     * Online books only: fetches the chapter list with the spinner and stores it, then shows the
     * buy-all dialog if a whole-book purchase is required and the batch purchase page otherwise.
     */
    private void loadChapterList() {
        if (this.book == null) {
            return;
        }
        if (this.book.getBookType() == Book.BookType.ONLINE) {
            new ChapterListTask(this, this.book, false) {
                @Override
                protected void onSuccess(Object o) throws Exception {
                    handleChapterItems((ArrayList<ChapterItem>) o);
                }

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    CartoonReadingActivity.this.showProgressDialog("");
                }

                protected void handleChapterItems(ArrayList<ChapterItem> list) throws Exception {
                    super.onSuccess(list);
                    CartoonReadingActivity.this.setChapterItems(list);
                    if (CartoonReadingActivity.this.book.isNeedBuyAll()) {
                        CartoonReadingActivity.this.showBuyAllDialog(CartoonReadingActivity.this.book);
                    } else {
                        CartoonReadingActivity.this.openBatchBuyPage();
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    CartoonReadingActivity.this.closeProgressDialog();
                }
            }.execute();
        }
    }

    /**
     * Message codes: 1 retries an adapter refresh every 500 ms until idle, -1 reapplies the
     * full-screen flags, 2 hides the download status and sets both counters to zero, and 3 fades
     * out the axis hint over 1000 ms and then hides it.
     */
    @Override
    public void executeMessage(Message msg) {
        super.executeMessage(msg);
        if (msg.what == 1) {
            if (isScrollIdle()) {
                this.notifyAdapterChanged();
            } else {
                this.sendEmptyMessageDelayed(1, 500);
            }
        } else if (msg.what == -1) {
            applyFullScreenFlags();
        } else if (msg.what == 2) {
            this.downloadLayout.setVisibility(View.GONE);
            completeDownloadCount.set(0);
            totalDownloadCount.set(0);
        } else if (msg.what == 3) {
            AnimationUtil.fadeOutView(this.oriLayout, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    oriLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }, 1000);
        }
    }

    /**
     * Passes the argument to clearBook, which uses it as a chapter id.
     */
    public void removeBookListeners(String bookId) {
        clearBook(bookId);
    }

    /**
     * Works out the current chapter and refreshes the status bar with it.
     */
    private void refreshBottomInfo() {
        int chapterIndex = getCurChapterIndex2();
        refreshStatusBar(chapterIndex);
    }

    /**
     * Fills in the title, network label, clock and chapter line. Any connection other than Wi-Fi
     * shows "4G" with a border, and no connection shows "--". The chapter line is the chapter
     * name, or a numbered fallback if that is empty, followed by "page/size" for a page item, such
     * as "Name 3/20". Each chapter id logs one view stat per activity through chapterPvMap.
     */
    private void refreshStatusBar(int chapterIndex) {
        if (this.book==null){
            return;
        }
        titleText.setText(book.getBookTitle());

        if (NetworkUtil.isAvailable(this)) {
            boolean isWifi = NetworkUtil.isWifi(this);
            netModeText.setText(isWifi ? "WIFI" : "4G");
            if (isWifi) {
                netModeLayout.setBackgroundDrawable(null);
                netModeText.setTextColor(getResources().getColor(R.color.col_646363));
            } else {
                netModeLayout.setBackgroundResource(R.drawable.sh_layout_border_only_2dp);
                netModeText.setTextColor(Color.BLACK);
            }
        } else{
            netModeLayout.setBackgroundDrawable(null);
            netModeText.setText("--");
            netModeText.setTextColor(getResources().getColor(R.color.col_646363));
        }

        currTimeText.setText(DateUtil2.formatDate(System.currentTimeMillis(), "HH:mm"));

        String chapterName = null;
        if (this.bookChapterLoader != null) {
            chapterName = this.bookChapterLoader.getChapter(chapterIndex).getName() + " ";
        }
        if (StringUtil.isEmpty(chapterName)) {
            chapterName = "第" + (chapterIndex + 1) + "话 ";
        }
        if (this.getLastItemPos() >= 0 && this.getLastItemPos() < this.readerAdapter.getItemCount()) {
            Object ci = readerAdapter.getItem(this.getLastItemPos()).getData();
            if (ci instanceof BookPage) {
                BookPage bp = (BookPage) ci;
                chapterName = chapterName + (bp.getPageIndex() + 1) + "/" + bp.getPageSize();
            } else if (ci instanceof ChapterInfo) {
                this.recordChapterPv((ChapterInfo) ci);
            }
        }
        String chid=currentChapterId();
        if(StringUtil.isNotEmpty(chid)){
            if(!this.chapterPvMap.containsKey(chid)){
                StatRecord chapterPv= buildPageEvent(StatAction.view,null,"章节_content");
                try{
                    chapterPv.addParamForAction("chapter_id",chid);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                AdStatHelper.addToDB(chapterPv);
                this.chapterPvMap.put(chid,"-");
            }
        }
        this.currChapterText.setText(chapterName);
    }

    /**
     * Chapter ids already sent as view stats by refreshStatusBar.
     */
    private Map<String,String> chapterPvMap=new HashMap<String,String>();

    /**
     * Chapter ids already counted by recordChapterPv; cleared in onDestroy.
     */
    Map<String,String> pvChapterMap=new HashMap<String,String>();

    /**
     * Capped milliseconds read in this session, added up by flushReadTime and checked by
     * onDestroy.
     */
    private final AtomicLong readTimeMillis = new AtomicLong();

    /**
     * Counter that flushReadTime adds to and writes to the read log once it reaches 120.
     */
    private volatile int readMinutes = 0;

    /**
     * Start of the current reading interval; it stays 0 until the open task sets it, and
     * flushReadTime does nothing while it is 0.
     */
    private final AtomicLong readStartTime = new AtomicLong();

    private final int fiveConst = 5;

    private final int minusOneConst = -1;

    private final int oneConst = 1;

    private final int twoConst = 2;

    private final int threeConst = 3;

    /**
     * Cap that flushReadTime applies both to a single interval's increment and as the threshold
     * for writing the log.
     */
    private final int maxReadMinutes = 120;

    /**
     * Adds the time since readStartTime with a cap per interval: 45 s adds 45 to readMinutes and
     * 45 000 ms to readTimeMillis, while 300 s adds 120 and 120 000. When readMinutes reaches 120,
     * a log entry is saved and the counter is reset. The start then moves to now, so each interval
     * is counted once.
     */
    private void flushReadTime() {
        if (this.bookChapterLoader == null) return;
        synchronized (this.readStartTime) {
            long oldStartTime = this.readStartTime.get();
            if (oldStartTime > 0) {
                long newStartTime = System.currentTimeMillis();
                long delTime = Math.abs(newStartTime - oldStartTime);
                int delSeconds = Math.min(((int) (delTime / 1000)), maxReadMinutes);
                this.readMinutes += delSeconds;
                long realTime = Math.min(delTime, maxReadMinutes * 1000L);
                this.readTimeMillis.addAndGet(realTime);
                String recordTime = DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                if (this.readMinutes >= maxReadMinutes) {
                    ReadLogManager.saveReadLog2(new ReadTimeItem(this.book.getBookID(), this.readMinutes, recordTime), true);
                    this.readMinutes = 0;
                }
                this.readStartTime.set(newStartTime);
            }
        }
    }

    /**
     * A finished download task delivers its ChapterInfo; onChapterReady does the counting.
     */
    @Override
    public void onSuccess(String taskId, Object data) {
        ChapterInfo oci = (ChapterInfo) data;
        onChapterReady(taskId,oci);
    }

    /**
     * Task ids ending in _false are ignored. Other failures still count as completed, so the x/y
     * display can reach the done state.
     */
    @Override
    public void onError(String taskId, Throwable error) {
        if (taskId != null && taskId.endsWith("_false")) {
            return;
        }
        completeDownloadCount.incrementAndGet();
        updatePriceDisplay2("onError(),taskId=" + taskId);
        updateDownloadStatus();
    }

    @Override
    public void onProgressUpdate(String taskId, DownloadTask.ProgressInfo progressInfo) {

    }

    /**
     * Task ids are added while holding the list's lock; getTaskIdList returns this same list.
     */
    @Override
    public void onCreated(DownloadTask downloadTask) {
        if (downloadTask == null) {
            return;
        }
        synchronized (this.taskIdList) {
            this.taskIdList.add(downloadTask.getId());
        }
        updateDownloadStatus();
    }

    @Override
    public void onStatusChanged(String taskId, DownloadTask downloadTask, DownloadTask.DownloadStatus newStatus, DownloadTask.DownloadStatus oldStatus) {

    }

    @Override
    public void onCanceled(String taskId) {

    }

    /**
     * Reports itself disabled once the activity has been destroyed.
     */
    @Override
    public boolean isDisabled() {
        return isSelfDestoryed();
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.download;
    }

    @Override
    public List<String> getTaskIdList() {
        return this.taskIdList;
    }

    /**
     * Throws with the caller's tag when the view is null instead of returning a visibility.
     */
    private int checkVisibility(View view, String from) {
        if (view == null) {
            throw new RuntimeException("view is null,from=" + from);
        }
        return view.getVisibility();
    }

    private void recordChapterPv(ChapterInfo ci) {
        if (ci == null || this.readerAdapter == null) return;
        if (!this.pvChapterMap.containsKey(ci.getId())) {
            StatUtil.trackEvent("Read_Single_PV", "漫画");
            pvChapterMap.put(ci.getId(), "-");
        }
    }

    /**
     * Logs a whole-book purchase stat before running the inherited purchase.
     */
    @Override
    protected void onBuy(Book book, ReadRecord to) {
        StatUtil.trackEvent("Read_Nav_Click", "全本购买" + StatUtil.describeBook(book));
        super.onBuy(book, to);
    }


    @Override
    public int getType() {
        return 2;
    }



    /**
     * Sets RESULT_OK. For an online book known not to be on the shelf: if anything was bought in
     * this session it calls addBookToCart(true) at once; otherwise it asks the user, logs a view
     * stat for the prompt and a click stat on confirm, and finishes on cancel. While the shelf
     * check is unknown, or the book is on the shelf, it just finishes.
     */
    private void exitReader(){
        setResult(Activity.RESULT_OK);
        if(book!=null && book.getBookType() == Book.BookType.ONLINE && bookExistsState==BookExistsState.unexists){
            if (BookReadingActivityNew.getBuyHistory().size() > 0) {
                addBookToCart(true);
                return;
            }
            SupperActivity.showChoiceDialog(this,"提示", "喜欢本书就放入书架吧！", null, new ChoiceDialog.ChoiceDialogListener() {
                @Override
                public void onOK(Bundle bundle) {
                    StatRecord addShelfRecord= buildPageEvent(StatAction.click,null,"加入书架_button");
                    try{
                        addShelfRecord.addParamForAction("chapter_id",currentChapterId());
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    AdStatHelper.addToDB(addShelfRecord);
                    addBookToCart(true);
                }

                @Override
                public void onCancel(Bundle bundle) {
                    CartoonReadingActivity.this.finish();
                }
            });
            StatRecord addShelfRecord= buildPageEvent(StatAction.view,null,"加入书架_button");
            try{
                addShelfRecord.addParamForAction("chapter_id",currentChapterId());
            }catch (Exception ex){
                ex.printStackTrace();
            }
            AdStatHelper.addToDB(addShelfRecord);
        }else{
            finish();
        }
    }

    @Override
    protected void onGoBack() {
        exitReader();
    }

    /**
     * Stays unknow until checkBookExists completes; exitReader prompts only when it is unexists.
     */
    private volatile BookExistsState bookExistsState=BookExistsState.unknow;

    /**
     * Becomes 1 once a shelf check has finished, whether it succeeded or not; onNewIntent resets
     * it.
     */
    private volatile int bookCheckDone=0;

    /**
     * Called from every open's onFinally and skipped once a check has finished; a null or false
     * result counts as not on the shelf.
     */
    private void checkBookExists(String bookId){
        if(this.bookCheckDone>0){
            return ;
        }
        new BookCategoryCheckTask(this,bookId){

            @Override
            protected void onSuccess(Object o) throws Exception {
                super.onSuccess(o);
                handleExists((Boolean)o);
            }

            protected void handleExists(Boolean exists) throws Exception{
                if(exists!=null && exists){
                    bookExistsState=BookExistsState.exists;
                }else{
                    bookExistsState=BookExistsState.unexists;
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                bookCheckDone=1;
            }
        }.execute();
    }

    @Override
    protected void onAddToCartSuccess() {
        super.onAddToCartSuccess();
        if(this.book !=null){
            AppPreferences.saveLastBookId(this.book.getBookID());
        }
    }

    /**
     * Chooses how the first open happens: with no updates the book opens directly; with new
     * chapters only, the chapter list syncs first; with a new version only, the book updates
     * first; with both, the book updates and then the chapters sync. Each path ends in one
     * loadReadRecord(null).
     */
    private void loadBookShelfStatus(){
        if(this.book==null){
            return ;
        }
        boolean hasChapter = BookShelfFragment.hasNewChapter(this.book);
        boolean hasVersion = BookShelfFragment.hasNewVersion(this.book);
        if (!hasChapter && !hasVersion) {
            loadReadRecord((ReadRecord) null, true);
            return ;
        }
        if(hasChapter && hasVersion){
            new BookUpdater(this,this.book.getBookID()){
                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    long time= BookShelfFragment.getChapterUpdateDate(CartoonReadingActivity.this.book.getBookID());
                    loadChapterUpdates(time);
                }
            }.execute();
            return ;
        }
        if(hasChapter){
            long time= BookShelfFragment.getChapterUpdateDate(this.book.getBookID());
            loadChapterUpdates(time);
        }
        if(hasVersion){
            new BookUpdater(this,this.book.getBookID()){
                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    loadReadRecord((ReadRecord) null, true);
                    BookShelfFragment.sendRefreshShelf();
                }
            }.execute();
        }
    }

    /**
     * Syncs chapters changed since time. The open and the shelf refresh run in onFinally, so they
     * happen even when the sync fails.
     */
    private void loadChapterUpdates(long time){
        new ChapterListSyncTask(this,this.book,time){
            @Override
            protected void onSuccess(Object o) throws Exception {
                super.onSuccess(o);
                handleChapters((List<ChapterInfo>)o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
            }

            protected void handleChapters(List<ChapterInfo> chapters) throws Exception{
                Logger.e(tag,"章节更新成功！");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loadReadRecord((ReadRecord) null, true);
                BookShelfFragment.sendRefreshShelf();
            }
        }.execute();
    }

    /**
     * Roll mode only: shows the horizontal hint when the axis is horizontal and the vertical hint
     * otherwise, fades it in over 500 ms and schedules message 3 to fade it out 1500 ms later.
     */
    private void showSlideHints(){
        if(!CartoonReadingActivity.rollMode){//是否为滑动阅读模式,非滑动模式，不显示左右上下滑动tips
            return ;
        }
        try {
            if (!isLoadedFlag() && !verticalScroll) {
                this.rollOriVerticalLayout.setVisibility(View.GONE);
                this.rollOriHorLayout.setVisibility(View.VISIBLE);
            } else {
                if (verticalScroll) {
                    this.rollOriVerticalLayout.setVisibility(View.VISIBLE);
                    this.rollOriHorLayout.setVisibility(View.GONE);
                } else {
                    this.rollOriVerticalLayout.setVisibility(View.GONE);
                    this.rollOriHorLayout.setVisibility(View.VISIBLE);
                }
            }
            if (this.oriLayout.getVisibility() != View.VISIBLE) {
                this.oriLayout.setVisibility(View.VISIBLE);
            }

            AnimationUtil.fadeInView(this.oriLayout, (Animator.AnimatorListener) null, 500);
            this.sendEmptyMessageDelayed(3, 1500);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * While global free reading is active, shows a long centered toast with the free-time text.
     */
    private void showFreeToast(){
        if(!User.hasGlobalFree()){
            return ;
        }
        View toastFree= LayoutInflater.from(this).inflate(R.layout.toast_book_reading,null);
        TextView toastTv=(TextView)toastFree.findViewById(R.id.toast_book_reading_tv);
        toastTv.setText("全场免费\n"+User.getFreeTimeOnGlobalFree());
        Toast t=new Toast(this);
        t.setDuration(Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER,0,0);
        t.setView(toastFree);
        t.show();
    }

    /**
     * Hides the purchase panels, syncs user info after a delay and then resumes the purchase named
     * by buyType: the whole book, a batch of selectedItem's count, or the pending single chapter.
     * Always returns 1; without a current user nothing is resumed.
     */
    @Override
    protected int getPromoCount(String orderId) {
        try {
            hideBuyDialog();
            hideRechargeLayout();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        User user = AppPreferences.getCurrentUser();
        if (user != null) {
            new UserInfoSyncTask(this, user.getUserID()) {
                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    if (CartoonReadingActivity.this.buyType == BuyType.zenben_buy) {
                        CartoonReadingActivity.this.onBuy(CartoonReadingActivity.this.book, CartoonReadingActivity.this.getReadRecord());
                    } else if (CartoonReadingActivity.this.buyType == BuyType.batch_buy) {
                        CartoonReadingActivity.this.batchBuyFromCurrent(CartoonReadingActivity.this.selectedItem.getCount());
                    } else if(CartoonReadingActivity.this.buyType==BuyType.signle_buy){
                        CartoonReadingActivity.this.onBuyChapter(CartoonReadingActivity.this.pendingChapter,CartoonReadingActivity.this.pendingBundle);
                    }
                }
            }.requestDelay().execute();
        }
        return 1;
    }

    @Override
    protected int getStatusBarColor() {
        return 0xFF191919;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_cartoon_reading;
    }

    @Override
    protected boolean keepPortrait() {
        return false;
    }

    @Override
    public void onBuyCountChanged(int nowHaveGold){

    }

    /**
     * A positive purchased count becomes the download total that updateDownloadStatus shows.
     */
    @Override
    protected int batchBuyFromCurrent(int maxCount) {
        int count=super.batchBuyFromCurrent(maxCount);
        if(count>0){
            this.totalDownloadCount.set(count);
        }
        return count;
    }


    /**
     * Runs on the UI thread through postRunOnUi. The status is hidden when both counters are 0;
     * otherwise it shows something like "3/5" while downloading, and once complete reaches total
     * it schedules message 2 to hide the status and reset the counters after 5 s.
     */
    private void updateDownloadStatus() {
        final UITask task = new UITask() {
            @Override
            public void run() {
                int complete = completeDownloadCount.get();
                int total = totalDownloadCount.get();
                if (complete == 0 && total == 0) {
                    downloadLayout.setVisibility(View.GONE);
                    return;
                }
                String tipText = "" + complete + "/" + total;
                boolean completeAll = complete >= total;
                if (completeAll) {
                    tipText = tipText + "  " + "(下载完成)";
                } else {
                    tipText = tipText + "  " + "(下载中)";
                }
                downloadProgressText.setText(tipText);
                boolean showing = checkVisibility(downloadLayout, "updateDownloadStatusInfo()") == View.VISIBLE;
                if (!showing) {
                    downloadLayout.setVisibility(View.VISIBLE);
                }
                if (completeAll) {
                    sendEmptyMessageDelayed(2, 1000 * 5);
                }
            }
        };
        postRunOnUi(task);
    }

    /**
     * Counts one successful chapter download, ignoring null chapters and task ids that are null or
     * end in _false.
     */
    public void onChapterReady(String taskID,ChapterInfo oci) {
        if(oci==null){
            return ;
        }
        if (taskID==null || taskID.endsWith("_false")){
            return ;
        }
        completeDownloadCount.incrementAndGet();
        updatePriceDisplay2("onSuccess(),oci.name=" + oci.getName());
        updateDownloadStatus();
    }

    /**
     * Opens the VIP screen for the chapter's index with request code 2000; on RESULT_OK,
     * onActivityResult reloads the VIP status.
     */
    @Override
    public void onOpenVipClick(ChapterInfo ci) {
        Intent intent = OpenVipActivity.createSingleBuyChapterIntent(this,bookChapterLoader.getChapterIndex(ci),"单章购买_漫画");
        this.startActivityForResult(intent, 2000);
    }

    @Override
    public void onBatchDownloadClick(ChapterInfo ci) {
        openBatchBuyPage();
    }


    AtomicInteger totalDownloadCount = new AtomicInteger(0);

    private AtomicInteger completeDownloadCount = new AtomicInteger(0);

    final List<String> taskIdList = new ArrayList<String>();

    private void updatePriceDisplay2(String form) {
        Logger.e(tag, "totalDownloadCount=" + totalDownloadCount.get() + ",complete=" + completeDownloadCount.get() + ",from=" + form);
    }

    /**
     * 单章购买接口
     * @param chapterId
     */
    private void buyChapter(String chapterId,boolean checked) {
        // Buys one chapter. Success shows a toast, refreshes user info, stores the auto-buy
        // choice, reopens at page 0 of the bought chapter without the spinner and adds the book to
        // the shelf. Too few coins stores the pending chapter and opens the recharge panel, which
        // getPromoCount later resumes; a cancel only closes the spinner.
        new BuyChapterTask(this, getBook(), chapterId) {
            @Override
            protected void onSuccess(ChapterContentResponse o) throws Exception {
                handleBought(o,checked);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                CartoonReadingActivity.this.showProgressDialog("");
            }

            /**
             * 购买完毕，刷新阅读内容
             */
            protected void handleBought(ChapterContentResponse result,boolean checked) throws Exception {
                if (result == null) return;
                int buiedChapterIndex=CartoonReadingActivity.this.bookChapterLoader.getChapterIndex(getChapterId());
                ChapterInfo buiedChapter=CartoonReadingActivity.this.bookChapterLoader.getChapter(buiedChapterIndex);
                ToastUtil.show(CartoonReadingActivity.this.getApplicationContext(), buiedChapter.getName()+"购买成功!");

                CartoonReadingActivity.this.loadUserInfo(getUserId());
                FileUtil.saveAutoBuy(CartoonReadingActivity.this.getBook().getBookID(), checked);

                ReadRecord bookRecord = CartoonReadingActivity.this.buildReadRecord();
                if(bookRecord==null){
                    bookRecord=new ReadRecord();
                    bookRecord.setBookId(CartoonReadingActivity.this.book.getBookID());
                }
                bookRecord.setOffset(0);
                bookRecord.setChapterIndex(buiedChapterIndex);
                bookRecord.setPageIndex(0);

                CartoonReadingActivity.this.loadReadRecord(bookRecord, false);

                CartoonReadingActivity.this.addBookToCart(false);
            }

            @Override
            protected void onException(Exception ex) throws RuntimeException {
                CartoonReadingActivity.this.closeProgressDialog();
                if (ex instanceof OperationCanceledException) {
                    return;
                } else if (ex instanceof CoinNotEnoughException) {
                    CartoonReadingActivity.this.pendingChapter = CartoonReadingActivity.this.getChapter(CartoonReadingActivity.this.bookChapterLoader.getChapterIndex(getChapterId()));
                    CartoonReadingActivity.this.recordBuyEvent(BuyType.signle_buy);
                    CartoonReadingActivity.this.setBuyAmount(getPayNum2(),1);
                    CartoonReadingActivity.this.showRechargeLayout();
                } else {
                    super.onException(ex);
                }
            }
        }.execute();
    }


    /**
     * Returns the inherited record with its chapter replaced by the one on screen; a null record
     * stays null.
     */
    @Override
    protected ReadRecord getReadRecord() {
        ReadRecord crecord = super.getReadRecord();
        if (crecord != null) {
            crecord.setChapterIndex(getCurChapterIndex2());
        }

        return crecord;
    }

    /**
     * Stores the pending purchase first so a recharge can resume it. Without a network only a
     * dialog appears. A paid chapter that costs more than gold plus coupons opens the recharge
     * panel, for example a cost of 30 with 20 gold and 5 coupons. Otherwise the batch panel is
     * hidden and buyChapter runs with the is_checked auto-buy flag.
     */
    private void onBuyChapter(ChapterInfo oci, Bundle data) {
        pendingChapter = oci;
        pendingBundle = data;

        PayInfo pi = PayInfo.getInstance(getBook(), oci.getCoin());
        String chapterId = oci.getId();
        int payCoin = pi.getNeedPayCoin();
        if (!NetworkUtil.isAvailable(this)) {
            showNetWorkDialog("提示", "网络已断开,请设置网络");
            return;
        }
        if (payCoin > 0) {
            int nowHaveGold = 0;
            User user = AppPreferences.getCurrentUser();
            if (user != null) {
                nowHaveGold = (int) user.getAndroidGoldNum() + user.getCoupon();
            }
            if (nowHaveGold < payCoin) {
                pendingChapter = oci;
                recordBuyEvent(BuyType.signle_buy);
                setBuyAmount(payCoin,1);
                showRechargeLayout();
                return ;
            }
            showBatchPanel(false, false);
        }else{
            showBatchPanel(false, false);
        }
        buyChapter(chapterId, data.getBoolean("is_checked"));
    }

    @Override
    public void onBuyClick(View view, ChapterInfo ci, Bundle data) {
        onBuyChapter(ci, data);
    }

    /**
     * Buys the option's count of chapters, starting at its start index.
     */
    @Override
    public void onPreviewClick(View view, RechargeOption option) {
        batchBuy(option.getCount(),option.getStartIndex());
    }

    @Override
    public void onSingleBuyClick(View view, ChapterInfo ci, Bundle data) {
        ToastUtil.show(this, "看广告，免章节费用");
    }

    /**
     * Saves the auto-buy choice for this book; the toast appears only in debug mode, while the
     * stat is always sent.
     */
    @Override
    public void onAutoBuyChanged(boolean checked) {
        FileUtil.saveAutoBuy(getBook().getBookID(), checked);
        String toast = "自动购买";
        if (checked) {
            toast = toast + "开启";
        } else {
            toast = toast + "关闭";
        }
        if (GlobalConfig.isDebugModel()) {
            ToastUtil.show(this, toast);
        }
        StatUtil.trackEvent("Read_Setting_Used", toast + StatUtil.describeBook(this.book));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && requestCode == 2000) {
            loadVipFreeStatus();
        }
    }

    /**
     * Reloads the VIP status and shows a toast on success when the user has VIP free time and the
     * book is a VIP book.
     */
    private void loadVipFreeStatus(){
        new LoadVipTask(this){
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleVip((Void)o);
            }

            protected void handleVip(Void vi) throws Exception{
                super.onSuccess(vi);
                VipInfo vipInfo= AppPreferences.getVipInfo();
                if(vipInfo!=null && vipInfo.getVipFreeTime()>0
                        && CartoonReadingActivity.this.book!=null && CartoonReadingActivity.this.book.isVip()){
                    ToastUtil.show(SupperApplication.getInstance(),"免广告特权开通成功！");
                }
            }
        }.execute();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
