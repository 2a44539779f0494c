/*
 * A mutable book tag: an id and a name, each with a plain getter and setter and no checks, so
 * either may be null or empty.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A book tag. */
public class TagInfo implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String tagID;
    private String tagName;

    public String getTagID() {
        return tagID;
    }

    public void setTagID(String tagID) {
        this.tagID = tagID;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
