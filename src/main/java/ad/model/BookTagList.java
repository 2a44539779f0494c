/*
 * Serializable holder of a list of BookTag entries, read only through its getter.
 */
package ad.model;

import java.io.Serializable;
import java.util.List;

public class BookTagList implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<BookTag> bookTags;

    public List<BookTag> getBookTags() {
        return bookTags;
    }

}
