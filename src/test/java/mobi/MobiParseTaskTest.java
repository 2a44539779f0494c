/*
 * Writes a minimal PalmDOC .mobi by hand and checks that MobiParseTask takes the title from the
 * database name and writes the HTML text, with tags removed and entities decoded, to a .txt named
 * after that title.
 */
package mobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.core.sdk.core.BaseApplication;
import com.pelverix.model.Book;
import com.pelverix.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The import of a .mobi book: its text records become a .txt in the import folder, titled from the file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MobiParseTaskTest {

    /** A PalmDOC book: PDB header and record list, record 0 (uncompressed, one text record), record 1 the text. */
    private static File makeMobi(File dir, String name, String html) throws Exception {
        byte[] text = html.getBytes(StandardCharsets.UTF_8);
        ByteBuffer r0 = ByteBuffer.allocate(16);
        // Record 0 is the PalmDOC header: compression 1 (none), two unused bytes, the text length,
        // one text record and a 4096-byte record size.
        r0.putShort((short) 1).putShort((short) 0).putInt(text.length).putShort((short) 1).putShort((short) 4096);
        // The PDB header is 78 bytes and each record-list entry 8, so with two records the data
        // starts at 94.
        int start = 78 + 2 * 8;
        ByteBuffer head = ByteBuffer.allocate(start);
        byte[] title = name.getBytes(StandardCharsets.ISO_8859_1);
        // The name field takes at most 31 bytes, leaving a zero after it.
        head.put(title, 0, Math.min(31, title.length));
        head.position(60);
        head.put("TEXtREAd".getBytes(StandardCharsets.ISO_8859_1));
        head.position(76);
        head.putShort((short) 2);
        // Each list entry is a 4-byte offset and 4 bytes of attributes and id: record 0 at 94,
        // record 1 at 110 with id 1.
        head.putInt(start).putInt(0).putInt(start + 16).putInt(1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head.array());
        out.write(r0.array());
        out.write(text);
        File f = new File(dir, "book.mobi");
        FileOutputStream fos = new FileOutputStream(f);
        fos.write(out.toByteArray());
        fos.close();
        return f;
    }

    @Test
    public void mobiBecomesATextBook() throws Exception {
        FileUtil.init(RuntimeEnvironment.getApplication());
        File dir = Files.createTempDirectory("mobi").toFile();
        File mobi = makeMobi(dir, "Little Book", "<html><body><p>First line</p><p>Second &amp; last</p></body></html>");

        Book book = new MobiParseTask(RuntimeEnvironment.getApplication(), mobi.getAbsolutePath()).parseBook();

        assertEquals("Little Book", book.getBookTitle());
        File txt = new File(book.getTmpImportFilePath());
        assertTrue(txt.getPath().endsWith("Little Book.txt"));
        String content = new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8);
        // Each paragraph becomes a line and "&amp;" becomes "&"; trim ignores blank lines at
        // either end.
        assertEquals("First line\nSecond & last", content.trim());
    }
}
