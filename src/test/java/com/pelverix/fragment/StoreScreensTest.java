package com.pelverix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.findText;
import static testing.Ui.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.BookReCommendationActivity;
import com.pelverix.activity.ClassifyDetailsActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.db.DBHelper;
import com.pelverix.model.AppConfig2;
import com.pelverix.model.Book;
import com.pelverix.model.SeriesInfo;
import kit.GsonUtil;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.UserManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testing.BackendRule;

/** The book store's screens against the backend stand-in: VIP zone, featured, library, discover, book lists, book-end picks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class StoreScreensTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** A fresh database per test; screens opened without MainActivity skip its image loader init. */
    @Before
    public void setUp() {
        DBHelper.recoveryDatabase(ctx, false);
        ImageLoaderUtil.init3(ctx);
    }

    /** Waits until the screen shows the text and returns its view. */
    private static TextView waitFor(Activity screen, String text) throws Exception {
        View root = screen.getWindow().getDecorView();
        waitUntil(() -> findText(root, text) != null);
        return findText(root, text);
    }

    private MainActivity openTab(int index) {
        return Robolectric.buildActivity(MainActivity.class, MainActivity.getTabIntent(ctx, index)).setup().get();
    }

    @Test
    public void vipZoneListsTheVipBooks() throws Exception {
        VIPZoneActivity zone = Robolectric.buildActivity(VIPZoneActivity.class, VIPZoneActivity.newIntent(ctx)).setup().get();
        assertNotNull(waitFor(zone, "剑影江湖"));
        assertNotNull(findText(zone.getWindow().getDecorView(), "VIP专区"));
    }

    @Test
    public void featuredTabShowsTheChannelsBooks() throws Exception {
        MainActivity main = openTab(1);
        assertNotNull(waitFor(main, "星海远航"));
        assertNotNull(findText(main.getWindow().getDecorView(), "精选推荐"));
    }

    @Test
    public void libraryCategoryOpensItsBooks() throws Exception {
        MainActivity main = openTab(3);
        View cell = waitFor(main, "都市");
        while (!cell.isClickable()) cell = (View) cell.getParent();
        cell.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassifyDetailsActivity.class.getName(), next.getComponent().getClassName());
        ClassifyDetailsActivity details = Robolectric.buildActivity(ClassifyDetailsActivity.class, next).setup().get();
        assertNotNull(waitFor(details, "青石巷的雨"));
        assertNull(findText(details.getWindow().getDecorView(), "星海远航"));
    }

    /** The server's config turns the library tab into the discover tab. */
    @Test
    public void discoverTabShowsTheEntrancesAndBookLists() throws Exception {
        UserManager.saveAppConfig(GsonUtil.getGson().fromJson("{\"addMainFlowTab\":0}", AppConfig2.class));
        try {
            MainActivity main = openTab(3);
            assertNotNull(waitFor(main, "雨天读的书"));
            assertNotNull(findText(main.getWindow().getDecorView(), "科幻"));
        } finally {
            // the saved config is process-wide: later tests get the default one back
            UserManager.saveAppConfig(new AppConfig2());
        }
    }

    @Test
    public void bookListShowsItsBooks() throws Exception {
        BookListActivity list = Robolectric.buildActivity(BookListActivity.class,
                BookListActivity.specialIntent(ctx, new SeriesInfo("1", "雨天读的书"))).setup().get();
        assertNotNull(waitFor(list, "青石巷的雨"));
        assertNotNull(findText(list.getWindow().getDecorView(), "剑影江湖"));
        assertNull(findText(list.getWindow().getDecorView(), "星海远航"));
    }

    @Test
    public void bookEndRecommendsOtherBooks() throws Exception {
        Book read = new Book();
        read.setBookID("1002");
        read.setBookTitle("星海远航");
        read.setPrimaryCategory("102");
        BookReCommendationActivity end = Robolectric.buildActivity(BookReCommendationActivity.class,
                BookReCommendationActivity.createIntent(ctx, read)).setup().get();
        assertNotNull(waitFor(end, "剑影江湖"));
        assertNotNull(findText(end.getWindow().getDecorView(), "猜你喜欢"));
    }
}
