package app.detail;

import com.pelverix.model.Book;

import java.io.Serializable;
import java.util.List;

/**
 * A book's detail page as service/GetBookDetail answers it: the book, its writing status and the
 * related lists the detail page shows under it.
 */
public class BookDetailData implements Serializable {

    private Book book;
    private int writingStatus;
    private List<Book> relateds;
    private List<Book> recommends;
    private String copyRightInfo;

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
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
