/*
 * Wraps a single list of ChannelItem3 entries held in the field categroys, which its getter
 * returns as stored.
 */
package ad.model;

import com.pelverix.model.ChannelItem3;

import java.io.Serializable;
import java.util.List;

public class CategoryList implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<ChannelItem3> categroys;

    public List<ChannelItem3> getCategroys() {
        return categroys;
    }
}
