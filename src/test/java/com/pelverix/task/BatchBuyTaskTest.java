package com.pelverix.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;

import com.pelverix.model.Book;
import com.pelverix.model.ChapterInfo;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import app.api.BookStoreApi;
import app.download.ChapterDownloadTask;
import exception.CoinNotEnoughException;
import roboguice.activity.RoboFragmentActivity;
import testing.BackendRule;

/** Buying chapters as the buy dialogs do (from a RoboGuice activity): a purchase the server answers
 * "no coins" (1003) throws CoinNotEnoughException, which their onException turns into the recharge dialog. */
@RunWith(RobolectricTestRunner.class)
public class BatchBuyTaskTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void purchaseAnsweredNoCoinsLeadsToRecharge() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // the buy dialogs run it from their activity
        Activity activity = Robolectric.buildActivity(RoboFragmentActivity.class).setup().get();
        User guest = new LoginTask(ctx, "", "", "test").call();
        new LoginTask(ctx, guest.getUserID(), guest.getLgaxy(), "test").call();
        Book book = new BookStoreApi().getBookDetail("1002", "test").getBook();
        List<ChapterInfo> chapters = ChapterDownloadTask.getAndSaveChapterInfoList("1002");

        // 20 coins buy the first 12-coin chapter
        assertEquals(Boolean.TRUE, new BatchBuyTask(activity, book, Collections.singletonList(chapters.get(2)), 1).call());
        // the kept user still shows 20 coins, so the request goes out; the server, left with 8,
        // answers 1003, which the buy dialogs' onException turns into the recharge dialog
        try {
            new BatchBuyTask(activity, book, Collections.singletonList(chapters.get(3)), 1).call();
            fail("bought without coins");
        } catch (CoinNotEnoughException e) {
            assertEquals(20, (int) UserManager.getCurrentUser().getAndroidGoldNum());
        }
    }
}
