/*
 * Tests reading progress and bookmarks written and read back through the DAOs and bookmark tasks
 * on Robolectric's real SQLite. The task classes are driven by calling call() directly on the test
 * thread, so no executor or looper is involved. After each test the database is handed to
 * DBHelper.recoveryDatabase.
 */
package com.pelverix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelverix.core.ReadRecord;
import com.pelverix.model.Book;
import com.pelverix.model.BookmarkItem;
import com.pelverix.task.Comment;
import com.pelverix.task.DeleteBookmarkTask;
import com.pelverix.task.ItemState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Reading progress and bookmarks stored and read back, on real SQLite. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadingRecordTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        DBHelper.recoveryDatabase(app, false);
    }

    /**
     * The fixed 120 lets the read-back check that the showable start index survives storage.
     */
    private ReadRecord progress(String bookId, int chapterIndex) {
        ReadRecord record = ReadRecord.create(bookId);
        record.setChapterIndex(chapterIndex);
        record.setChapterTitle("chapter " + chapterIndex);
        record.setStartIndexOfShowable(120);
        return record;
    }

    @Test
    public void readingProgressIsStoredAndJoinedWithTheShelf() throws Exception {
        Book book = new Book();
        book.setBookID("b1");
        book.setBookTitle("River");
        book.setPrimaryCategory("1");
        new BookDao().saveBook(book);

        ReadRecordDao dao = new ReadRecordDao();
        // Two saves for the same book: the test expects one stored row holding the later chapter,
        // 4, so saving replaces by book id.
        dao.saveReadRecord(progress("b1", 3));
        dao.saveReadRecord(progress("b1", 4));

        List<ReadRecord> stored = dao.getReadRecordList();
        assertEquals(1, stored.size());
        assertEquals(4, stored.get(0).getChapterIndex());
        assertEquals("chapter 4", stored.get(0).getChapterTitle());
        assertEquals(120, stored.get(0).getStartIndexOfShowable());
        // The shelf book saved above supplies "River", which the last-read string joins to the id
        // with a comma.
        assertEquals("b1,River", dao.getLastReadBookStr());
    }

    @Test
    public void bookmarksAreAddedListedAndDeleted() throws Exception {
        assertEquals(Boolean.TRUE, new ItemState(app, progress("b1", 2), "b1", "chapter 2", "first words").call());
        // A bookmark for a second book, so the listing for "b1" below must filter by book.
        assertEquals(Boolean.TRUE, new ItemState(app, progress("b2", 1), "b2", "other", "other words").call());

        @SuppressWarnings("unchecked")
        List<BookmarkItem> marks = (List<BookmarkItem>) new Comment(app, "b1").call();
        assertEquals(1, marks.size());
        assertEquals(2, marks.get(0).getChapterIndex());
        assertEquals("chapter 2", marks.get(0).getTitle());

        // The uuid comes from the listed bookmark; once it is deleted, the listing for "b1" is
        // expected to be empty.
        assertEquals(Boolean.TRUE, new DeleteBookmarkTask(app, marks.get(0).getUuid()).call());
        assertTrue(((List<?>) new Comment(app, "b1").call()).isEmpty());
    }
}
