/*
 * Checks chapter download against the backend rule, with each test starting signed in through
 * login. One test fetches the chapter list and the first chapter of book 1001, then checks that
 * the returned text is also the exact content of that chapter's file. The other test buys two paid
 * chapters of book 1002 in a row and expects the second to fail with the not-enough-coins state.
 * Both tests call the static methods of ChapterDownloadTask in the same order: chapter list first,
 * then content, with the chapter and its index passed together.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.pelverix.model.Book;
import com.pelverix.model.ChapterContent2;
import com.pelverix.model.ChapterInfo;
import com.pelverix.model.User;
import com.pelverix.task.LoginTask;
import com.pelverix.util.FileUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.api.BookStoreApi;
import app.api.ReaderApi;
import exception.ChapterLoadException;
import testing.BackendRule;

/** Chapters of online books fetched from the backend stand-in: saved, or bought until the coins run out. */
@RunWith(RobolectricTestRunner.class)
public class ChapterDownloadTaskTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Returns the user from the second sign-in, the one made after the welfare call, so whatever
     * state that call leaves is part of the session.
     */
    private User login(Context ctx) throws Exception {
        // Empty id and key give a guest, and its id and key are reused for the second sign-in
        // below.
        User guest = new LoginTask(ctx, "", "", "test").call();
        // a new user's free day; signing in again keeps its end, which lets chapters be kept
        new ReaderApi().takeWelfare(6);
        return new LoginTask(ctx, guest.getUserID(), guest.getLgaxy(), "test").call();
    }

    @Test
    public void chapterIsSavedToItsFile() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Only the signed-in state matters here, so the returned user is dropped.
        login(ctx);
        Book book = new BookStoreApi().getBookDetail("1001", "test").getBook();
        List<ChapterInfo> chapters = ChapterDownloadTask.getAndSaveChapterInfoList("1001");
        // The chapter's index in the list, 0, is passed next to the chapter itself.
        ChapterContent2 content = ChapterDownloadTask.getAndSaveChapterContentStr(chapters.get(0), book, 0, ctx);

        assertTrue(content.getContent().startsWith("雨从清晨开始落"));
        File file = new File(FileUtil.getChapterContentPath("1001", chapters.get(0).getId()));
        // The file is read back as UTF-8 and must match the returned text in full, not just the
        // opening checked above.
        assertEquals(content.getContent(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void purchaseWithoutCoinsLeadsToRecharge() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        login(ctx);
        // Book 1002 is the paid book: chapters 2 and 3 are fetched in order, so the coins spent on
        // the first are gone when the second is tried.
        Book book = new BookStoreApi().getBookDetail("1002", "test").getBook();
        List<ChapterInfo> chapters = ChapterDownloadTask.getAndSaveChapterInfoList("1002");
        // 20 coins buy the first 12-coin chapter; the second one is refused for lack of coins
        ChapterDownloadTask.getAndSaveChapterContentStr(chapters.get(2), book, 2, ctx);
        try {
            // If this call returns, fail runs, so the test passes only by reaching the catch
            // block.
            ChapterDownloadTask.getAndSaveChapterContentStr(chapters.get(3), book, 3, ctx);
            fail("bought without coins");
        } catch (ChapterLoadException e) {
            // The exception carries a state code, which separates a coin shortage from other load
            // failures of the same exception type.
            assertEquals(ChapterDownloadTask.STATUS_NOT_COIN_TOO_LITTLE, e.getState());
        }
    }
}
