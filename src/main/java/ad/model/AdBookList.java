/*
 * Serializable wrapper around a list of Book objects, with a plain getter and setter and no checks
 * on the list.
 */
package ad.model;

import com.pelverix.model.Book;

import java.io.Serializable;
import java.util.List;

public class AdBookList implements Serializable{
    private static final long serialVersionUID = 1L;
    private List<Book> books;

    public List<Book> getBooks() {
        return books;
    }

    public void setBooks(List<Book> books) {
        this.books = books;
    }
}
