package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A small ad inside the text. */
public class SmallAdItem implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String json;

    public SmallAdItem(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
