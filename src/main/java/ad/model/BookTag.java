package ad.model;

import com.pelverix.model.BookItem;
import com.pelverix.model.BookTag2;
import com.pelverix.model.TempCard;

import java.io.Serializable;
import java.util.List;

public class BookTag implements Serializable {

    private static final long serialVersionUID = 1L;
    private int layout;
    private int tagDataSource;
    private List<BookItem> books;

    public int getLayout() {
        return layout;
    }

    public List<BookItem> getBooks() {
        return books;
    }

    public int getTagDataSource() {
        return tagDataSource;
    }

    /**
     * Builds a fresh BookTag2 that carries only layout and tagDataSource, and books are not
     * copied. tagDataSource also goes into the TempCard itself.
     */
    public TempCard getTempCard(String tag){
        BookTag2 templateCard = new BookTag2();
        templateCard.setLayout(layout);
        templateCard.setTagDataSource(tagDataSource);
        return new TempCard(tag, tagDataSource, templateCard);
    }
}
