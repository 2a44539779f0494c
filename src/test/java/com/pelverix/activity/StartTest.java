package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.findText;
import static testing.Ui.tap;
import static testing.Ui.waitForStarted;
import static testing.Ui.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.fragment.BookCityFragmentNew;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.fragment.UserCenterFragment;
import com.pelverix.model.Book;
import com.pelverix.model.LandInfo;
import com.pelverix.task.AdvStateTask;
import com.pelverix.task.BannerTask;
import com.pelverix.task.LoginTask;
import com.pelverix.task.conf.LoadAdvConfigTask;
import com.pelverix.task.init.LoadPromotionBookTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.BackendRule;

/** The start: consent, the first preference, the main screen's tabs, the lands queued for it, opening a file. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void newInstall() {
        // The app keeps its settings store open across tests: each one starts as a new install.
        UserManager.setProtocolAgreed(false);
        UserManager.setHobbySelected(false, "test");
    }

    private static GuideActivity answerConsent(int button) throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("consent dialog", dialog);
        tap(dialog.getWindow().getDecorView().findViewById(button));
        waitUntil(guide::isFinishing);
        return guide;
    }

    private static Intent nextStarted(Activity activity, Class<?> type) throws Exception {
        Intent next = waitForStarted(activity, type);
        assertNotNull(type.getSimpleName() + " opened", next);
        return next;
    }

    @Test
    public void consentAndFirstPreferenceLeadToMain() throws Exception {
        GuideActivity guide = answerConsent(R.id.dialog_ok);
        // A first-time user picks a reading preference before the main screen.
        Intent next = nextStarted(guide, PreferenceChoiceActivity.class);
        PreferenceChoiceActivity choice = Robolectric.buildActivity(PreferenceChoiceActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup choices = choice.findViewById(R.id.act_pf_choice_list_view);
        tap(choices.getChildAt(1));
        // the chosen preference shows the server's preview books
        assertTrue(waitUntil(() -> findText(choices, "青石巷的雨") != null && findText(choices, "青石巷的雨").isShown()));
        tap(choice.findViewById(R.id.act_pf_choice_btn_bobby_select_ok_tv));
        waitUntil(choice::isFinishing);
        assertTrue("the preference counts as chosen", UserManager.isHobbyChosen());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(choice, MainActivity.class)).setup().get();
        assertEquals(1, main.getCurrentTabIndex());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main_tab_1") instanceof BookCityFragmentNew);
    }

    @Test
    public void decliningConsentFinishes() throws Exception {
        GuideActivity guide = answerConsent(R.id.dialog_cancel);
        assertTrue(guide.isFinishing());
        assertEquals(null, shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void tabsSwitchByIndexAndByIntent() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(0, main.getCurrentTabIndex());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main_tab_0") instanceof BookShelfFragment);
        final int[] told = {-1};
        MainActivity.registerTabListener(main, index -> told[0] = index);
        main.switchTab(4);
        assertEquals(4, told[0]);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main_tab_4") instanceof UserCenterFragment);
        controller.newIntent(MainActivity.getTabIntent(RuntimeEnvironment.getApplication(), 1));
        assertEquals(1, main.getCurrentTabIndex());
        assertEquals(1, told[0]);
    }

    @Test
    public void pendingLandIsDispatchedWhenMainStarts() throws Exception {
        LandInfo land = new LandInfo();
        land.setLandType(4);
        // queued once this main is the app's main screen: a flush asked meanwhile (start-up work) reaches it, no earlier test's
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity.addPendingLand(land);
        MainActivity main = controller.start().postCreate(null).resume().visible().get();
        nextStarted(main, SignDetailActivity.class);
    }

    /** The first main screen sets the SDKs up; a promotion check asked after it (the login screen's, which then resumes a cut-off sign-in) still tells its caller that it ended. */
    @Test
    public void promotionCheckAfterMainStillTellsItsEnd() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        final boolean[] ended = {false};
        LoadPromotionBookTask.checkPromotion("test", (status, book) -> ended[0] = true);
        assertTrue(waitUntil(() -> ended[0]));
    }

    /** A land to a library channel that the app doesn't list opens the library on the reader's own channel. */
    @Test
    public void landToAnUnlistedChannelOpensTheReadersOwn() throws Exception {
        LandInfo land = new LandInfo();
        land.setLandType(10);
        land.setParam1("4");
        land.setParamCount(1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity.addPendingLand(land);
        MainActivity main = controller.start().postCreate(null).resume().visible().get();
        assertEquals(UserManager.getDefaultCategoryId(), nextStarted(main, BookCityActivity.class).getIntExtra("hobby_id", -1));
    }

    /** A server's land carries its parameter count: the featured tab's banner opens the book it names. */
    @Test
    public void bannerTapOpensItsLand() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.getTabIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        waitUntil(() -> {
            View pager = main.findViewById(R.id.layout_hot_header_view_pager);
            return pager != null && pager.isShown() && ((ViewPager) pager).getAdapter() != null && pager.getHeight() > 0;
        });
        View banner = main.findViewById(R.id.layout_hot_header_view_pager);
        long now = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("1002", nextStarted(main, BookDetailsActivity.class).getStringExtra("book_id"));
    }

    /** What the earlier starts left: a guest, the server's ad switch and its open ad positions. */
    private static void earlierStartsOpenedTheAds() throws Exception {
        UserManager.setProtocolAgreed(true);
        UserManager.setHobbySelected(true, "test");
        new LoginTask(RuntimeEnvironment.getApplication(), "", "", "test").call();
        new AdvStateTask("test").execute();
        waitUntil(UserManager::isAdvOpen);
        new LoadAdvConfigTask("test").execute();
        waitUntil(() -> UserManager.getAdConfig().getKaiPin() != null && UserManager.getAdConfig().getKaiPin().getAdvPosList() != null);
        assertEquals("splash", UserManager.getAdConfig().getKaiPin().getAdvPosList().get(0).getAdId());
    }

    /** The first start's init stage caches the server's splash, which it weighs over the splash ad: the next start shows the cover with its skip label, and a tap follows its land. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nextStartShowsTheServersSplash() throws Exception {
        SupperApplication.getInstance().initApp2(RuntimeEnvironment.getApplication());
        earlierStartsOpenedTheAds();
        waitUntil(() -> BannerTask.pickBanner() != null && new File(PathUtil.getImageFile(BannerTask.pickBanner().getImages().get(0))).length() > 0);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ImageView splash = guide.findViewById(R.id.act_guide_splash_iv);
        waitUntil(() -> splash.getDrawable() != null || guide.isFinishing());
        assertTrue("the cover and its skip label show, with no layer over them", !guide.isFinishing() && splash.getDrawable() != null
                && guide.findViewById(R.id.act_guide_time_flag_tv).isShown() && !guide.findViewById(R.id.act_guide_first_loading_view).isShown());
        tap(splash);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(guide, MainActivity.class)).setup().get();
        assertEquals("1002", nextStarted(main, BookDetailsActivity.class).getStringExtra("book_id"));
    }

    /** The server opens the splash ad position: a start with no cover cached builds the splash ad, its SDK fills none, and the app goes on to the main screen. */
    @Test
    public void openSplashAdWithNoFillGoesOnToMain() throws Exception {
        earlierStartsOpenedTheAds();
        new File(PathUtil.getCacheFile()).delete(); // no cover cached yet
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        nextStarted(guide, MainActivity.class);
    }

    /** A PDF from another app is imported, and opening it gets the app's own answer: no reader takes a PDF. */
    @Test
    public void openedPdfGetsTheAppsAnswer() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "manual.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("%PDF-1.4\n%%EOF\n".getBytes("UTF-8"));
        }
        OpenInActivity openIn = Robolectric.buildActivity(OpenInActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        waitUntil(openIn::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(openIn, MainActivity.class)).setup().get();
        waitUntil(() -> "暂不支持PDF书籍~".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("暂不支持PDF书籍~", ShadowToast.getTextOfLatestToast());
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(BookReadingActivityNew.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void openedTextFileLandsOnTheShelf() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "story.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("第一章 开始\n很久以前，有一本书。\n".getBytes("UTF-8"));
        }
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        OpenInActivity openIn = Robolectric.buildActivity(OpenInActivity.class, open).setup().get();
        waitUntil(openIn::isFinishing);
        List<String> shelf = new ArrayList<String>();
        for (Book book : new BookDao().getBookListByImported()) {
            shelf.add(book.getBookTitle());
        }
        assertTrue(shelf.toString(), shelf.contains("story"));
        Intent main = nextStarted(openIn, MainActivity.class);
        assertEquals(0, main.getIntExtra(MainActivity.EXTRA_TAB_INDEX, -1));
        assertTrue(openIn.isFinishing());
    }
}
