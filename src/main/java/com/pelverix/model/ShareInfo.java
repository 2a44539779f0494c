/*
 * Read-only share content: title, link, description, icon, thumbnail, platforms, panel title and a
 * share type. The share type reads 1 unless another value was assigned.
 */
package com.pelverix.model;

import java.io.Serializable;

public class ShareInfo  implements Serializable{

    private static final long serialVersionUID = 1L;

    private String title;

    private String url;

    private String description;

    private String icon;

    private String thumbUrl;

    /**
     * Platforms are held as one string, not a list, and this class does no splitting.
     */
    private String platforms;

    private String panelTitle;

    private int shareType=1;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getPlatforms() {
        return platforms;
    }

    public String getPanelTitle() {
        return panelTitle;
    }

    public int getShareType() {
        return shareType;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
