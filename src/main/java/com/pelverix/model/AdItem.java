/*
 * An ad placed in the reader's content stream. It extends BaseContent, reports a fixed content
 * type, and keeps the ad's JSON both as json and as its content.
 */
package com.pelverix.model;

import app.reader.BaseContent;
import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** An ad page inside the text; from tells where it came from. */
public class AdItem extends BaseContent implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String json;
    private boolean video;
    private int from;

    public String getJson() {
        return json;
    }

    public boolean isVideo() {
        return video;
    }

    public int getFrom() {
        return from;
    }

    public AdItem(String json, boolean video) {
        this.json = json;
        this.video = video;
        // content is the BaseContent field, so code reading content gets the ad's JSON.
        this.content = json;
    }

    @Override
    public int getContentType() {
        // Every ad item reports type 3, whatever its video flag or source.
        return 3;
    }

    /**
     * Returns this so the source can be chained after the constructor; from stays 0 until set.
     */
    public AdItem setFrom(int from) {
        this.from = from;
        return this;
    }
}
