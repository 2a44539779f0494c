/*
 * Serializable wrapper exposing a list of HomeItem banners through a read-only getter.
 */
package ad.model;

import com.pelverix.model.HomeItem;

import java.io.Serializable;
import java.util.List;

public class BannerList implements Serializable{
    private static final long serialVersionUID = 1L;
    private List<HomeItem> banners;

    public List<HomeItem> getBanners() {
        return banners;
    }
}
