/*
 * A serializable holder for a list of Book models and a flag that tells whether they need sorting;
 * it only gets and sets these two values.
 */
package analytics;

import com.pelverix.model.Book;

import java.io.Serializable;
import java.util.List;

public class BookSortPayload implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<Book> books;
    private boolean needSort;

    public List<Book> getBooks() {
        return books;
    }

    public void setBooks(List<Book> books) {
        this.books = books;
    }

    public boolean isNeedSort() {
        return needSort;
    }

    public void setNeedSort(boolean needSort) {
        this.needSort = needSort;
    }
}
