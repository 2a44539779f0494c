/*
 * Serializable pair of a LandInfo for the ranking and a list of Book objects, both read only
 * through getters.
 */
package ad.model;

import com.pelverix.model.LandInfo;

import java.io.Serializable;
import java.util.List;
import com.pelverix.model.Book;

public class RankAdData implements Serializable{
    private static final long serialVersionUID = 1L;
    private LandInfo rankLand;
    private List<Book> books;

    public List<Book> getBooks() {
        return books;
    }

    public LandInfo getRankLand() {
        return rankLand;
    }
}
