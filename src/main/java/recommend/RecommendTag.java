/*
 * Read-only recommendation section: id, name, layout code and its books.
 */
package recommend;

import java.io.Serializable;
import java.util.List;

/** A recommended section of the recommendation feed: its layout and books. */
public class RecommendTag implements java.io.Serializable {

    private String id;
    private String name;
    private int layout;
    private java.util.List<com.pelverix.model.BookItem> books;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLayout() {
        return layout;
    }

    /**
     * Returned as held, so it is null when no books were set.
     */
    public java.util.List<com.pelverix.model.BookItem> getBooks() {
        return books;
    }
}
