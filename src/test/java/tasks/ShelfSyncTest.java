package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import analytics.BookSortPayload;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.BackendRule;

/** The shelf sync puts the store's built-in books on the shelf once. */
@RunWith(RobolectricTestRunner.class)
public class ShelfSyncTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void builtInBooksComeOnTheShelf() throws Exception {
        BookDao bookDao = BookDao.getBookDao();
        BookSortPayload payload = ShelfSync.syncShelf(bookDao);

        // An empty payload would make the loop below check nothing, so this guards against that.
        assertFalse(payload.getBooks().isEmpty());
        for (Book b : payload.getBooks()) {
            // Each book is read back by its id, which shows it was written to the database and not
            // only returned.
            Book saved = bookDao.getBook(b.getBookID());
            assertEquals("1", saved.getPrimaryCategory());
        }
    }
}
