/*
 * Describes one icon entry of the store page: an id, a title, the icon image URL and the LandInfo
 * attached to it. It is a serializable bean with a getter and a setter for each field.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** An icon entry of the store page. */
public class ChannelItem implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String iconUrl;
    /**
     * Held by reference: getLand returns the same object, so changes made through it show in this
     * item.
     */
    private LandInfo land;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public LandInfo getLand() {
        return land;
    }

    public void setLand(LandInfo land) {
        this.land = land;
    }
}
