/*
 * Carries a serializable list of ShelfSection entries under the name bookTags and returns the
 * stored reference unchanged.
 */
package app.response;

import com.pelverix.model.ShelfSection;

import java.io.Serializable;
import java.util.List;

public class BookTagsResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ShelfSection> bookTags;

    public List<ShelfSection> getBookTags() {
        return bookTags;
    }
}
