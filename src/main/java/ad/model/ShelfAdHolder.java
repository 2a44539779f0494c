/*
 * Serializable wrapper exposing one AdBanner through a read-only getter.
 */
package ad.model;

import java.io.Serializable;

public class ShelfAdHolder implements Serializable {
    private static final long serialVersionUID = 1L;
    private AdBanner shelfTag;

    public AdBanner getShelfTag() {
        return shelfTag;
    }
}
