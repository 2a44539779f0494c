/*
 * Wraps a serializable list of Book entries; the getter returns that same list reference, or null
 * if unset.
 */
package app.response;

import com.pelverix.model.Book;

import java.io.Serializable;
import java.util.List;

public class BookListResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Book> books;

    public List<Book> getBooks() {
        return books;
    }
}
