/*
 * Holds a chapter list and a separate count; nothing here ties count to the list size, so the two
 * can differ.
 */
package ad.model;

import com.pelverix.model.ChapterInfo;

import java.io.Serializable;
import java.util.List;

public class ChapterAdList implements Serializable{

    private static final long serialVersionUID = 1L;

    private int count;
    private List<ChapterInfo> chapters;

    public List<ChapterInfo> getChapters() {
        return chapters;
    }

    public int getCount() {
        return count;
    }
}
