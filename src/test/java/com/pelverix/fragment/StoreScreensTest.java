package com.pelverix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;
import static testing.Ui.findText;
import static testing.Ui.tap;
import static testing.Ui.tapText;
import static testing.Ui.waitForStarted;
import static testing.Ui.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import com.pelverix.R;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.BookReCommendationActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.ClassifyDetailsActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.NewBookListActivity;
import com.pelverix.activity.OpenVipActivity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.activity.VIPZoneSearchActivity;
import com.pelverix.activity.VipClassifyDetailActivity;
import com.pelverix.db.DBHelper;
import com.pelverix.model.AppConfig2;
import com.pelverix.model.Book;
import com.pelverix.model.ChannelItem3;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Catalog;
import testing.BackendRule;
import testing.Ui;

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

    private static <A extends Activity> A open(Class<A> screen, Intent intent) {
        assertNotNull(screen.getSimpleName() + " not started", intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** How many shown texts under view read text. */
    private static int shownCount(View view, String text) {
        int n = view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += shownCount(((ViewGroup) view).getChildAt(i), text);
        }
        return n;
    }

    /** The VIP zone as the featured tab's VIP icon opens it. */
    private VIPZoneActivity openVipZone() throws Exception {
        MainActivity main = openTab(1);
        waitFor(main, "VIP专区");
        tapText(main.getWindow().getDecorView(), "VIP专区");
        VIPZoneActivity zone = open(VIPZoneActivity.class, waitForStarted(main, VIPZoneActivity.class));
        waitFor(zone, "剑影江湖");
        return zone;
    }

    @Test
    public void vipZoneOpensThePurchaseAndTheVipLibraryListsItsFirstPageToTheEnd() throws Exception {
        VIPZoneActivity zone = openVipZone();
        tapText(zone.getWindow().getDecorView(), "开通VIP");
        assertNotNull(waitForStarted(zone, OpenVipActivity.class));

        tapText(zone.getWindow().getDecorView(), "VIP书库");
        VipClassifyDetailActivity library = open(VipClassifyDetailActivity.class, waitForStarted(zone, VipClassifyDetailActivity.class));
        waitFor(library, "男生原创");
        waitUntil(Ui::tasksDone); // the first list has loaded
        tapText(library.findViewById(R.id.act_classify_tag_container), "男生原创");
        assertNotNull(waitFor(library, "剑影江湖"));
        // load-more asked no page before the first, and stops at the end
        waitUntil(() -> "没有更多了～".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("没有更多了～", ShadowToast.getTextOfLatestToast());
        tap(library.findViewById(R.id.act_classify_bar_right));
        assertNotNull(waitForStarted(library, VIPZoneSearchActivity.class));
    }

    /** The VIP library's audience, category, writing status and order each change the books it lists. */
    @Test
    public void vipLibraryFiltersItsBooks() throws Exception {
        VIPZoneActivity zone = openVipZone();
        tapText(zone.getWindow().getDecorView(), "VIP书库");
        VipClassifyDetailActivity library = open(VipClassifyDetailActivity.class, waitForStarted(zone, VipClassifyDetailActivity.class));
        View books = library.findViewById(R.id.act_classify_recycler_view);
        ViewGroup tags = library.findViewById(R.id.act_classify_tag_container);
        waitFor(library, "男生原创");
        waitUntil(Ui::tasksDone); // the first list has loaded
        tapText(tags, "男生原创");
        assertTrue(waitUntil(() -> findText(books, "剑影江湖") != null && findText(books, "深空回声") != null));
        assertTrue(top(findText(books, "剑影江湖")) < top(findText(books, "深空回声"))); // 按热门: the catalogue's order
        tapText(tags, "按最新");
        assertTrue(waitUntil(() -> top(findText(books, "深空回声")) < top(findText(books, "剑影江湖"))));
        tapText(tags, "科幻");
        assertTrue(waitUntil(() -> findText(books, "剑影江湖") == null));
        assertNotNull(findText(books, "深空回声"));
        tapText(tags.getChildAt(1), "全部");
        assertTrue(waitUntil(() -> findText(books, "剑影江湖") != null));
        tapText(tags, "连载");
        assertTrue(waitUntil(() -> findText(books, "剑影江湖") == null));
        assertNotNull(findText(books, "深空回声"));
        tapText(tags, "女生原创");
        assertTrue(waitUntil(() -> findText(books, "花开半夏") != null && findText(books, "深空回声") == null));
    }

    /** A tag card's 更多 opens the tag's list (createBookTagIntent). */
    @Test
    public void vipCardMoreListsTheTagsBooks() throws Exception {
        VIPZoneActivity zone = openVipZone();
        View card = (View) waitFor(zone, "免费好书").getParent();
        tapText(card, "更多");
        NewBookListActivity list = open(NewBookListActivity.class, waitForStarted(zone, NewBookListActivity.class));
        assertNotNull(waitFor(list, "小猫侦探"));
        assertFalse(list.findViewById(R.id.fg_book_list_find_tag_layout).isShown()); // 重置 is the find-tag tool's alone
        assertNull(findText(list.getWindow().getDecorView(), "剑影江湖"));
    }

    @Test
    public void vipSearchFindsTheVipBooksOfTheKeyword() throws Exception {
        VIPZoneActivity zone = openVipZone();
        tap(zone.getActionBarMenu().getChildItemView(0));
        VIPZoneSearchActivity search = open(VIPZoneSearchActivity.class, waitForStarted(zone, VIPZoneSearchActivity.class));
        EditText box = search.findViewById(R.id.layout_actionbar_search_txt_new);
        box.setText("江湖");
        tap(search.findViewById(R.id.layout_actionbar_search_iv));
        assertNotNull(waitFor(search, "剑影江湖"));
        box.setText("星海");
        tap(search.findViewById(R.id.layout_actionbar_search_iv));
        assertNotNull(waitFor(search, "该关键词没有相关书籍哦"));
    }

    /**
     * Featured, for a reader who chose 男: one section each, the icon row with the server's icons,
     * the book bags whose 换一换 turns to the next ones, and the search entry; who chose 男, 女 or
     * 出版 finds that channel's section alone, whose header's 更多 opens the section's list.
     */
    @Test
    @Config(qualifiers = "h3000dp") // the bags and the second icon row push 猜你喜欢 below 2000dp
    public void featuredTabShowsTheChannelsBooks() throws Exception {
        int chosen = UserManager.getHobbyId(); // the settings outlive the test in this process
        UserManager.setHobbyId(1);
        try {
            MainActivity main = openTab(1);
            View root = main.getWindow().getDecorView();
            assertNotNull(waitFor(main, "星海远航"));
            assertEquals(1, shownCount(root, "精选推荐"));
            assertEquals(1, shownCount(root, "猜你喜欢"));
            for (String icon : new String[] {"都市", "科幻", "漫画", "武侠", "VIP专区"}) assertNotNull(icon, findText(root, icon));
            assertTrue(showsPart(root, "都市书包") && !showsPart(root, "武侠书包"));
            tapText(root, "换一换");
            assertTrue(waitUntil(() -> showsPart(root, "武侠书包") && !showsPart(root, "漫画书包")));
            tap(main.findViewById(R.id.fg_book_city_search));
            assertNotNull(waitForStarted(main, BookSearchActivity.class));

            String[][] channels = {{"1", "男生热门"}, {"2", "女生最爱"}, {"22", "出版精品"}};
            for (String[] c : channels) {
                UserManager.setHobbyId(Integer.parseInt(c[0]));
                MainActivity tab = openTab(1);
                View page = tab.getWindow().getDecorView();
                assertTrue(c[1], waitUntil(() -> findText(page, c[1]) != null));
                for (String[] other : channels) if (other != c) assertNull(other[1], findText(page, other[1]));
                tapText((View) findText(page, c[1]).getParent(), "更多");
                BookListActivity list = open(BookListActivity.class, waitForStarted(tab, BookListActivity.class));
                assertNotNull(c[1], waitFor(list, "青石巷的雨")); // the free zone lists the section's free books
                assertTrue(findText(list.getWindow().getDecorView(), c[1]).isShown());
            }
        } finally {
            UserManager.setHobbyId(chosen);
        }
    }


    /** Whether a shown text under view holds the part. */
    private static boolean showsPart(View view, String part) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(part)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsPart(((ViewGroup) view).getChildAt(i), part)) return true;
        }
        return false;
    }

    /** The featured icons open the book lists, each titled as the server names it; 最新上架 lists the newest first. */
    @Test
    public void featuredIconsOpenTheBookLists() throws Exception {
        MainActivity main = openTab(1);
        View root = main.getWindow().getDecorView();
        String[][] lists = {{"最新上架", "最新上架", "深空回声"}, {"热搜江湖", "江湖", "剑影江湖"}, {"热门推荐", "热门推荐", "青石巷的雨"},
                {"冒险", "冒险", "星海远航"}, {"陆远作品", "陆远", "深空回声"}};
        waitFor(main, "陆远作品");
        for (String[] l : lists) {
            tapText(root, l[0]);
            BookListActivity list = open(BookListActivity.class, waitForStarted(main, BookListActivity.class));
            assertNotNull(l[0], waitFor(list, l[2]));
            assertTrue(l[0], findText(list.getWindow().getDecorView(), l[1]).isShown());
            if (l[0].equals("最新上架")) assertTrue(top(findText(list.getWindow().getDecorView(), "深空回声")) < top(findText(list.getWindow().getDecorView(), "小猫侦探")));
        }
    }

    /** A library category lists its books by the tag chosen; a row's 阅读 opens the reader. */
    @Test
    public void libraryCategoryOpensItsBooks() throws Exception {
        MainActivity main = openTab(3);
        waitFor(main, "都市");
        tap(main.findViewById(R.id.main_tab_bar_layout_right));
        assertNotNull(waitForStarted(main, BookSearchActivity.class));
        tapText(main.getWindow().getDecorView(), "都市");
        ClassifyDetailsActivity details = open(ClassifyDetailsActivity.class, waitForStarted(main, ClassifyDetailsActivity.class));
        View root = details.getWindow().getDecorView();
        assertNotNull(waitFor(details, "青石巷的雨"));
        assertNull(findText(root, "星海远航"));
        tap(details.findViewById(R.id.act_classify_bar_right));
        assertNotNull(waitForStarted(details, BookSearchActivity.class));

        tapText(root, "VIP专区");
        waitUntil(() -> findText(root, "青石巷的雨") == null);
        assertNull(findText(root, "青石巷的雨"));
        tapText(root, "免费好书");
        assertNotNull(waitFor(details, "青石巷的雨"));
        tapText(root, "阅读");
        assertNotNull(waitForStarted(details, BookReadingActivityNew.class));
    }

    /** A writing status tapped while the category's first page loads lists that status's books. */
    @Test
    public void libraryCategoryTagTappedWhileLoadingFilters() throws Exception {
        ChannelItem3 city = new ChannelItem3();
        city.setId("101");
        city.setName("都市");
        ClassifyDetailsActivity details = open(ClassifyDetailsActivity.class, ClassifyDetailsActivity.createIntent(ctx, city));
        View books = details.findViewById(R.id.act_classify_recycler_view);
        findText(details.findViewById(R.id.act_classify_tag_container), "连载").performClick(); // at once: the first page still loads
        assertTrue(waitUntil(() -> findText(books, "花开半夏") != null && findText(books, "青石巷的雨") == null));
    }

    /** A reader who chose 男 finds the library's 男频 channel first, and still first when the screen comes back. */
    @Test
    public void libraryChannelsFollowTheChosenPreference() throws Exception {
        int chosen = UserManager.getHobbyId(); // the settings outlive the test in this process
        UserManager.setHobbyId(1);
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, MainActivity.getTabIntent(ctx, 3)).setup();
            View root = controller.get().getWindow().getDecorView();
            waitUntil(() -> findText(root, "男频") != null && findText(root, "女频") != null);
            assertTrue(top(findText(root, "男频")) < top(findText(root, "女频")));
            controller.pause().resume();
            waitUntil(() -> findText(root, "男频") != null);
            assertTrue(top(findText(root, "男频")) < top(findText(root, "女频")));
        } finally {
            UserManager.setHobbyId(chosen);
        }
    }

    /** A library of one channel still lists that channel's categories. */
    @Test
    public void libraryOfOneChannelListsItsCategories() throws Exception {
        Catalog.list(backend.backend(), "channels").removeIf(channel -> !"2".equals(channel.get("id")));
        assertNotNull(waitFor(openTab(3), "都市"));
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[1];
    }

    /** The server's config turns the library tab into the discover tab. */
    @Test
    public void discoverTabShowsTheEntrancesAndBookLists() throws Exception {
        UserManager.saveAppConfig(GsonUtil.getGson().fromJson("{\"addMainFlowTab\":0}", AppConfig2.class));
        try {
            MainActivity main = openTab(3);
            assertNotNull(waitFor(main, "雨天读的书"));
            tap(main.findViewById(R.id.main_tab_bar_layout_right));
            assertNotNull(waitForStarted(main, BookSearchActivity.class));
            // a category is titled by its name, a list card opens its book list
            tapText(main.getWindow().getDecorView(), "科幻");
            ClassifyDetailsActivity category = open(ClassifyDetailsActivity.class, waitForStarted(main, ClassifyDetailsActivity.class));
            assertEquals("科幻", ((TextView) category.findViewById(R.id.act_classify_bar_title)).getText().toString());
            tapText(main.getWindow().getDecorView(), "陆远作品");
            assertNotNull(waitFor(open(BookListActivity.class, waitForStarted(main, BookListActivity.class)), "深空回声"));
        } finally {
            // the saved config is process-wide: later tests get the default one back
            UserManager.saveAppConfig(new AppConfig2());
        }
    }

    /** More entrances than the discover header holds: the first ones show, and so do the book lists. */
    @Test
    public void discoverTabWithFiveEntrancesShowsTheBookLists() throws Exception {
        Catalog.list(backend.backend(), "categories").add(Map.of("id", "105", "name", "历史", "bigTagType", 1));
        UserManager.saveAppConfig(GsonUtil.getGson().fromJson("{\"addMainFlowTab\":0}", AppConfig2.class));
        try {
            assertNotNull(waitFor(openTab(3), "雨天读的书"));
        } finally {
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
        View root = end.getWindow().getDecorView();
        assertNotNull(waitFor(end, "剑影江湖"));
        assertNotNull(findText(root, "猜你喜欢"));
        for (int id : new int[] {R.id.act_bk_rd_share_layout, R.id.act_bk_rd_discuss_iv, R.id.act_bk_rd_back_layout}) {
            assertTrue(end.findViewById(id).isShown());
        }
        // a section's title opens the section's list (createBookTagIntent)
        tapText(root, "免费好书");
        NewBookListActivity list = open(NewBookListActivity.class, waitForStarted(end, NewBookListActivity.class));
        assertNotNull(waitFor(list, "小猫侦探"));
        tapText(root, "返回书架");
        assertNotNull(waitForStarted(end, MainActivity.class));
    }
}
