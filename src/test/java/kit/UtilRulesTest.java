/*
 * Checks the rules of the string, date, MD5, URL and file-path helpers that other code relies on,
 * with BackendRule serving the HTTP request made in the URL test.
 */
package kit;

import android.app.Application;

import com.pelverix.model.Book;
import com.pelverix.util.FileUtil;
import com.pelverix.util.PathUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Response;
import testing.BackendRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules of the kit and path utilities that screens and tasks rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void stringAndDateRules() {
        // Whitespace alone counts as empty; replaceTrim_R_N drops spaces and CR/LF at the ends;
        // getFileName keeps the last path segment and drops the query.
        assertTrue(StringUtil.isEmpty(" \t"));
        assertEquals("1", StringUtil.replaceTrim_R_N(" 1\r\n"));
        assertEquals("b.txt", StringUtil.getFileName("http://h/a/b.txt?x=1"));
        assertTrue(StringUtil.isValidJsonStr("{\"status\":\"1\"}"));
        assertFalse(StringUtil.isValidJsonStr("error"));

        long t = DateUtil2.getMillonsByDateStr("2024-03-02 10:00:00", "yyyy-MM-dd HH:mm:ss");
        // Without a pattern the date string is taken to the start of its day, so the two results
        // differ by the ten hours from midnight: 10 × 3600 × 1000 = 36,000,000 ms.
        long day = DateUtil2.getMillonsByDateStr("2024-03-02 10:00:00");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(10 * 3600 * 1000L, t - day);
        assertTrue(DateUtil2.isSameDayTime(t, day));
        assertEquals("2024-03-02", DateUtil2.formatDate(t));
        // An empty date string throws IllegalArgumentException instead of returning a value.
        try {
            DateUtil2.getMillonsByDateStr("", "yyyy-MM-dd HH:mm:ss");
            fail("an empty date must not parse");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void md5() throws Exception {
        // toMd5 returns lowercase hex and toMd5_2 the same digest in uppercase; the File overload
        // hashes the file's bytes, so it equals the hash of the saved text.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.toMd5("abc"));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Util.toMd5_2("abc"));
        File f = File.createTempFile("md5", ".txt");
        IOUtil.saveFileForText(f.getPath(), "abc");
        assertEquals(Md5Util.toMd5("abc"), Md5Util.toMd5(f));
    }

    @Test
    public void urlsAndParametersReachTheConfiguredServer() throws Exception {
        // A LinkedHashMap keeps insertion order, so the parameters follow the existing query after
        // "&": true becomes "true", the space "+", and each Chinese character its UTF-8 bytes
        // percent-encoded.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("share", true);
        params.put("name", "青石 巷");
        assertEquals("http://h/p?a=1&share=true&name=%E9%9D%92%E7%9F%B3+%E5%B7%B7",
                UrlParams.appendParams("http://h/p?a=1", params));

        // An example host in the code is sent, path and query kept, to the configured server.
        Map<String, String> query = new LinkedHashMap<>();
        query.put("BookId", "1001");
        // The reply comes from BackendRule's server, whose detail for BookId 1001 contains the
        // title checked below.
        Response r = UrlParams.execute(UrlParams.buildRequest("https://api.example/service/GetBookDetail",
                HttpMethodHolder.HttpMethod.GET, query, null), null);
        assertTrue(r.isSuccessful());
        assertTrue(r.body().string().contains("青石巷的雨"));
    }

    @Test
    public void fileNameAndPathRules() {
        Application app = RuntimeEnvironment.getApplication();
        FileUtil.init(app);
        // The suffix keeps its dot and case and comes from the last segment only, so the dot in
        // the folder "a.b" yields nothing when the file has no suffix.
        assertEquals(".TXT", FileUtil.getFileSuffix("/x/a.b/book.TXT"));
        assertEquals("", FileUtil.getFileSuffix("/x/a.b/book"));
        // Only the last suffix and the query are dropped, so "app-1.2" keeps its inner dot.
        assertEquals("app-1.2", FileNameUtil.getFileNameNoSuffix("http://h/d/app-1.2.apk?v=3"));
        assertEquals("/s/import/b.json", PathUtil.getBookJsonPath("/s/import/b.epub"));

        String root = PathUtil.getRootDir();
        assertTrue(root.endsWith("/AIReader/") && new File(root).isDirectory());
        // Book 42's chapter 7 lives at books/42/7.txt under the root.
        assertEquals(root + "books/42/7.txt", FileUtil.getChapterFilePath("42", "7"));

        Book downloaded = new Book();
        downloaded.setBookID("42");
        downloaded.setBookURL("http://cdn.example/files/42.epub");
        downloaded.setBookFrom(1);
        downloaded.setBookFormat("epub");
        assertEquals(PathUtil.getDownloadDir() + "42.epub", FileUtil.getBookFilePath(downloaded));

        // The auto-buy flag starts false for a book and follows each setAutoBuy call.
        assertFalse(FileUtil.isAutoBuy("42"));
        FileUtil.setAutoBuy("42", true);
        assertTrue(FileUtil.isAutoBuy("42"));
        FileUtil.setAutoBuy("42", false);
        assertFalse(FileUtil.isAutoBuy("42"));
    }
}
