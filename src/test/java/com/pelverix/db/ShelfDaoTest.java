package com.pelverix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The shelf's books saved, grouped, listed, moved and deleted through the DAOs, on real SQLite. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShelfDaoTest {

    private final BookDao books = new BookDao();
    private final BookGroupDao groups = new BookGroupDao();

    @After
    public void closeDatabase() {
        DBHelper.recoveryDatabase(RuntimeEnvironment.getApplication(), false);
    }

    private void save(String id, long added, String primaryCategory, int groupId) throws Exception {
        Book book = new Book();
        book.setBookID(id);
        book.setBookTitle("title " + id);
        book.setPrimaryCategory(primaryCategory);
        book.setDownloadTime(added);
        book.setGroupId(groupId);
        assertTrue(books.saveBook(book));
    }

    private List<String> ids(List<Book> list) {
        List<String> ids = new ArrayList<String>();
        for (Book book : list) {
            ids.add(book.getBookID());
        }
        return ids;
    }

    @Test
    public void booksAreGroupedMovedAndDeletedOnTheShelf() throws Exception {
        save("a", 1, "1", 0);
        save("b", 2, "1", 0);
        save("c", 3, "1", 0);
        save("cached", 4, "0", 0);
        save("orphan", 5, "1", 99);

        // The whole shelf, last added first; a book kept only for its chapters is not on it.
        assertEquals(Arrays.asList("orphan", "c", "b", "a"), ids(books.getBookList(-1, groups.getAllBookGroupIdMap())));
        assertEquals(4, books.getBookCount());

        BookGroup group = groups.createOrUpdateBookGroup(new BookGroup("sf"));
        String gid = String.valueOf(group.getGroupId());
        assertEquals(Integer.valueOf(2), books.updateBooksGroupId(Arrays.asList("a", "b"), group.getGroupId()));
        Map<String, String> groupIds = groups.getAllBookGroupIdMap();
        assertEquals(Collections.singletonMap(gid, "sf"), groupIds);
        assertEquals(Arrays.asList("b", "a"), ids(books.getBookList(group.getGroupId(), groupIds)));
        // Group 0 holds the books outside any group, and those of a group that is gone.
        assertEquals(Arrays.asList("orphan", "c"), ids(books.getBookList(0, groupIds)));
        Map<String, Integer> counts = new HashMap<String, Integer>();
        counts.put(gid, 2);
        counts.put("0", 1);
        counts.put("99", 1);
        assertEquals(counts, books.getBookCountByGroup());

        // Deleting the group but keeping its books moves them back to group 0.
        groups.deleteGroupList(Collections.singletonList(group.getGroupId()));
        books.updateBookGroupIdToZero(Collections.singletonList(group.getGroupId()));
        assertTrue(groups.getBookGroupList().isEmpty());
        assertEquals(Arrays.asList("orphan", "c", "b", "a"), ids(books.getBookList(0, groups.getAllBookGroupIdMap())));

        // A deleted book leaves the shelf; its row stays for its chapters and reading record.
        books.deleteBooksLogically(Collections.singletonList("b"));
        assertEquals(Arrays.asList("orphan", "c", "a"), ids(books.getBookList(-1, groups.getAllBookGroupIdMap())));
        assertFalse(books.getAllBookIdMap().containsKey("b"));
        assertFalse(books.getBook("b").is_exists_of_book_shelf());
    }
}
