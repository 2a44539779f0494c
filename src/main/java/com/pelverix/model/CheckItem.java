package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;

/**
 * A titled, numbered list entry whose check state is the only field that can change after
 * construction. The no-arg constructor leaves the title null, the id 0 and the entry unchecked.
 */
public class CheckItem implements AdapterItem,Serializable{

    private static final long serialVersionUID = 1L;

    private String itemTitle;

    private int itemId;

    private boolean check=false;

    public CheckItem(){

    }

    public CheckItem(String itemTitle, int itemId, boolean check) {
        this.itemTitle = itemTitle;
        this.itemId = itemId;
        this.check = check;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public int getItemId() {
        return itemId;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
