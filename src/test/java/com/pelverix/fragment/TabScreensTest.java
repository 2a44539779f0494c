package com.pelverix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.find;
import static testing.Ui.findText;
import static testing.Ui.tap;
import static testing.Ui.waitForStarted;
import static testing.Ui.waitUntil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.activity.FileBrowserActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.SignDetailActivity;
import com.pelverix.db.BookDao;
import com.pelverix.db.DBHelper;
import com.pelverix.model.Book;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.OperateAd;
import com.pelverix.model.User;
import com.pelverix.task.AdvStateTask;
import com.pelverix.task.LoginTask;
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
import org.robolectric.annotation.GraphicsMode;

import testing.BackendRule;

/** The main screen's tabs as the app opens them: the shelf lists the database's books and shows its top-bar operate ad, the user centre the signed-in user and its banner. */
@RunWith(RobolectricTestRunner.class)
public class TabScreensTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The database helper is process-wide: drop the one an earlier test opened, so this test's database is fresh. */
    @Before
    public void freshDatabase() {
        DBHelper.recoveryDatabase(ctx, false);
    }

    /** Whether a text view under the view shows the text. */
    private static boolean shows(View view, String text) {
        return findText(view, text) != null;
    }

    private static void saveOnShelf(String id, String title) throws Exception {
        Book book = new Book();
        book.setBookID(id);
        book.setBookTitle(title);
        book.setPrimaryCategory("1");
        book.setDownloadTime(System.currentTimeMillis());
        assertTrue(new BookDao().saveBook(book));
    }

    /** A tall screen: the shelf lays out only the rows in view, and built-in books and ad rows come first. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void shelfListsTheBooksInTheDatabase() throws Exception {
        saveOnShelf("s1", "青石巷的雨");
        saveOnShelf("s2", "星海远航");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.getTabIntent(ctx, 0)).setup().get();
        final View shelf = ((BookShelfFragment) main.getSupportFragmentManager().findFragmentByTag("main_tab_0")).recyclerView;
        waitUntil(() -> shows(shelf, "青石巷的雨") && shows(shelf, "星海远航"));
        assertTrue(shows(shelf, "青石巷的雨"));
        assertTrue(shows(shelf, "星海远航"));
    }

    /** The shelf's menu (sort icon) enters edit mode: a book is selected, the tab bar gives way to the delete/move bar until 完成. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void shelfEditModeHidesTheTabBarUntilDone() throws Exception {
        saveOnShelf("s1", "青石巷的雨");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.getTabIntent(ctx, 0)).setup().get();
        final View shelf = ((BookShelfFragment) main.getSupportFragmentManager().findFragmentByTag("main_tab_0")).recyclerView;
        waitUntil(() -> shows(shelf, "青石巷的雨"));
        View tabBar = main.findViewById(R.id.main_tab_bar);
        openShelfMenu(main, "编辑书架");
        View editBar = main.findViewById(R.id.fg_book_shelf_bottom_layout_edit);
        waitUntil(() -> editBar.isShown() && main.findViewById(R.id.fg_book_shelf_finished).isShown());
        assertFalse(tabBar.isShown());
        tap(findText(shelf, "青石巷的雨"));
        assertEquals(GlobalConfig.GLOBAL_COLOR, ((TextView) main.findViewById(R.id.fg_book_shelf_delete)).getCurrentTextColor());
        tap(main.findViewById(R.id.fg_book_shelf_finished));
        waitUntil(() -> tabBar.isShown());
        assertFalse(editBar.isShown());
    }

    /** The shelf's menu leads to its add popup, whose first entry opens the file browser. */
    @Test
    public void shelfMenuImportsALocalBook() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.getTabIntent(ctx, 0)).setup().get();
        openShelfMenu(main, "导入书籍");
        View add = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(findText(add, "导入本地书籍").isShown());
        tap(findText(add, "导入本地书籍"));
        assertNotNull(waitForStarted(main, FileBrowserActivity.class));
    }

    /** With ads on, the shelf's top bar shows the server's operate ad (BookSelfLeftAd) by its image, and a tap opens its land, the sign page. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shelfTopBarOperateAdOpensItsLand() throws Exception {
        new LoginTask(ctx, "", "", "TabScreensTest").call();
        new AdvStateTask("TabScreensTest").execute();
        waitUntil(UserManager::isAdvOpen);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.getTabIntent(ctx, 0)).setup().get();
        ImageView operate = main.findViewById(R.id.fg_book_shelf_message_center_layout);
        Drawable.ConstantState placeholder = ctx.getDrawable(R.drawable.ic_user_center_msg).getConstantState();
        assertTrue("the operate ad's image shows", waitUntil(() -> operate.getTag() instanceof OperateAd
                && operate.getDrawable() != null && operate.getDrawable().getConstantState() != placeholder));
        tap(operate);
        assertNotNull(waitForStarted(main, SignDetailActivity.class));
    }

    /** Taps the shelf's sort icon and the entry of the menu it shows. */
    private static void openShelfMenu(MainActivity main, String entry) {
        View sort = main.findViewById(R.id.fg_book_shelf_sort_list);
        assertTrue(sort.isShown() && sort.getWidth() > 0);
        tap(sort);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(findText(menu, entry).isShown());
        tap(findText(menu, entry));
    }

    @Test
    public void userCentreShowsTheSignedInUser() throws Exception {
        User user = new LoginTask(ctx, "", "", "TabScreensTest").call();
        String expected = user.isTempUser() ? "临时用户" + user.getUserID() : user.getTempNickNameBy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.getTabIntent(ctx, 4)).setup().get();
        final UserCenterFragment centre = (UserCenterFragment) main.getSupportFragmentManager().findFragmentByTag("main_tab_4");
        waitUntil(() -> centre.userNameView != null && expected.contentEquals(centre.userNameView.getText()));
        assertEquals(expected, centre.userNameView.getText().toString());
    }

    /** The user centre's banner shows the server's picture (a URL of its own, with no cache name in it), not the placeholder. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userCentreBannerShowsTheServersPicture() throws Exception {
        ImageLoaderUtil.init3(ctx); // as the start-up's InitImageLoaderTask does
        new LoginTask(ctx, "", "", "TabScreensTest").call();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.getTabIntent(ctx, 4)).setup().get();
        View banner = main.findViewById(R.id.header_layout_user_banner);
        Drawable.ConstantState placeholder = ctx.getDrawable(R.drawable.ic_advert_default).getConstantState();
        assertTrue("the banner's picture shows", waitUntil(() -> {
            ImageView page = find(banner, ImageView.class, null);
            return page != null && page.getDrawable() != null && page.getDrawable().getConstantState() != placeholder;
        }));
    }
}
