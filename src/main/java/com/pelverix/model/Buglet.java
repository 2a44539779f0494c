/*
 * A bean for one notice line holding an id, title, url, tag and a LandAction; all are read-only
 * here since the class has no setters.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A scrolling notice line of the store page. */
public class Buglet implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String url;
    private String tag;
    private LandAction land;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getTag() {
        return tag;
    }

    public LandAction getLand() {
        return land;
    }
}
