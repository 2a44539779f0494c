/*
 * Holds a serializable list of TagBookGroup entries, each carrying one tag's books and texts.
 */
package app.response;

import java.io.Serializable;
import java.util.List;

public class TagBookListResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<TagBookGroup> tagBooks;

    public List<TagBookGroup> getTagBooks() {
        return tagBooks;
    }
}
