package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

/** A section title row of a list. */
public class CommentHeader implements AdapterItem {

    private final String str;

    public CommentHeader(String str) {
        this.str = str;
    }

    public String getStr() {
        return str;
    }
}
