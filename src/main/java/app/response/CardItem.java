/*
 * Read-only holder for one card, usable as an adapter item: each field has a getter and no setter,
 * so an instance made with new keeps every field null.
 */
package app.response;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A card of the sign-in page. */
public class CardItem implements com.core.sdk.ui.adapter.AdapterItem, java.io.Serializable {

    private String title;
    private String icon;
    private String description;
    private String img;
    private com.pelverix.model.LandInfo land;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public String getImg() {
        return img;
    }

    public com.pelverix.model.LandInfo getLand() {
        return land;
    }
}
