package tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.findText;
import static testing.Ui.tap;
import static testing.Ui.tapText;
import static testing.Ui.waitForStarted;
import static testing.Ui.waitUntil;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.ListItem;
import com.pelverix.R;
import com.pelverix.activity.FileBrowserActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.PrivateLibraryActivity;
import com.pelverix.activity.UserCloudBookShelfCategoryActivity;
import com.pelverix.activity.UserUploadActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.db.StatRecordDao;
import com.pelverix.model.FileEntry;
import com.pelverix.task.BookFileParser;
import com.pelverix.task.LoginTask;
import com.pelverix.task.init.UploadStatTask;
import com.pelverix.util.FileUtil;
import com.pelverix.util.UserManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.api.BookStoreApi;
import app.stat.StatRecord;
import testing.BackendRule;
import testing.Ui;

/** Books added from a folder, own uploads (and the pages that list them), an app update downloaded, stat records sent: through the app's tasks and the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FilesAndUploadsTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void recheckAuthenticator() throws Exception {
        // AccountHelper caches its authenticator check for the whole process, so the check is
        // reset after each test and the next test checks its own authenticator.
        Ui.recheckAuthenticator();
    }

    /** The app's second init stage, which MainActivity starts (it starts the transfer service). */
    private static void appStarted() {
        // This is called with the Robolectric application, without building MainActivity.
        SupperApplication.getInstance().initApp2(RuntimeEnvironment.getApplication());
    }

    @Test
    public void bookInAFolderIsAddedToTheShelf() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Books");
        // mkdirs returns false when the folder already exists, and that case is fine here.
        dir.mkdirs();
        File txt = new File(dir, "harbour.txt");
        Files.write(txt.toPath(), "第一章 港口\n船在黎明时靠岸。\n".getBytes(StandardCharsets.UTF_8));

        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class,
                FileBrowserActivity.createIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        ListView list = browser.findViewById(R.id.act_file_browser_list);
        // The first tap opens the Books folder and the second selects the file in it; clickRow
        // only searches the rows the adapter holds at that moment.
        clickRow(list, "Books");
        clickRow(list, "harbour.txt");
        tap(browser.findViewById(R.id.act_file_browser_import));

        // The test expects the import to store the book under the key that BookFileParser derives
        // from the file.
        String id = BookFileParser.getBookKey(txt);
        assertTrue("imported", waitUntil(() -> BookDao.getBookDao().getBook(id) != null));
        // The expected title is the file name without its extension: harbour.txt gives "harbour".
        assertEquals("harbour", BookDao.getBookDao().getBook(id).getBookTitle());
    }

    /** Scrolls the browser to the row of the named file or folder and taps it, once it shows. */
    @SuppressWarnings("unchecked")
    private static void clickRow(ListView list, String name) {
        // This walks adapter positions rather than child views, because the ListView keeps views
        // only for the rows on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The match is on the file name alone, so the first row with that name wins.
            if (((ListItem<FileEntry, ?>) list.getAdapter().getItem(i)).getData().getFile().getName().equals(name)) {
                list.setSelection(i);
                // Idling the main looper runs the layout that setSelection asked for, so the row's
                // view exists before it is looked up.
                shadowOf(Looper.getMainLooper()).idle();
                // The child index is the position minus the first visible one: with row 12 and
                // first visible row 9, the view is child 3.
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                // A row that is not laid out or not shown is refused, so a click never reaches a
                // view the user could not see.
                if (row == null || !row.isShown() || row.getHeight() == 0) throw new AssertionError(name + " not shown");
                list.performItemClick(row, i, i);
                return;
            }
        }
        // This is reached only when no row's file has the name.
        throw new AssertionError(name + " not listed");
    }

    /**
     * Two books imported from a folder, then 我的 → 我的云书架 → 我的上传: the page of books waiting lists
     * them, a tap on a row's 未选 chooses its book, 上传 uploads both, and the uploaded page lists and counts
     * them, as the private library does.
     */
    @Test
    @Config(qualifiers = "h2000dp") // the user centre lays out only the rows in view
    public void importedBooksAreUploadedFromTheCloudShelfAndListedAsOwnUploads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        appStarted();
        Ui.registerAuthenticator(app); // the uploads pages ask for the app's account
        // With empty credentials this signs in as a guest; the uploads pages need a signed-in
        // user.
        new LoginTask(app, "", "", "test").call();
        File dir = new File(Environment.getExternalStorageDirectory(), "Books");
        dir.mkdirs();
        Files.write(new File(dir, "harbour.txt").toPath(), "第一章 港口\n船在黎明时靠岸。\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "lighthouse.txt").toPath(), "灯塔的光扫过海面。".getBytes(StandardCharsets.UTF_8));
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class,
                FileBrowserActivity.createIntent(app, 0)).setup().get();
        ListView files = browser.findViewById(R.id.act_file_browser_list);
        clickRow(files, "Books");
        clickRow(files, "harbour.txt");
        clickRow(files, "lighthouse.txt");
        tap(browser.findViewById(R.id.act_file_browser_import));
        // The wait counts the books BookDao lists as imported, so it holds only when both files
        // are in and no other imported book exists.
        assertTrue("imported", waitUntil(() -> BookDao.getBookDao().getBookListByImported().size() == 2));

        // visible() attaches the window, and Ui's finders and taps need that before any view
        // counts as shown.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.getTabIntent(app, 4)).setup().visible().get();
        ListView centre = main.findViewById(R.id.fg_user_center_list_view);
        // The wait also needs tasksDone, so the user centre's requests have come back first. Its
        // result is not checked here: tapText fails on the next line if the row never showed.
        waitUntil(() -> findText(centre, "我的云书架") != null && Ui.tasksDone());
        tapText(centre, "我的云书架");
        UserCloudBookShelfCategoryActivity categories = Robolectric.buildActivity(UserCloudBookShelfCategoryActivity.class,
                waitForStarted(main, UserCloudBookShelfCategoryActivity.class)).setup().visible().get();
        ListView list = categories.findViewById(R.id.act_simple_list_view);
        // The row's label carries the upload count, which is 0 before anything is uploaded.
        assertTrue("no 我的上传 row", waitUntil(() -> findText(list, "我的上传（0本）") != null));
        tapText(list, "我的上传（0本）");
        UserUploadActivity uploads = Robolectric.buildActivity(UserUploadActivity.class,
                waitForStarted(categories, UserUploadActivity.class)).setup().visible().get();
        ViewPager pager = uploads.findViewById(R.id.act_user_upload_pager);
        // The pager starts on page 0, the uploaded books; that view is kept for the checks after
        // the upload.
        View uploaded = waitForPage(pager, 0);
        swipe(pager, -1);
        View waiting = waitForPage(pager, 1);
        ListView waitList = waiting.findViewById(R.id.act_user_wait_upload_list_view);
        assertTrue("not listed to upload", waitUntil(() -> findText(waitList, "harbour") != null && findText(waitList, "lighthouse") != null));
        assertNull("a book not chosen reads 已选", findText(waitList, "已选"));
        // a finger on harbour's 未选 chooses it as a tap on its row does: 已选, its size, 取消
        View harbour = (View) findText(waitList, "harbour").getParent();
        View mark = findText(harbour, "未选");
        int[] at = new int[2];
        mark.getLocationInWindow(at);
        // The touch goes to the centre of the mark in window coordinates (a mark at (600, 300)
        // that is 80×40 is touched at (640, 320)). It is sent through the root, so normal touch
        // dispatch picks the view.
        Ui.touch(mark.getRootView(), at[0] + mark.getWidth() / 2f, at[1] + mark.getHeight() / 2f);
        TextView size = waiting.findViewById(R.id.act_user_wait_upload_describe_up);
        assertTrue("a tap on 未选 chose nothing", waitUntil(() -> findText(harbour, "已选") != null && findText(waiting, "取消") != null));
        // harbour.txt is 42 bytes in UTF-8, 13 Chinese characters at 3 bytes each plus a space and
        // two newlines, which is about 0.041KB; the page is expected to show it as (0.05KB).
        assertEquals("(0.05KB)", size.getText().toString());
        tapText(waiting, "取消");
        // 取消 clears the single choice, then 全选 chooses every row, so afterwards no row should read
        // 未选.
        tapText(waiting, "全选");
        assertTrue("a chosen book reads 未选", waitUntil(() -> findText(waitList, "未选") == null && findText(waitList, "已选") != null));
        // A tap on the layout that holds the size starts the upload of the chosen books.
        tap(waiting.findViewById(R.id.act_user_wait_upload_describe_up_layout));
        // Once uploaded, the books leave the waiting list, and that is the sign the upload ended.
        assertTrue("not uploaded", waitUntil(() -> findText(waitList, "harbour") == null && findText(waitList, "lighthouse") == null));

        swipe(pager, 1);
        waitForPage(pager, 0);
        // A row's text is the title, two spaces and the nickname, for example "harbour" + "  " +
        // nickname.
        String uploader = "  " + UserManager.getUser().getNickName(); // a row tells the book and who uploaded it
        assertTrue("not listed as uploaded", waitUntil(() -> findText(uploaded, "harbour" + uploader) != null
                && findText(uploaded, "lighthouse" + uploader) != null && findText(uploaded, "共2本") != null));
        PrivateLibraryActivity library = Robolectric.buildActivity(PrivateLibraryActivity.class,
                PrivateLibraryActivity.createIntent(app, UserManager.getUser().getUserID(), 0)).setup().visible().get();
        // Only the second check below fails the test; this wait just gives the library's list time
        // to fill.
        waitUntil(() -> findText(library.getWindow().getDecorView(), "lighthouse") != null);
        assertNotNull(findText(library.getWindow().getDecorView(), "harbour"));
    }

    /**
     * The page of the pager at the index, once the pager has settled on it and made it the page the
     * user sees (Robolectric draws no frames, so the pager's scroll steps as each frame would step it).
     */
    private static View waitForPage(ViewPager pager, int index) throws Exception {
        // A one-element array lets the lambda hand back the fragment it found.
        Fragment[] page = {null};
        assertTrue("page " + index + " not shown", waitUntil(() -> {
            // Each check advances the pager's scroller by one step, standing in for the frame that
            // would move it.
            pager.computeScroll();
            page[0] = pager.getAdapter() == null ? null : ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
            // The page counts as settled only when it is the current item, is marked visible to
            // the user and has a view that is shown.
            return pager.getCurrentItem() == index && page[0] != null && page[0].getUserVisibleHint() && page[0].getView() != null && page[0].getView().isShown();
        }));
        return page[0].getView();
    }

    /** A finger's swipe across the pager, to the left (-1, the next page) or to the right (1). */
    private static void swipe(ViewPager pager, int direction) {
        View root = pager.getRootView();
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        // A left swipe starts at 80% of the width and a right swipe at 20%, halfway down the
        // pager.
        float y = at[1] + pager.getHeight() / 2f, from = at[0] + pager.getWidth() * (direction < 0 ? 0.8f : 0.2f);
        // Five moves of 12% each cover 60% of the width: on a pager 1000px wide at x=0, a left
        // swipe goes down at 800, moves to 680, 560, 440, 320 and 200, and lifts at 200.
        float step = direction * pager.getWidth() * 0.12f;
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++) {
            // The event times step 10ms apart, so the pager sees a quick fling rather than a slow
            // drag.
            root.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, from + i * step, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, from + 5 * step, y, 0));
    }

    @Test
    public void appUpdateIsDownloadedAndInstalled() throws Exception {
        appStarted();
        String url = new BookStoreApi().getAppUpdate("0.1").getVersionInfo().getUrl();
        MainActivity.downloadApk(url, "reader_new.apk");

        // The test expects the download to land at FileUtil's download path for "update".
        File apk = new File(FileUtil.getDownloadPath("update"));
        Application app = RuntimeEnvironment.getApplication();
        Intent[] install = new Intent[1];
        // The lambda stores the started intent while it checks, so the intent that ended the wait
        // can be inspected.
        assertTrue("installer opened", waitUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertTrue(apk.length() > 0);
        // From Android 7 a file URI in an intent throws; the installer is granted a content URI to the APK.
        assertEquals("content", install[0].getData().getScheme());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver shows that the URI the installer was granted serves
        // the downloaded file byte for byte.
        try (InputStream in = app.getContentResolver().openInputStream(install[0].getData())) {
            assertArrayEquals(Files.readAllBytes(apk.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void queuedStatsAreSentAndDropped() throws Exception {
        StatRecord queued = StatRecord.getNewInstance();
        queued.setPage("bookshelf");
        queued.setAction("view");
        queued.setTarget("offline");
        // The record is queued in the local store before the task runs, so the task has something
        // to send.
        assertTrue(StatRecordDao.create(queued));

        new UploadStatTask(RuntimeEnvironment.getApplication()).run();

        assertTrue("sent", waitUntil(() -> {
            for (StatRecord r : StatRecordDao.getList()) {
                // If any stored record still has the queued record's temp id, it has not been sent
                // and dropped yet.
                if (queued.getTempRid().equals(r.getTempRid())) return false;
            }
            return true;
        }));
    }
}
