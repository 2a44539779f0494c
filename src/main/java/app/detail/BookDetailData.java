package app.detail;

import com.pelverix.model.Book;

import java.io.Serializable;
import java.util.List;

/**
 * A book's detail page as the server returns it (service/GetBookDetail): the book, its writing
 * status (0 = still being written), books readers also liked, recommended books and the
 * copyright notice.
 */
public class BookDetailData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Book book;
    private int writingStatus;
    private List<Book> relateds;
    private List<Book> recommends;
    private String copyRightInfo;

    public Book getBook() {
        return book;
    }

    public int getWritingStatus() {
        return writingStatus;
    }

    public List<Book> getRelateds() {
        return relateds;
    }

    public List<Book> getRecommends() {
        return recommends;
    }

    public String getCopyRightInfo() {
        return copyRightInfo;
    }
}
