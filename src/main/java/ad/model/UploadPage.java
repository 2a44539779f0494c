/*
 * Pairs an uploadCount and a count with a list of BookCategoryItem entries, all readable only
 * through getters.
 */
package ad.model;

import com.pelverix.model.BookCategoryItem;

import java.io.Serializable;
import java.util.List;

public class UploadPage implements Serializable {
    private static final long serialVersionUID = 1L;

    private int uploadCount;
    /**
     * Nothing here ties count to items.size(); the two values are stored independently.
     */
    private int count;
    private List<BookCategoryItem> items;

    public int getUploadCount() {
        return uploadCount;
    }

    public int getCount() {
        return count;
    }

    public List<BookCategoryItem> getItems() {
        return items;
    }
}
