/*
 * Writes a five-line book in GB18030 with one lead-in line and two heading lines, then parses it
 * with TxtChapterParser.parseChapters. The test expects three chapters: the lead-in line as a
 * chapter named after itself, then one chapter per heading, named by its heading line. The last
 * chapter's offset and length must cover its heading and its body.
 */
package app.reader;

import com.pelverix.core.ChapterItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A local .txt book is cut into chapters at its heading lines, the preface being a chapter too. */
@RunWith(RobolectricTestRunner.class)
public class TxtChapterParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void chaptersStartAtHeadingLines() throws Exception {
        String text = "开篇的几句闲话\n第一章 出发\n他走了很远。\n第二章 归来\n他又回来了。\n";
        File file = tmp.newFile("book.txt");
        Files.write(file.toPath(), text.getBytes("GB18030"));

        List<ChapterItem> chapters = TxtChapterParser.parseChapters(file.getPath(), "txt1");

        assertEquals(3, chapters.size());
        assertEquals("开篇的几句闲话", chapters.get(0).getChapterName());
        assertEquals("第一章 出发", chapters.get(1).getChapterName());
        assertEquals("第二章 归来", chapters.get(2).getChapterName());
        ChapterItem last = chapters.get(2);
        // The offset and length index the decoded Java string, so the test expects them in
        // characters rather than GB18030 bytes.
        assertTrue(text.substring(last.getOffset(), last.getOffset() + last.getLength()).startsWith("第二章 归来\n他又回来了。"));
    }
}
