/*
 * A serializable list of BookDetail entries that can be turned into an AdBookList of Book models.
 */
package analytics;

import ad.model.AdBookList;

import com.pelverix.model.Book;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookShelfPayload implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<BookDetail> books;

    /**
     * Each detail is converted with toBook in list order. With a null or empty list, the returned
     * AdBookList has no books set at all.
     */
    public AdBookList toLstBook() {
        AdBookList adBookList = new AdBookList();
        if (this.books != null && this.books.size() > 0) {
            List<Book> lstBook = new ArrayList<>();
            for (BookDetail bookDetail : books) {
                lstBook.add(bookDetail.toBook());
            }
            adBookList.setBooks(lstBook);
        }
        return adBookList;
    }
}
