/*
 * Holds a name, an icon and landing info for one icon entry, filled through setters and turned
 * into a ChannelItem by toHotModelByTag.
 */
package com.pelverix.model;

import java.io.Serializable;

public class IconItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String icon;

    private LandInfo land;

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLand(LandInfo land) {
        this.land = land;
    }

    @SuppressWarnings("unused")
    public ChannelItem toHotModelByTag() {
        ChannelItem channelItem = new ChannelItem();
        channelItem.setIconUrl(icon);
        channelItem.setTitle(name);
        channelItem.setLand(land);
        return channelItem;
    }

}
