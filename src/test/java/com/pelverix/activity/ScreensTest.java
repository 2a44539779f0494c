package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testing.Ui.findText;
import static testing.Ui.rows;
import static testing.Ui.tap;
import static testing.Ui.tapText;
import static testing.Ui.waitForStarted;
import static testing.Ui.waitUntil;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookComment;
import com.pelverix.model.BookInfo;
import com.pelverix.model.DividerItem;
import com.pelverix.model.User;
import com.pelverix.task.LoadSearchHistoryTask;
import com.pelverix.task.LoginTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.UserManager;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testing.BackendRule;
import testing.Ui;

/** The screens as the app opens them, against the backend stand-in: search, book detail, a wrong login code, comments. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Screens opened directly skip the main screen's second init stage: its image loader init runs here. */
    @Before
    public void initImageLoader() {
        ImageLoaderUtil.init3(ctx);
    }

    private static boolean hasBook(ListView list, String title) {
        for (Object row : rows(list)) {
            if (row instanceof Book && title.equals(((Book) row).getBookTitle())) return true;
        }
        return false;
    }

    /**
     * From the featured tab's search entry: a tapped hot word is searched, a keyword with no hit
     * shows the no-result picture and message above recommended books, typing suggests, the next
     * keyword lists its books (its dividers thin lines) and a result opens its detail.
     */
    @Test
    public void searchShowsTheServersBooksAndAnEmptyKeywordHint() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.getTabIntent(ctx, 1)).setup().get();
        tap(main.findViewById(R.id.fg_book_city_search));
        BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class, waitForStarted(main, BookSearchActivity.class)).setup().get();
        EditText edit = search.findViewById(R.id.layout_actionbar_search_txt_new);
        final ListView suggestions = search.findViewById(R.id.act_book_search_lenovo_list);
        final ListView results = search.findViewById(R.id.act_book_search_result_list);

        edit.setText("x");
        waitUntil(Ui::tasksDone); // the suggestions for x are back (one is asked for at a time)
        tap(search.findViewById(R.id.layout_actionbar_delete_search_img_new));
        tap(search.findViewById(R.id.layout_actionbar_search_iv));
        assertEquals("搜索书架、书城、书友的私人书库", ShadowToast.getTextOfLatestToast());

        // a hot word is searched when tapped
        View root = search.getWindow().getDecorView();
        waitUntil(() -> findText(root, "江湖") != null && findText(root, "江湖").isShown());
        tapText(root, "江湖");
        assertTrue(waitUntil(() -> results.isShown() && hasBook(results, "剑影江湖")));
        assertFalse(hasBook(results, "星海远航"));

        // no hit: the no-result picture and message show above the recommended books
        edit.setText("不存在的书名");
        waitUntil(Ui::tasksDone);
        tap(search.findViewById(R.id.layout_actionbar_search_iv));
        TextView noHit = search.findViewById(R.id.act_book_search_result_msg);
        assertTrue(waitUntil(() -> noHit.isShown() && hasBook(results, "星海远航")));
        assertTrue(noHit.getText().length() > 0 && noHit.getHeight() > 0);
        ImageView noHitImage = search.findViewById(R.id.act_book_search_result_img);
        assertTrue(noHitImage.isShown() && noHitImage.getDrawable() != null && noHitImage.getHeight() > 0);

        // the search after it lists its book as a row that shows and opens
        edit.setText("星海");
        waitUntil(() -> suggestions.isShown() && findText(suggestions, "星海远航") != null);
        assertTrue(findText(suggestions, "星海远航").isShown());
        tap(search.findViewById(R.id.layout_actionbar_search_iv));
        assertTrue(waitUntil(() -> results.isShown() && !noHit.isShown() && findText(results, "星海远航") != null));
        assertFalse(hasBook(results, "剑影江湖"));
        // the divider below it is a thin line, no blank row of a book's height
        List<Object> data = rows(results);
        int lines = 0;
        for (int i = 0; i < results.getChildCount(); i++) {
            View row = results.getChildAt(i);
            if (!(data.get(results.getPositionForView(row)) instanceof DividerItem)) continue;
            lines++;
            assertTrue(row.getHeight() < findText(results, "星海远航").getHeight());
        }
        assertTrue(lines > 0);
        tapText(results, "星海远航");
        assertNotNull(waitForStarted(search, BookDetailsActivity.class));
    }

    /** Typed on while the suggestions for its first letter are asked, the word gets its own. */
    @Test
    public void searchSuggestsForTheWordTypedOn() throws Exception {
        BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class, BookSearchActivity.createIntentSimple(ctx)).setup().get();
        EditText edit = search.findViewById(R.id.layout_actionbar_search_txt_new);
        ListView suggestions = search.findViewById(R.id.act_book_search_lenovo_list);
        edit.setText("x");
        waitUntil(Ui::tasksDone); // the shelf is read
        edit.setText("星");
        edit.setText("星海"); // while 星's suggestions are asked
        assertTrue(waitUntil(() -> findText(suggestions, "星海远航") != null));
    }

    /** A keyword searched while the one before it still loads lists its own books. */
    @Test
    public void searchWhileASearchLoadsListsTheNewKeywordsBooks() throws Exception {
        BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class, BookSearchActivity.createIntentSimple(ctx)).setup().get();
        EditText edit = search.findViewById(R.id.layout_actionbar_search_txt_new);
        ListView results = search.findViewById(R.id.act_book_search_result_list);
        View icon = search.findViewById(R.id.layout_actionbar_search_iv);
        edit.setText("江湖");
        waitUntil(Ui::tasksDone);
        tap(icon);
        edit.setText("星海");
        icon.performClick(); // at once, while 江湖 is searched
        assertTrue(waitUntil(() -> results.isShown() && hasBook(results, "星海远航")));
        assertFalse(hasBook(results, "剑影江湖"));
    }

    /** A search history that holds 50 keys drops its oldest one for a new key. */
    @Test
    @SuppressWarnings("unchecked")
    public void fullSearchHistoryDropsTheOldestKey() throws Exception {
        LoadSearchHistoryTask.clearSearchHistory();
        for (int i = 1; i <= 51; i++) LoadSearchHistoryTask.addSearchHistory("key" + i);
        List<String> history = (List<String>) new LoadSearchHistoryTask(ctx).call();
        assertEquals(50, history.size());
        assertEquals("key50", history.get(1));
        assertFalse(history.contains("key1"));
    }

    @Test
    public void bookDetailShowsTheBookAndAddsItToTheShelf() throws Exception {
        final BookDetailsActivity detail = Robolectric.buildActivity(BookDetailsActivity.class,
                BookDetailsActivity.buildBookIntent(ctx, "1002", "星海远航", "ScreensTest")).setup().get();
        final TextView author = detail.findViewById(R.id.act_book_details_author);
        waitUntil(() -> "陆远".contentEquals(author.getText()));
        assertEquals("星海远航", ((TextView) detail.findViewById(R.id.act_book_details_title)).getText().toString());
        assertEquals("陆远", author.getText().toString());

        tap(detail.findViewById(R.id.act_book_details_add_shelf));
        waitUntil(() -> !detail.findViewById(R.id.act_book_details_add_shelf).isEnabled());
        Book saved = BookDao.getBookDao().getBook("1002");
        assertEquals("1", saved.getPrimaryCategory());
        assertEquals("已在书架", ((TextView) detail.findViewById(R.id.act_book_details_add_shelf)).getText().toString());

        // the pager's tabs read their titles; the preview's 下一章 opens the reader
        View root = detail.getWindow().getDecorView();
        waitUntil(() -> findText(root, "下一章") != null && findText(root, "下一章").isShown());
        assertTrue(findText(root, "详情").isShown());
        assertTrue(findText(root, "目录").isShown());
        tapText(root, "下一章");
        assertNotNull(waitForStarted(detail, BookReadingActivityNew.class));
    }

    private LoginActivityNew requestCode(String tel) throws Exception {
        final LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class,
                LoginActivityNew.createDefaultIntent(ctx)).setup().visible().get();
        tap(login.findViewById(R.id.login_protocol_cb_container));
        tap(login.findViewById(R.id.act_login_for_mobile));
        waitUntil(login.findViewById(R.id.act_login_ob_verify_btn)::isShown);
        ((EditText) login.findViewById(R.id.act_login_edit_tel)).setText(tel);
        tap(login.findViewById(R.id.act_login_ob_verify_btn));
        waitUntil(() -> backend.backend().smsCode(tel) != null);
        return login;
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        String tel = "13800000002";
        final LoginActivityNew login = requestCode(tel);
        String wrong = "000000".equals(backend.backend().smsCode(tel)) ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.act_login_edit_verify)).setText(wrong);
        tap(login.findViewById(R.id.act_login_action_btn));
        final TextView tips = (TextView) login.findViewById(R.id.act_login_err_tips);
        waitUntil(() -> tips.getText().length() > 0);
        assertTrue(tips.getText().toString(), tips.getText().toString().startsWith("验证失败"));
        User user = UserManager.getLoginUser();
        assertFalse(user != null && tel.equals(user.getTel()));
    }

    /** A comment posted with four stars from a book's comments (as the reader's comment button opens them) lists there with its four stars, and among the boutique's. */
    @Test
    public void postedCommentAppearsInTheList() throws Exception {
        backend.signIn("13800000071"); // a guest is sent to sign in first
        ActivityController<BookClubSpecialActivity> special = Robolectric.buildActivity(BookClubSpecialActivity.class,
                BookClubSpecialActivity.createCommentIntent(ctx, new BookInfo("1001", "", "青石巷的雨", "", 0), false)).setup();
        waitUntil(Ui::tasksDone); // the book's comments have loaded
        tapText(special.get().getWindow().getDecorView(), "发表评论");
        final CommentsAddActivity add = Robolectric.buildActivity(CommentsAddActivity.class,
                waitForStarted(special.get(), CommentsAddActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.act_comments_add_content)).setText("雨天读来正好");
        RatingBar stars = add.findViewById(R.id.act_comments_add_rating);
        int[] at = new int[2];
        stars.getLocationInWindow(at);
        Ui.touch(add.getWindow().getDecorView(), at[0] + stars.getWidth() * 0.7f, at[1] + stars.getHeight() / 2f); // the fourth star
        assertEquals(4f, stars.getRating(), 0f);
        tap(add.findViewById(R.id.act_comments_add_submit));
        waitUntil(add::isFinishing);
        assertTrue(add.isFinishing());
        special.pause().resume(); // back on the book's comments
        View pager = special.get().findViewById(R.id.act_book_club_special_viewPager);
        waitUntil(() -> findText(pager, "“ 雨天读来正好 ”") != null);
        assertTrue(findText(pager, "“ 雨天读来正好 ”").isShown());
        View row = findText(pager, "“ 雨天读来正好 ”");
        while (Ui.find(row, RatingBar.class, null) == null) row = (View) row.getParent();
        assertEquals(4f, Ui.find(row, RatingBar.class, null).getRating(), 0f); // the stars given

        BookCommentBoutiqueActivity list = Robolectric.buildActivity(BookCommentBoutiqueActivity.class,
                BookCommentBoutiqueActivity.createIntent(ctx)).setup().get();
        final ListView comments = list.findViewById(R.id.act_book_comment_boutique_comment_list);
        waitUntil(() -> rows(comments).stream().anyMatch(ScreensTest::isPosted));
        assertTrue(rows(comments).stream().anyMatch(ScreensTest::isPosted));
    }

    private static boolean isPosted(Object row) {
        return row instanceof BookComment && "雨天读来正好".equals(((BookComment) row).getContent());
    }
}
