package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;

/**
 * A list entry with a title and a numeric id, both fixed after construction. The no-arg
 * constructor leaves them null and 0.
 */
public class SimpleItem implements AdapterItem,Serializable{

    private static final long serialVersionUID = 1L;

    private String itemTitle;

    private int itemId;

    public SimpleItem(){

    }

    public SimpleItem(String itemTitle, int itemId) {
        this.itemTitle = itemTitle;
        this.itemId = itemId;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public int getItemId() {
        return itemId;
    }
}
