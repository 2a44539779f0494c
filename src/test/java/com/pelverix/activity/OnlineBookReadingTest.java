package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.pageText;
import static testing.Ui.closeReaderGuide;
import static testing.Ui.findText;
import static testing.Ui.tap;
import static testing.Ui.tapText;
import static testing.Ui.touch;
import static testing.Ui.tapPage;
import static testing.Ui.waitForStarted;
import static testing.Ui.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.cartoon.CartoonReaderView;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.ChapterInfo;
import com.pelverix.task.LoginTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.UserManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.api.BookStoreApi;
import app.download.ChapterDownloadTask;
import app.reader.ChapterContentLoader;
import testing.BackendRule;
import testing.Ui;

/** Books of the server in the readers: a paid chapter's buy view; a comic. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineBookReadingTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void recheckAuthenticator() throws Exception {
        Ui.recheckAuthenticator();
    }

    @Test
    public void paidChapterShowsTheBuyViewAndTooFewCoinsAreRefused() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ImageLoaderUtil.init3(ctx); // as the start-up's InitImageLoaderTask does
        Ui.registerAuthenticator(ctx); // a payment signs in through the app's account
        new LoginTask(ctx, "", "", "test").call();
        Book book = new BookStoreApi().getBookDetail("1002", "test").getBook();
        List<ChapterInfo> chapters = ChapterDownloadTask.getAndSaveChapterInfoList("1002");
        // the new user's 20 coins buy the third chapter (12 coins) as it is read; 8 are left
        ChapterDownloadTask.getAndSaveChapterContentStr(chapters.get(2), book, 2, ctx);

        Intent open = BookReadingActivityNew.createIntentByBookIdAndChapter(ctx, "1002", false, chapters.get(3).getId(), -1);
        ActivityController<BookReadingActivityNew> readerScreen = Robolectric.buildActivity(BookReadingActivityNew.class, open).setup();
        BookReadingActivityNew reader = readerScreen.get();
        Intent buy = waitForStarted(reader, SignlePurchaseActivity.class);
        assertNotNull("no buy view for the paid chapter", buy);

        SignlePurchaseActivity buyView = Robolectric.buildActivity(SignlePurchaseActivity.class, buy).setup().visible().get();
        TextView balance = buyView.findViewById(R.id.act_r2a_top_layout_rt_2_buy_free_gold_num);
        waitUntil(() -> balance.getText().toString().contains("8 金币"));
        assertEquals("余额：8 金币 + 0 代金券", balance.getText().toString());
        View root = buyView.getWindow().getDecorView();
        assertTrue("no chapter title, price or balance", balance.isShown() && findText(root, "第四章 着陆").isShown() && findText(root, "12金币").isShown());
        // buying the chapter is refused: the toast tells the balance is short and the recharge panel opens with its tiers
        ShadowToast.reset();
        tap(buyView.findViewById(R.id.act_signle_buy_buy_btn_2));
        assertTrue("no short-balance toast", waitUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast())));
        View tiers = buyView.findViewById(R.id.act_r2a_recharge_lv);
        assertTrue("no recharge panel", waitUntil(() -> findText(tiers, "6.0元") != null && findText(tiers, "6.0元").isShown()));
        // a channel and a tier: the Alipay order reaches its SDK, which answers unpaid; the balance stays
        tap(buyView.findViewById(R.id.act_r2a_pay_type_name));
        View channels = buyView.findViewById(R.id.act_r2a_pay_type_lst);
        assertTrue(waitUntil(() -> findText(channels, "支付宝") != null));
        tapText(channels, "支付宝");
        waitUntil(() -> findText(tiers, "6.0元") != null && findText(tiers, "6.0元").isShown());
        tap(findText(tiers, "6.0元"));
        assertTrue("no unpaid answer", waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(8, (int) new LoginTask(ctx, UserManager.getUser().getUserID(), UserManager.getUser().getLgaxy(), "test").call().getAndroidGoldNum());
        // closing the panel leaves the buy dialog for another try, which opens the panel again
        buyView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        buyView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        View buyButton = buyView.findViewById(R.id.act_signle_buy_buy_btn_2);
        assertTrue("the panel stays or the buy dialog is gone", waitUntil(() -> !tiers.isShown() && buyButton.isShown()));
        tap(buyButton);
        assertTrue("no recharge panel again", waitUntil(() -> findText(tiers, "6.0元") != null && findText(tiers, "6.0元").isShown()));
        // the buy view closes unpaid and the user leaves the reader, which forgets the book's bought
        // chapters: another book not on the shelf is offered it on leaving
        shadowOf(reader).receiveResult(buy, Activity.RESULT_CANCELED, null);
        readerScreen.pause().stop().destroy();
        assertTrue("the left book's purchases stay", BookReadingActivityNew.getBuyHistory().isEmpty());
    }

    /** Turning back from the second chapter shows the first; turning on into a chapter the coins can't pay opens the buy view. */
    @Test
    public void turningBackAChapterAndIntoAPaidOne() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ImageLoaderUtil.init3(ctx);
        new LoginTask(ctx, "", "", "test").call();
        List<ChapterInfo> chapters = ChapterDownloadTask.getAndSaveChapterInfoList("1002");
        Intent open = BookReadingActivityNew.createIntentByBookIdAndChapter(ctx, "1002", false, chapters.get(1).getId(), -1);
        BookReadingActivityNew reader = Robolectric.buildActivity(BookReadingActivityNew.class, open).setup().visible().get();
        assertTrue(waitUntil(() -> pageText(reader) != null && pageText(reader).contains("第七天")));
        closeReaderGuide(reader);
        tapPage(reader, 0.1f);
        assertTrue("no turn back into the first chapter", waitUntil(() -> pageText(reader).contains("港口的灯")));
        // on through the second chapter and the third (bought with 12 of the 20 coins) to its end
        String[] shown = {pageText(reader)};
        while (!shown[0].contains("亮着灯的塔") && !shown[0].startsWith("着灯的塔")) {
            tapPage(reader, 0.9f);
            assertTrue(waitUntil(() -> !shown[0].equals(pageText(reader))));
            shown[0] = pageText(reader);
        }
        // the fourth chapter (12 coins, 8 left): the reader keeps its page and, at a further tap, opens the buy view
        Intent[] buy = {null};
        assertTrue("no buy view", waitUntil(() -> {
            if ((buy[0] = shadowOf(reader).getNextStartedActivity()) != null) return true;
            tapPage(reader, 0.9f);
            return false;
        }));
        assertEquals(SignlePurchaseActivity.class.getName(), buy[0].getComponent().getClassName());
        assertEquals(shown[0], pageText(reader));
        shadowOf(reader).receiveResult(buy[0], Activity.RESULT_CANCELED, null); // the buy view closed unpaid
    }

    /**
     * 青石巷的雨 on the shelf is deleted from it (编辑书架 → 删除), then read from its detail page: leaving
     * the reader offers it the shelf again.
     */
    @Test
    @Config(qualifiers = "h2000dp") // the shelf lays out only the rows in view
    public void leavingABookDeletedFromTheShelfOffersItTheShelf() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ImageLoaderUtil.init3(ctx);
        new LoginTask(ctx, "", "", "test").call();
        Book onShelf = new BookStoreApi().getBookDetail("1001", "test").getBook();
        onShelf.setPrimaryCategory("1");
        BookDao.getBookDao().saveBook(onShelf);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.getTabIntent(ctx, 0)).setup().visible().get();
        View root = main.getWindow().getDecorView();
        assertTrue("not on the shelf", waitUntil(() -> findText(root, "青石巷的雨") != null));
        tap(main.findViewById(R.id.fg_book_shelf_sort_list));
        tap(findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "编辑书架"));
        waitUntil(main.findViewById(R.id.fg_book_shelf_delete)::isShown);
        tap(findText(root, "青石巷的雨"));
        tap(main.findViewById(R.id.fg_book_shelf_delete));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue("still on the shelf", waitUntil(() -> findText(root, "青石巷的雨") == null));

        BookDetailsActivity again = Robolectric.buildActivity(BookDetailsActivity.class,
                BookDetailsActivity.buildBookIntent(ctx, "1001", "青石巷的雨", "OnlineBookReadingTest")).setup().visible().get();
        waitUntil(() -> "加入书架".contentEquals(((TextView) again.findViewById(R.id.act_book_details_add_shelf)).getText()));
        tap(again.findViewById(R.id.act_book_details_read));
        BookReadingActivityNew reader = Robolectric.buildActivity(BookReadingActivityNew.class,
                waitForStarted(again, BookReadingActivityNew.class)).setup().visible().get();
        assertTrue(waitUntil(() -> pageText(reader) != null && Ui.tasksDone()));
        View guide = reader.findViewById(R.id.layout_reader_view_4_root); // the first read's guide to the page's taps
        if (guide.isShown()) {
            tap(guide);
            waitUntil(() -> !guide.isShown());
        }
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue("leaving asks nothing", waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "喜欢本书就放入书架吧！") != null));
    }

    /** A tap in the middle of the comic reader. */
    private static void tapMiddle(CartoonReadingActivity reader) {
        View root = reader.getWindow().getDecorView();
        touch(root, root.getWidth() / 2f, root.getHeight() / 2f);
    }

    /** A chapter's brackets and question marks stay in its text; only line breaks part its paragraphs. */
    @Test
    public void chapterTextKeepsBracketsAndQuestionMarks() {
        assertEquals("他问(谁)?##p#没人答", ChapterContentLoader.normalizeText("他问(谁)?\n没人答"));
    }

    /**
     * The server's comic opens in the comic reader at its first chapter's pages; a tap in the middle
     * shows its bars: the brightness bar, the next chapter, the catalog's chapters and back work.
     */
    @Test
    public void comicOpensAtItsFirstPages() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ImageLoaderUtil.init3(ctx); // as the start-up's InitImageLoaderTask does
        new LoginTask(ctx, "", "", "test").call();
        Book book = new BookStoreApi().getBookDetail("1003", "test").getBook();
        ActivityController<CartoonReadingActivity> c =
                Robolectric.buildActivity(CartoonReadingActivity.class, CartoonReadingActivity.createIntent(ctx, book));
        // the orientation the reader asks for (landscape unless roll mode), kept over the restart it causes
        c.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        CartoonReadingActivity reader = c.setup().get();
        CartoonReaderView pages = reader.findViewById(R.id.cartoon_reading_content_reader);
        waitUntil(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() > 0);
        assertEquals(3, pages.getAdapter().getItemCount());

        tapMiddle(reader);
        assertTrue("no comic menu", waitUntil(reader.findViewById(R.id.cartoon_reading_content_top_nav)::isShown));
        tap(reader.findViewById(R.id.cartoon_reading_content_light));
        assertTrue("no brightness bar", reader.findViewById(R.id.cartoon_reading_content_bottom_light_progress).isShown());
        tap(reader.findViewById(R.id.cartoon_reading_content_light));
        tap(reader.findViewById(R.id.cartoon_reading_content_bottom_chapter_next));
        TextView chapter = reader.findViewById(R.id.cartoon_reading_bottom_status_curr_chapter);
        assertTrue("not at the next chapter", waitUntil(() -> chapter.getText().toString().contains("第2话")));

        tapMiddle(reader);
        waitUntil(reader.findViewById(R.id.cartoon_reading_content_dir)::isShown);
        tap(reader.findViewById(R.id.cartoon_reading_content_dir));
        View root = reader.getWindow().getDecorView();
        assertTrue("the catalog lists no chapter", waitUntil(() -> findText(root, "第1话 消失的鱼干") != null));
        tapText(root, "第1话 消失的鱼干");
        assertTrue("not back at the first chapter", waitUntil(() -> chapter.getText().toString().contains("第1话")));

        tapMiddle(reader);
        waitUntil(reader.findViewById(R.id.cartoon_reading_content_back)::isShown);
        tap(reader.findViewById(R.id.cartoon_reading_content_back)); // leaving a book not on the shelf offers it the shelf
        assertTrue("back does not leave", waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "喜欢本书就放入书架吧！") != null));
    }
}
