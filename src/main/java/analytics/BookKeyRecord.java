/*
 * A serializable pair of book id and key, with a title, that can be copied into a new
 * BookKeyModel.
 */
package analytics;

import com.pelverix.model.BookKeyModel;

import java.io.Serializable;

public class BookKeyRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private String bookId;
    private String key;
    private String bookTitle;

    public String getKey() {
        return key;
    }

    /**
     * Each call builds a new model holding the same id, key and title.
     */
    public BookKeyModel toNewKeyModel() {
        BookKeyModel bookKeyModel = new BookKeyModel();
        bookKeyModel.setBookID(bookId);
        bookKeyModel.setKey(key);
        bookKeyModel.setBookTitle(bookTitle);
        return bookKeyModel;
    }
}
