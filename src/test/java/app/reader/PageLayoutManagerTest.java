/*
 * Checks that TxtChapterParser splits a chapter into pages with no gap and no overlap at the page
 * boundary. The test writes a heading line and 40 body lines to a temporary UTF-8 file, builds a
 * txt Book pointing at it, and asks the parser on a worker thread for the current and next page.
 * The two helpers pick the last text line of the first page and the first text line of the second
 * page, meaning entries of content type 1 with ct 0. Their showable index and their start and end
 * offsets must then line up, either inside one showable or across the step to the next one.
 */
package app.reader;

import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Pages follow each other: the next page starts at the character after the previous page's last. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageLayoutManagerTest {

    /**
     * TemporaryFolder creates a fresh folder before the test and deletes it and the book file
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void nextPageStartsRightAfterThePreviousOne() throws Exception {
        StringBuilder sb = new StringBuilder("第一章 长河\n");
        // The heading plus 40 numbered lines gives 41 lines in the file; each line differs by its
        // number, so no two lines are identical.
        for (int i = 0; i < 40; i++) {
            sb.append("这是第").append(i).append("段，河水向东流去，一刻也不停歇，岸边的人看着它慢慢走远。\n");
        }
        File file = tmp.newFile("long.txt");
        Files.write(file.toPath(), sb.toString().getBytes("UTF-8"));
        Book book = new Book();
        book.setBookID("txt2");
        book.setBookFormat("txt");
        book.setBookURL(file.getAbsolutePath());
        final TxtChapterParser layout = new TxtChapterParser(RuntimeEnvironment.getApplication(),
                ReaderStyle.createDefault(), ReadRecord.create("txt2"), file.getAbsolutePath(), book);

        // Chapters are read off the main thread, as the reader does.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // get() blocks until the callable finishes; an exception thrown inside it comes back
        // wrapped in ExecutionException and fails the test.
        PageInfo[] pages = worker.submit(new Callable<PageInfo[]>() {
            @Override
            public PageInfo[] call() throws Exception {
                // initSizes runs first, on the same worker thread as the two page requests that
                // follow it.
                layout.initSizes();
                return new PageInfo[]{layout.getCurPageInfo2(), layout.getNextPageInfo2()};
            }
        }).get();
        worker.shutdown();

        // pages[0] is the current page and pages[1] the next one, in the order the array was
        // filled.
        BaseContent last = lastLine(pages[0].getContents());
        BaseContent first = firstLine(pages[1].getContents());
        // A null here means a page held no line of content type 1 with ct 0, and the boundary
        // check cannot run.
        assertNotNull(last);
        assertNotNull(first);
        // Same showable on both sides means the page break fell inside it, so the next page must
        // start exactly where the last one ended, e.g. a line ending at 17 is followed by one
        // starting at 17.
        if (first.getShowableIndex() == last.getShowableIndex()) {
            assertEquals(last.getEndIndexOfShowable(), first.getStartIndexOfShowable());
        } else {
            // Otherwise the next page must open the very next showable at offset 0, and the last
            // line must have reached at least the final index (length minus 1) of its showable in
            // chapter 0.
            assertEquals(last.getShowableIndex() + 1, first.getShowableIndex());
            assertEquals(0, first.getStartIndexOfShowable());
            assertTrue(last.getEndIndexOfShowable() >= layout.getShowables(0).get(last.getShowableIndex()).getContent().length() - 1);
        }
    }

    /**
     * Scans backwards and returns the first match from the end, or null when the page has none.
     */
    private static BaseContent lastLine(List<BaseContent> lines) {
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).getContentType() == 1 && lines.get(i).getCt() == 0) {
                return lines.get(i);
            }
        }
        return null;
    }

    /**
     * Same filter as lastLine, scanning forwards, so it returns the page's first text line or
     * null.
     */
    private static BaseContent firstLine(List<BaseContent> lines) {
        for (BaseContent line : lines) {
            if (line.getContentType() == 1 && line.getCt() == 0) {
                return line;
            }
        }
        return null;
    }
}
