/*
 * Wraps a JSON string as reader content: the constructor stores it both as json and in the
 * inherited content field, and getContentType reports 4 for this kind.
 */
package com.pelverix.model;

import app.reader.BaseContent;
import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A small ad inside the text. */
public class SmallAdItem extends BaseContent implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String json;

    public SmallAdItem(String json) {
        this.json = json;
        this.content = json;
    }

    @Override
    public int getContentType() {
        return 4;
    }

    public String getJson() {
        return json;
    }
}
