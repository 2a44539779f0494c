/*
 * Runs the five-tab main screen and acts as a hub that other screens reach through static methods.
 * Tab fragments are created on first use and then only hidden or shown, and registered listeners
 * are told each time the selection changes. Books and lands queued from elsewhere wait in static
 * queues until an instance is resumed, and then they are opened in order. The live instance is
 * kept in a weak static reference, so the ad holders it builds in onCreate can be reached. Every
 * ad getter returns null when there is no instance.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.DeviceCallback;
import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;
import com.core.sdk.core.Logger;
import com.core.sdk.ui.imageview.CircleImageView;
import com.pelverix.R;
import com.pelverix.adt.AdvProxyByBookLst;
import com.pelverix.adt.AdvProxyByC2CNoraml;
import com.pelverix.adt.AdvProxyByC2CVideo;
import com.pelverix.adt.AdvProxyByChapterCard;
import com.pelverix.adt.AdvProxyByChapterPageV2;
import com.pelverix.base.ConfigExecutor;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.AppConfig2;
import com.pelverix.model.Book;
import com.pelverix.model.CircleCountInfo;
import com.pelverix.model.LandInfo;
import com.pelverix.model.ReadProgress;
import com.pelverix.model.TabItem;
import com.pelverix.model.User;
import com.pelverix.task.GetBookCircleUnReadMsgCount;
import com.pelverix.task.LoadLastReadBookTask;
import com.pelverix.task.LoginTask;
import com.pelverix.task.SyncVIPInfoTask;
import com.pelverix.task.UmengHobbyConfigLoadTask;
import com.pelverix.task.conf.LoadAdvConfigTask;
import com.pelverix.task.conf.SyncConfigTask;
import com.pelverix.task.conf.UpdateLastTimeTask;
import com.pelverix.task.hotfg.LoadBookShelfHuoDongTask;
import com.pelverix.task.init.InitUmengStatTask;
import com.pelverix.util.FileUtil;
import com.pelverix.util.LandTypeRouter;
import com.pelverix.util.UserManager;
import com.yq.adt.ADRunnable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import analytics.AdPositionRequest;
import analytics.AdStatHelper;
import app.api.ApiClient;
import app.api.AppConfigLoader;
import app.device.DeviceInfo;
import app.download2.AppDownloadService;
import app.splash.SplashAdLoader;
import app.splash.SplashAdOpenTask;
import app.stat.PageKey;
import app.stat.PageStat;
import app.stat.StatAction;
import app.stat.StatRecord;
import download.DownloadListener2;
import kit.DensityUtil;
import kit.GsonUtil;
import kit.Md5Util;
import kit.NetworkUtil;
import kit.StringUtil;
import service.DownloadService;

/**
 * The main screen: five tabs (shelf, featured store, welfare or circles, library, user centre)
 * over a bottom tab bar. Fragments find their tab by class; other screens queue books to open and
 * lands to dispatch here, and reach the live instance's ad holders through the static getters.
 */
public class MainActivity extends SupperActivity {

    /** Told whenever the selected tab changes; each fragment answers its own tab index. */
    public interface TabChangeListener {
        /**
         * Called after the tab's fragment transaction has been committed and currentTab updated,
         * with the new index from 0 to 4.
         */
        void onTabChangedTo(int index);

        /**
         * The two defaults delegate to each other, so an implementation gives its tab index by
         * overriding one of them.
         */
        default int getTabIndex() {
            return getTabIndex2();
        }

        default int getTabIndex2() {
            return getTabIndex();
        }
    }

    /** Gets the key events of the main screen first; true consumes the event. */
    public interface KeyDownListener {
        /**
         * Listeners are asked in the order they registered, and the first one that returns true
         * stops the rest and the activity's own handling.
         */
        boolean handleKeyDown(int keyCode, KeyEvent event);
    }

    private static final String TAG = MainActivity.class.getSimpleName();
    public static final String EXTRA_TAB_INDEX = "main_tab_index";
    public static final int TAB_COUNT = 5;
    /**
     * Fragment tags, one for each tab position, used to find an already added tab fragment again
     * after it was hidden.
     */
    private static final String[] TAB_TAGS = {"main_tab_0", "main_tab_1", "main_tab_2", "main_tab_3", "main_tab_4"};
    private static final int[] TAB_VIEW_IDS = {R.id.main_tab_0, R.id.main_tab_1, R.id.main_tab_2, R.id.main_tab_3, R.id.main_tab_4};

    /**
     * Held weakly so that the static access used by other screens does not keep a destroyed
     * activity in memory, and every static getter checks it for null.
     */
    private static volatile WeakReference<MainActivity> current = new WeakReference<MainActivity>(null);
    /**
     * Process-wide flag set by onResume and cleared by onPause and onDestroy, so queued work is
     * flushed only while a main screen is in the foreground.
     */
    private static volatile boolean resumed = false;
    /**
     * Set to 1 by readTabIndex when an intent explicitly asks for the shelf tab, and kept until
     * resetMainTabFlag puts it back to 0.
     */
    private static volatile int mainTabFlag = 0;
    /**
     * Cached network type for getAdForNetwork; it stays null until first use and is refreshed only
     * by resetWifiState.
     */
    private static volatile Boolean wifiState = null;
    /**
     * Lands wait here until flushPending drains the queue on the UI thread; the concurrent queues
     * allow other threads to add work.
     */
    private static final ConcurrentLinkedQueue<LandInfo> pendingLands = new ConcurrentLinkedQueue<LandInfo>();
    private static final ConcurrentLinkedQueue<ReadProgress> pendingWorks = new ConcurrentLinkedQueue<ReadProgress>();
    /**
     * Guards createTempUserIfNeeded so that at most one guest LoginTask runs at a time.
     */
    private static final AtomicBoolean creatingTempUser = new AtomicBoolean(false);

    private final List<TabChangeListener> tabListeners = new ArrayList<TabChangeListener>();
    private final List<KeyDownListener> keyListeners = new ArrayList<KeyDownListener>();
    /**
     * Fully qualified fragment class name for each tab, filled once in onCreate from the online
     * config and compared by getTabIndex.
     */
    private final String[] tabClasses = new String[TAB_COUNT];
    private ViewGroup tabBar;
    /**
     * Stays -1 until the first switchTab in onCreate.
     */
    private int currentTab = -1;
    private int unreadMsgCount = 0;
    /**
     * Keyed by the tab string given to onPageResume; the entry is removed when that page pauses,
     * which ends its timing.
     */
    private final java.util.Map<String, Fragment> resumedPages = new java.util.HashMap<String, Fragment>();

    private ADRunnable splashAd;
    private ADRunnable videoAd;
    private ADRunnable exitAd;
    private ADRunnable wifiAd;
    private ADRunnable mobileAd;
    private ADRunnable chapterVideoAd;
    private ADRunnable chapterAd;

    @Override
    protected int getContentView() {
        return R.layout.act_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so that the static getters and the tasks started below already
        // see this instance.
        current = new WeakReference<MainActivity>(this);
        // The app's second init stage runs once per process, when the first main screen opens.
        if (!InitUmengStatTask.isUmengEnabled()) {
            InitUmengStatTask.initUmeng(getApplicationContext(), com.pelverix.base.SupperApplication.getChannel());
        }
        // Must run before the tab titles and the first switchTab, since both read tabClasses.
        initTabClasses();
        tabBar = find(R.id.main_tab_bar);
        for (int i = 0; i < TAB_COUNT; i++) {
            final int index = i;
            TextView tab = find(TAB_VIEW_IDS[i]);
            tab.setText(getTabTitle(i));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTab(index);
                }
            });
        }
        // Ad holders are built before the first tab is shown, so fragments that use the static ad
        // getters find them.
        createAdHolders();
        // A first launch with no tab extra opens the shelf (index 0).
        switchTab(readTabIndex(getIntent(), 0));
        startStartupTasks();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // With a default of -1, an intent without the tab extra keeps the current tab selected.
        int tab = readTabIndex(intent, -1);
        if (tab >= 0) {
            switchTab(tab);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Work queued while the screen was away (for example with addPendingLand, which never
        // flushes by itself) is run now.
        flushPending();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        resumed = false;
        // A newer MainActivity may already have replaced the reference, so it is cleared only when
        // it still points here.
        if (current.get() == this) {
            current = new WeakReference<MainActivity>(null);
        }
        // Holders that were never created are null and are skipped.
        for (ADRunnable ad : new ADRunnable[]{splashAd, videoAd, exitAd, wifiAd, mobileAd, chapterVideoAd, chapterAd}) {
            if (ad != null) {
                ad.destroy();
            }
        }
        tabListeners.clear();
        keyListeners.clear();
        super.onDestroy();
    }

    /** Welfare task pages that the welfare tab starts from this activity (request 49843) answer to that tab. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int tab = getTabIndex(com.pelverix.fragment.WelfareCenterFragment.class);
        Fragment welfare = tab < 0 ? null : getSupportFragmentManager().findFragmentByTag(TAB_TAGS[tab]);
        if (requestCode == 49843 && welfare != null) {
            welfare.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A copy is iterated so that a listener can unregister itself inside handleKeyDown without
        // breaking the loop.
        for (KeyDownListener l : new ArrayList<KeyDownListener>(keyListeners)) {
            if (l.handleKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void executeEvent(Event e) {
        super.executeEvent(e);
        // Other events go only to the superclass handling above.
        if (e.getWhat() == DeviceInfo.EVENT_CIRCLE_UNREAD_COUNT_CHANGED) {
            // Circle applications were read: the unread count is fetched again for the badge.
            loadUnreadMsgCount();
        } else if (e.getWhat() == DeviceInfo.EVENT_READ_TIME_UPLOADED || e.getWhat() == DeviceInfo.EVENT_SHARE_TASK_CLICKED) {
            // Read time was uploaded or the share task was tapped: the user's figures are reloaded.
            notifyUserInfoChanged();
        }
    }

    // ---------------------------------------------------------------- tabs

    /** Tab 2 hosts the H5 tab, the circles or the welfare centre; tab 3 the library or the search page. */
    private void initTabClasses() {
        TabItem tabItem = AppConfigLoader.getScConfig();
        tabClasses[0] = "com.pelverix.fragment.BookShelfFragment";
        tabClasses[1] = "com.pelverix.fragment.BookCityFragmentNew";
        // openType from the online config selects tab 2: 1 gives the social page, 2 the book
        // circle, and anything else (or no config) the welfare centre.
        if (tabItem != null && tabItem.getOpenType() == 1) {
            tabClasses[2] = "com.pelverix.fragment.SocialFragment";
        } else if (tabItem != null && tabItem.getOpenType() == 2) {
            tabClasses[2] = "com.pelverix.fragment.BookCircleFragment";
        } else {
            tabClasses[2] = "com.pelverix.fragment.WelfareCenterFragment";
        }
        // The fragment for tab 3 depends on isFreeZoneEnabled, which also treats a missing config
        // as enabled.
        tabClasses[3] = isFreeZoneEnabled() ? "com.pelverix.fragment.BookLibraryFragment" : "com.pelverix.fragment.BookSearchFragmentNew";
        tabClasses[4] = "com.pelverix.fragment.UserCenterFragment";
    }

    private String getTabTitle(int index) {
        switch (index) {
            case 0:
                return "书架";
            case 1:
                return "精选";
            case 2:
                TabItem tabItem = AppConfigLoader.getScConfig();
                // The welfare fragment always gets the fixed title; a configured tab 2 uses the
                // item text from the config, falling back to the fixed title when that text is
                // empty.
                if (tabClasses[2].endsWith("WelfareCenterFragment") || tabItem == null || StringUtil.isEmpty(tabItem.getItemText())) {
                    return "福利";
                }
                return tabItem.getItemText();
            case 3:
                return isFreeZoneEnabled() ? "书库" : "找书";
            default:
                return "我的";
        }
    }

    private static int readTabIndex(Intent intent, int defaultIndex) {
        if (intent == null) {
            return defaultIndex;
        }
        int tab = intent.getIntExtra(EXTRA_TAB_INDEX, defaultIndex);
        // An explicit 0 is told apart from the default: an intent that carries tab 0 sets the
        // flag, while a missing extra that defaults to 0 in onCreate does not.
        if (tab == 0 && intent.hasExtra(EXTRA_TAB_INDEX)) {
            // Sent to the shelf from another screen: the shelf goes back to its group view.
            mainTabFlag = 1;
        }
        return tab;
    }

    /** Shows tab index (0..4), creating its fragment on first use, and tells the tab listeners. */
    public void switchTab(int index) {
        // Out-of-range input, for example 7 or -1, falls back to the shelf, index 0.
        if (index < 0 || index >= TAB_COUNT) {
            index = 0;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Each tab other than the target is hidden, never removed, so a fragment keeps its state
        // between switches.
        for (int i = 0; i < TAB_COUNT; i++) {
            Fragment f = fm.findFragmentByTag(TAB_TAGS[i]);
            if (i == index) {
                if (f == null) {
                    ft.add(R.id.main_tab_content, createTabFragment(i), TAB_TAGS[i]);
                } else {
                    ft.show(f);
                }
            } else if (f != null) {
                ft.hide(f);
            }
        }
        // The commit runs synchronously, so the new fragment is already attached when the
        // listeners below run. It also tolerates being called after the state was saved.
        ft.commitNowAllowingStateLoss();
        currentTab = index;
        applyTabStyle(index);
        // A copy is iterated so that listeners can register or unregister during the callback.
        for (TabChangeListener l : new ArrayList<TabChangeListener>(tabListeners)) {
            l.onTabChangedTo(index);
        }
    }

    /** A tab whose fragment is not in the build shows the error view of a plain page. */
    private Fragment createTabFragment(int index) {
        try {
            // The class name comes from tabClasses; if instantiating it throws, a placeholder
            // fragment is used instead of failing the whole screen.
            return Fragment.instantiate(this, tabClasses[index]);
        } catch (Exception e) {
            Logger.e(TAG, "createTabFragment(),class=" + tabClasses[index], e);
            return new MissingTabFragment();
        }
    }

    public static class MissingTabFragment extends SuperFragment {
        @Override
        protected int getContentView() {
            return R.layout.fg_main_missing_tab;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The page shows its global error view as soon as its view exists.
            showGlobalError(new Exception("page unavailable"));
        }
    }

    /** Marks the tab at index as the selected one in the tab bar. */
    public void applyTabStyle(int index) {
        for (int i = 0; i < TAB_COUNT; i++) {
            View tab = find(TAB_VIEW_IDS[i]);
            // Guards against a tab view id that is missing from the current layout.
            if (tab != null) {
                tab.setSelected(i == index);
            }
        }
    }

    public int getCurrentTabIndex() {
        return currentTab;
    }

    /** The tab hosting a fragment of this class, or -1. */
    public int getTabIndex(Class<?> fragmentClass) {
        for (int i = 0; i < TAB_COUNT; i++) {
            // Compares full class names. For example, WelfareCenterFragment returns -1 whenever
            // tab 2 was configured as the social or circle page.
            if (fragmentClass.getName().equals(tabClasses[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each of the following aliases returns exactly what getTabIndex returns.
     */
    public int getTabIndexFor(Class<?> fragmentClass) {
        return getTabIndex(fragmentClass);
    }

    public int getTabIndexByClass(Class<?> fragmentClass) {
        return getTabIndex(fragmentClass);
    }

    public int getTabIndexOf(Class<?> fragmentClass) {
        return getTabIndex(fragmentClass);
    }

    public int indexOfFragment(Class<?> fragmentClass) {
        return getTabIndex(fragmentClass);
    }

    public int getTabPosition(Class<?> fragmentClass) {
        return getTabIndex(fragmentClass);
    }

    /** Scrolling lists see through the tab bar while they move. */
    public void setListScrolling(boolean scrolling) {
        if (tabBar != null) {
            // Partly transparent (alpha 0.6) while scrolling and opaque again afterwards; nothing
            // happens before onCreate has found the bar.
            tabBar.setAlpha(scrolling ? 0.6f : 1f);
        }
    }

    /**
     * Despite the name, the argument is passed straight on as the scrolling state, which only
     * changes the bar's alpha.
     */
    public void setBottomBarVisible(boolean scrolling) {
        setListScrolling(scrolling);
    }

    /** The shelf's edit mode has its own bottom bar: the tab bar is hidden meanwhile. */
    public void onEditModeChanged(boolean editMode) {
        if (tabBar != null) {
            // GONE rather than INVISIBLE, so the content can take over the space the bar used.
            tabBar.setVisibility(editMode ? View.GONE : View.VISIBLE);
        }
    }

    public int getBottomBarHeight() {
        return getTabWidgetHeight();
    }

    /** Times the visit of a tab's page, ended by onPagePause of the same tab. */
    public void onPageResume(String tab, Fragment fragment) {
        // A later resume of the same tab replaces the earlier fragment in the map.
        resumedPages.put(tab, fragment);
        // The page key is "tab" followed by the given string, so tab "2" is recorded as "tab2".
        PageStat.onResume(fragment, "tab" + tab);
    }

    public void onPagePause(String tab) {
        // A pause without a matching resume finds nothing and records nothing.
        Fragment fragment = resumedPages.remove(tab);
        if (fragment != null) {
            PageStat.onPause(fragment, PageStat.get_act_sr(fragment.getClass().getName(), null));
        }
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    /** Shows the user's cached icon file, whose path is also written to pathBuffer. */
    public void loadUserIcon(CircleImageView headView, StringBuffer pathBuffer) {
        User user = UserManager.getUser();
        // Without a user or an icon URL, pathBuffer is left untouched.
        if (user == null || StringUtil.isEmpty(user.getUserIconURL())) {
            return;
        }
        String url = ApiClient.getCdnUrl(user.getUserIconURL());
        // The file name comes from the MD5 of the CDN URL, so each distinct icon URL maps to its
        // own cache file.
        String path = FileUtil.getUserIconDir() + "user_" + Md5Util.toMd5(url) + ".jpgx";
        // The buffer is overwritten even when the file does not exist yet, so the caller still
        // learns where the icon should be stored.
        pathBuffer.setLength(0);
        pathBuffer.append(path);
        if (new File(path).exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // A file that does not decode leaves the current image in place.
            if (bitmap != null) {
                headView.setImageBitmap(bitmap);
            }
        }
    }

    public static int getTabWidgetHeight() {
        MainActivity main = current.get();
        // The measured bar height is used only after layout; before that, or with no instance, the
        // height falls back to 50dp, which is 150px at a density of 3.
        if (main != null && main.tabBar != null && main.tabBar.getHeight() > 0) {
            return main.tabBar.getHeight();
        }
        Context context = main != null ? main : com.pelverix.base.SupperApplication.getInstance();
        return DensityUtil.dip2px(context, 50);
    }

    public static int getStatusBarHeight(Activity activity) {
        return DensityUtil.getStatusBarHeightByContext(activity);
    }

    /** An empty view as tall as the tab bar, for the end of lists under it. */
    public static View createSpacerView(Activity activity) {
        View view = new View(activity);
        // Being as tall as the tab bar, the spacer lets the last list item scroll clear of the
        // bar.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTabWidgetHeight()));
        return view;
    }

    public static void registerTabListener(Activity activity, TabChangeListener listener) {
        // Calls from any other activity are ignored, and a listener already in the list is not
        // added twice.
        if (activity instanceof MainActivity && !((MainActivity) activity).tabListeners.contains(listener)) {
            ((MainActivity) activity).tabListeners.add(listener);
        }
    }

    public static void unregisterTabListener(Activity activity, TabChangeListener listener) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).tabListeners.remove(listener);
        }
    }

    /** Registers the object for the tab changes and the key events it listens to. */
    public static void registerListener(Activity activity, Object listener) {
        // An object that implements both interfaces is registered for both kinds of notification.
        if (listener instanceof TabChangeListener) {
            registerTabListener(activity, (TabChangeListener) listener);
        }
        if (activity instanceof MainActivity && listener instanceof KeyDownListener
                && !((MainActivity) activity).keyListeners.contains(listener)) {
            ((MainActivity) activity).keyListeners.add((KeyDownListener) listener);
        }
    }

    /**
     * Removes the object from whichever lists hold it; objects that were never registered change
     * nothing.
     */
    public static void unregisterListener(Activity activity, Object listener) {
        if (listener instanceof TabChangeListener) {
            unregisterTabListener(activity, (TabChangeListener) listener);
        }
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).keyListeners.remove(listener);
        }
    }

    public static int getMainTabFlag() {
        return mainTabFlag;
    }

    public static void resetMainTabFlag() {
        mainTabFlag = 0;
    }

    /** The library tab (with its free zone) is shown when the online config adds it. */
    public static boolean isFreeZoneEnabled() {
        AppConfig2 config = UserManager.getAppConfig2();
        // A missing config counts as enabled; otherwise the feature is on only when
        // getAddMainFlowTab is 1.
        return config == null || config.getAddMainFlowTab() == 1;
    }

    // ---------------------------------------------------------------- intents

    public static Intent getMainIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing main screen, finishing the screens above it
        // and delivering the intent to onNewIntent instead of creating a second instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent getTabIntent(Context context, int tabIndex) {
        // The tab extra is read by readTabIndex, in onCreate for a new instance or in onNewIntent
        // for an existing one.
        return getMainIntent(context).putExtra(EXTRA_TAB_INDEX, tabIndex);
    }

    public static Intent getMainIntentForTab(Context context, int tabIndex) {
        return getTabIntent(context, tabIndex);
    }

    public static Intent newIntent(Context context, int tabIndex) {
        return getTabIntent(context, tabIndex);
    }

    /** Brings the main screen to the front and tells the listeners of to that from asked for it. */
    public static void openTab(Context context, EventTarget from, EventTarget to, Object data) {
        // The event is sent before the main screen is started, so receivers can act on the data
        // while the screen comes forward.
        Event event = new Event(from, to);
        event.setWhat(DeviceInfo.EVENT_USER_INFO_CHANGED);
        event.setData(data);
        BaseApplication.getDefaultMessageSender().sendEvent(event);
        context.startActivity(getMainIntent(context));
    }

    public static boolean isMainResumed() {
        // True only when an instance exists and is between onResume and onPause.
        return current.get() != null && resumed;
    }

    public static boolean isAlive() {
        MainActivity main = current.get();
        return main != null && !main.isFinishing();
    }

    /** Logs a guest in when there is no user yet, so every request has a user id. */
    public static void createTempUserIfNeeded(Activity activity) {
        // Returns at once when a user exists or another guest login is already running;
        // compareAndSet lets only one caller through.
        if (UserManager.getCurrentUser() != null || !creatingTempUser.compareAndSet(false, true)) {
            return;
        }
        new LoginTask(activity, "", "", TAG) {
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Reset in onFinally, so the next call can try again after a success or a failure.
                creatingTempUser.set(false);
            }
        }.execute();
    }

    // ---------------------------------------------------------------- pending work

    /** Queues a book to open once the main screen is up (unless it was opened before). */
    public static void addWork2(ReadProgress progress, String from) {
        // Logged at error level with the caller's tag, which lets the source of each queued book
        // be traced.
        Logger.e(TAG, "addWork2(),from=" + from);
        if (progress != null) {
            pendingWorks.add(progress);
            // Flushes at once only if a main screen is resumed; otherwise the book waits for the
            // next onResume.
            requestPendingLandFlush();
        }
    }

    /** Queues a land, dispatched through LandTypeRouter when the main screen resumes. */
    public static void addPendingLand(LandInfo landInfo) {
        if (landInfo != null) {
            // Unlike addWork2, no flush is requested here, so the land waits for the next
            // onResume.
            pendingLands.add(landInfo);
        }
    }

    public static void requestPendingLandFlush() {
        final MainActivity main = current.get();
        // When nothing is resumed this does nothing, and onResume drains the queues later.
        if (main != null && resumed) {
            main.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    main.flushPending();
                }
            });
        }
    }

    private void flushPending() {
        ReadProgress progress;
        // Books are drained before lands. A book that ReadProgress reports as already opened is
        // dropped from the queue without being opened again.
        while ((progress = pendingWorks.poll()) != null) {
            if (!ReadProgress.isOpened(progress.getBookId())) {
                startActivity(BookReadingActivityNew.createIntentByBookIdAndChapter(this, progress.getBookId(), true,
                        progress.getChapterId(), progress.getChapterIndex()));
            }
        }
        LandInfo land;
        while ((land = pendingLands.poll()) != null) {
            // Each land is routed with this activity as its context.
            LandTypeRouter.dispatchLand(this, land);
        }
    }

    // ---------------------------------------------------------------- start-up tasks

    private void startStartupTasks() {
        loadUnreadMsgCount();
        new LoadBookShelfHuoDongTask(this) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                super.onSuccess(result);
                List<?> list = (List<?>) result;
                // Only the first activity in the returned list is dispatched, and an empty or null
                // list does nothing.
                if (list != null && !list.isEmpty()) {
                    LandTypeRouter.dispatchLand(MainActivity.this, ((com.pelverix.model.Activity2) list.get(0)).getLand());
                }
            }
        }.execute();
        // The ad config and the two config tasks run without callbacks here; the last two go
        // through the shared ConfigExecutor.
        new LoadAdvConfigTask(TAG).execute();
        ConfigExecutor.execute(new UpdateLastTimeTask());
        ConfigExecutor.execute(new SyncConfigTask());
        new LoadLastReadBookTask(this) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                super.onSuccess(result);
                if (result instanceof Book) {
                    // Marks the last read book for the shelf. Any result that is not a Book leaves
                    // the shelf as it was.
                    com.pelverix.fragment.BookShelfFragment.setLastReadBook(((Book) result).getBookID());
                }
            }
        }.execute();
        new SyncVIPInfoTask(this).execute();
        new UmengHobbyConfigLoadTask(this).execute();
    }

    private void loadUnreadMsgCount() {
        new GetBookCircleUnReadMsgCount(this) {
            @Override
            protected void onSuccess(CircleCountInfo info) throws Exception {
                super.onSuccess(info);
                if (info != null) {
                    // The stored count is what getUnreadMsgCount returns; a null info keeps the
                    // previous count and sends nothing.
                    unreadMsgCount = info.getCount();
                    // The count is sent as an Integer in the event data, so receivers can update a
                    // badge without calling getUnreadMsgCount.
                    Event event = new Event(findLocation(com.pelverix.fragment.WelfareCenterFragment.class), DeviceInfo.EVENT_CIRCLE_UNREAD_COUNT_CHANGED);
                    event.setData(Integer.valueOf(unreadMsgCount));
                    sendEvent(event);
                }
            }
        }.execute();
    }

    // ---------------------------------------------------------------- events

    /** A payment ended unpaid or cancelled. */
    public static void sendSimpleEvent(DeviceCallback sender, EventTarget from, EventTarget to) {
        Event event = new Event(from, to);
        event.setWhat(DeviceInfo.eventPayFailed);
        sender.sendEvent(event);
    }

    /** An order was paid. */
    public static void sendOrderEvent(DeviceCallback sender, EventTarget from, EventTarget to, String orderId) {
        Event event = new Event(from, to);
        event.setWhat(DeviceInfo.eventRechargeSuccess);
        java.util.HashMap<String, String> extra = new java.util.HashMap<String, String>();
        // Receivers read the order id from the "order_num" key of the extra map.
        extra.put("order_num", orderId);
        event.setExtra(extra);
        sender.sendEvent(event);
    }

    /** The user's account changed (a phone was bound): every page reloads the user. */
    public static void sendUserEvent(DeviceCallback sender, EventTarget from, String code, String userHash) {
        // Sent to every target, carrying the code and user hash under the "code" and "user_hash"
        // keys.
        Event event = new Event(from, EventTarget.any);
        event.setWhat(DeviceInfo.EVENT_PHONE_BOUND_USER_CHANGED);
        java.util.HashMap<String, String> extra = new java.util.HashMap<String, String>();
        extra.put("code", code);
        extra.put("user_hash", userHash);
        event.setExtra(extra);
        sender.sendEvent(event);
    }

    /** The user was logged in again: the user centre refreshes. */
    public static void sendAutoLoginEvent(DeviceCallback sender, EventTarget from) {
        Event event = new Event(from, EventTarget.any);
        event.setWhat(DeviceInfo.EVENT_AUTO_LOGIN);
        sender.sendEvent(event);
    }

    /** The user's data (VIP, coins, reading time) changed: the user and welfare pages reload. */
    public static void notifyUserInfoChanged() {
        // Sent through the application's default sender to every target, so pages that listen
        // reload even when no main screen exists.
        Event event = new Event(findLocation(MainActivity.class), EventTarget.any);
        event.setWhat(DeviceInfo.EVENT_USER_INFO_CHANGED);
        BaseApplication.getDefaultMessageSender().sendEvent(event);
    }

    /** Asks for the notification permission in the system settings when it is off. */
    public static void triggerPushPermission() {
        MainActivity main = current.get();
        // Falls back to the application context when there is no main screen, which is why
        // NEW_TASK may be needed below.
        Context context = main != null ? main : com.pelverix.base.SupperApplication.getInstance();
        // When notifications are already enabled, nothing is opened.
        if (android.support.v4.app.NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return;
        }
        Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------- downloads

    /** Downloads an APK with its notification and installs it when done. */
    public static void downloadApk(String url, String name) {
        Logger.e(TAG, "downloadApk(),name=" + name);
        Intent intent = new Intent();
        // The download is described only through intent extras that AppDownloadService reads.
        intent.putExtra("xiqu_url", url);
        intent.putExtra("formH5", true);
        AppDownloadService.getInstance().setIntent(intent).start();
    }

    public static void downloadFile(String url, File saveFile, DownloadListener2<String> listener) {
        // The save file must be non-null, since its absolute path is taken here; progress is
        // reported to the listener.
        DownloadService.createTask(BaseApplication.getDefaultMessageSender(), listener, url, saveFile.getAbsolutePath());
    }

    // ---------------------------------------------------------------- ads

    private void createAdHolders() {
        // Each holder is tied to this activity and destroyed in onDestroy. The wifi and mobile
        // holders share title 5 but are of different holder types.
        splashAd = new AdvProxyByChapterPageV2(this, BookReadingActivityNew.getAdTitle(1), PageKey.yu_du);
        videoAd = new AdvProxyByC2CVideo(this, BookReadingActivityNew.getAdTitle(2), PageKey.yu_du);
        chapterVideoAd = new AdvProxyByC2CVideo(this, BookReadingActivityNew.getAdTitle(3), PageKey.yu_du);
        chapterAd = new AdvProxyByC2CNoraml(this, BookReadingActivityNew.getAdTitle(4), PageKey.yu_du);
        wifiAd = new AdvProxyByC2CVideo(this, BookReadingActivityNew.getAdTitle(5), PageKey.yu_du);
        mobileAd = new AdvProxyByChapterCard(this, BookReadingActivityNew.getAdTitle(5), PageKey.yu_du);
        exitAd = new AdvProxyByBookLst(this, "列表信息流（书城）", PageKey.jin_xuan);
        // Only these four are loaded at start-up; the video holders wait for triggerVideoAd.
        for (ADRunnable ad : new ADRunnable[]{splashAd, chapterAd, mobileAd, exitAd}) {
            ad.load();
        }
    }

    private static MainActivity main() {
        return current.get();
    }

    public static ADRunnable getSplashAd() {
        // Reads current twice, and each getter returns null when there is no live instance.
        return main() != null ? main().splashAd : null;
    }

    public static ADRunnable getVideoAd() {
        return main() != null ? main().videoAd : null;
    }

    public static ADRunnable getVideoAdv() {
        return getVideoAd();
    }

    public static ADRunnable getExitAd() {
        return main() != null ? main().exitAd : null;
    }

    public static ADRunnable getChapterVideoAdv() {
        return main() != null ? main().chapterVideoAd : null;
    }

    public static ADRunnable getChapterAdv() {
        return main() != null ? main().chapterAd : null;
    }

    public static ADRunnable getWifiAd() {
        return main() != null ? main().wifiAd : null;
    }

    public static ADRunnable getMobileAd() {
        return main() != null ? main().mobileAd : null;
    }

    /** The video ad on Wi-Fi, the image ad on a mobile network. */
    public static ADRunnable getAdForNetwork() {
        // The network type is measured once and then cached; later network changes are seen only
        // after resetWifiState.
        if (wifiState == null) {
            resetWifiState();
        }
        // Boolean.TRUE.equals treats anything other than true as mobile.
        return Boolean.TRUE.equals(wifiState) ? getWifiAd() : getMobileAd();
    }

    public static void resetWifiState() {
        wifiState = NetworkUtil.isWifi(com.pelverix.base.SupperApplication.getInstance());
    }

    /** Loads the video ads ahead of the next chapter end. */
    public static void triggerVideoAd() {
        // Each getter returns null without an instance, hence the check.
        for (ADRunnable ad : new ADRunnable[]{getVideoAd(), getChapterVideoAdv(), getWifiAd()}) {
            if (ad != null) {
                ad.load();
            }
        }
    }

    /** After a login or a VIP purchase every ad holder asks again. */
    public static void triggerAdRefresh() {
        MainActivity main = main();
        if (main == null) {
            return;
        }
        // The holders are created in onCreate, so once an instance is reachable all seven are
        // present; all of them are reloaded.
        for (ADRunnable ad : new ADRunnable[]{main.splashAd, main.videoAd, main.exitAd, main.wifiAd, main.mobileAd, main.chapterVideoAd, main.chapterAd}) {
            ad.reload();
        }
    }

    /** Records an ad event of a position (view or click) with its land. */
    public static void reportAdEvent(StatAction action, String advPos, LandInfo land) {
        StatRecord stat = StatRecord.getNewInstance();
        stat.setPage(advPos);
        stat.setAction(action.name());
        // The target is the land as JSON, or the position name when there is no land.
        stat.setTarget(land != null ? GsonUtil.getGson().toJson(land) : advPos);
        AdStatHelper.addToDB(stat);
    }

    /** The position's own ad config arrived: it is shown, so its view is recorded. */
    public static void onLandAdEvent(AdPositionRequest request, String advPos, LandInfo land) {
        // A view is recorded only when the request is present.
        if (request != null) {
            reportAdEvent(StatAction.view, advPos, land);
        }
    }

    /** A position's config arrived while reading: the matching holder fetches again. */
    public static void handleAdvConf(AdPositionRequest request, String advPos, LandInfo land) {
        MainActivity main = main();
        if (request == null || main == null) {
            return;
        }
        // Only the four reading holders are reloaded here; the exit, wifi and mobile holders are
        // left as they are.
        for (ADRunnable ad : new ADRunnable[]{main.splashAd, main.videoAd, main.chapterVideoAd, main.chapterAd}) {
            ad.reload();
        }
    }

    public static void runSplashAdLoader(SplashAdLoader loader) {
        // Splash ad loading and opening run on the shared ConfigExecutor, off the caller's thread
        // of control.
        ConfigExecutor.execute(loader);
    }

    public static void runSplashAdOpenTask(SplashAdOpenTask task) {
        ConfigExecutor.execute(task);
    }
}
