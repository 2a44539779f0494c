package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.findText;
import static testing.Ui.tap;
import static testing.Ui.waitUntil;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.ui.adapter.ListItem;
import com.pelverix.R;
import com.pelverix.activity.FileBrowserActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.PrivateLibraryActivity;
import com.pelverix.activity.UserUploadActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.db.StatRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.FileEntry;
import com.pelverix.task.BookFileParser;
import com.pelverix.task.BookUploadTask;
import com.pelverix.task.LoginTask;
import com.pelverix.task.init.UploadStatTask;
import com.pelverix.util.FileUtil;
import com.pelverix.util.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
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

    /** The app's second init stage, which MainActivity starts (it starts the transfer service). */
    private static void appStarted() {
        SupperApplication.getInstance().initApp2(RuntimeEnvironment.getApplication());
    }

    @Test
    public void bookInAFolderIsAddedToTheShelf() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Books");
        dir.mkdirs();
        File txt = new File(dir, "harbour.txt");
        Files.write(txt.toPath(), "第一章 港口\n船在黎明时靠岸。\n".getBytes(StandardCharsets.UTF_8));

        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class,
                FileBrowserActivity.createIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        ListView list = browser.findViewById(R.id.act_file_browser_list);
        clickRow(list, "Books");
        clickRow(list, "harbour.txt");
        tap(browser.findViewById(R.id.act_file_browser_import));

        String id = BookFileParser.getBookKey(txt);
        assertTrue("imported", waitUntil(() -> BookDao.getBookDao().getBook(id) != null));
        assertEquals("harbour", BookDao.getBookDao().getBook(id).getBookTitle());
    }

    /** Scrolls the browser to the row of the named file or folder and taps it, once it shows. */
    @SuppressWarnings("unchecked")
    private static void clickRow(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ListItem<FileEntry, ?>) list.getAdapter().getItem(i)).getData().getFile().getName().equals(name)) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                if (row == null || !row.isShown() || row.getHeight() == 0) throw new AssertionError(name + " not shown");
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void uploadedBookIsListedAsOwnUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        appStarted();
        new LoginTask(app, "", "", "test").call();
        File txt = new File(app.getFilesDir(), "lighthouse.txt");
        Files.write(txt.toPath(), "灯塔的光扫过海面。".getBytes(StandardCharsets.UTF_8));
        Book book = new Book();
        book.setBookID("local-lighthouse");
        book.setBookTitle("灯塔");
        book.setTmpImportFilePath(txt.getAbsolutePath());

        BookUploadTask.enqueueUpload(BaseApplication.getDefaultMessageSender(), null, book);

        assertTrue("listed", waitUntil(() -> {
            for (Book b : new BookStoreApi().getUploadedBooks("", 1).getBooks()) {
                if ("lighthouse".equals(b.getBookTitle())) return true;
            }
            return false;
        }));

        // the uploads page counts it (the device has the app's account authenticator), the private library lists it
        Ui.registerAuthenticator(app);
        try {
            UserUploadActivity uploads = Robolectric.buildActivity(UserUploadActivity.class).setup().visible().get();
            waitUntil(() -> findText(uploads.getWindow().getDecorView(), "共1本") != null);
            assertNotNull(findText(uploads.getWindow().getDecorView(), "共1本"));
            PrivateLibraryActivity library = Robolectric.buildActivity(PrivateLibraryActivity.class,
                    PrivateLibraryActivity.createIntent(app, UserManager.getUser().getUserID(), 0)).setup().visible().get();
            waitUntil(() -> findText(library.getWindow().getDecorView(), "lighthouse") != null);
            assertNotNull(findText(library.getWindow().getDecorView(), "lighthouse"));
        } finally {
            Ui.recheckAuthenticator();
        }
    }

    @Test
    public void appUpdateIsDownloadedAndInstalled() throws Exception {
        appStarted();
        String url = new BookStoreApi().getAppUpdate("0.1").getVersionInfo().getUrl();
        MainActivity.downloadApk(url, "reader_new.apk");

        File apk = new File(FileUtil.getDownloadPath("update"));
        Application app = RuntimeEnvironment.getApplication();
        Intent[] install = new Intent[1];
        assertTrue("installer opened", waitUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(apk.getAbsolutePath(), install[0].getData().getPath());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void queuedStatsAreSentAndDropped() throws Exception {
        StatRecord queued = StatRecord.getNewInstance();
        queued.setPage("bookshelf");
        queued.setAction("view");
        queued.setTarget("offline");
        assertTrue(StatRecordDao.create(queued));

        new UploadStatTask(RuntimeEnvironment.getApplication()).run();

        assertTrue("sent", waitUntil(() -> {
            for (StatRecord r : StatRecordDao.getList()) {
                if (queued.getTempRid().equals(r.getTempRid())) return false;
            }
            return true;
        }));
    }
}
