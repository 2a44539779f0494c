/*
 * A list entry with a title, an id, a check state and an enabled state; only the two states change
 * through setters. The three-argument constructor leaves enabled at its default of true. The
 * no-arg constructor gives a null title, id 0, enabled and unchecked.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;

public class CheckableItem implements AdapterItem,Serializable{

    private static final long serialVersionUID = 1L;

    private String itemTitle;

    private int itemId;

    /**
     * Defaults to true, so entries built without the four-argument constructor are enabled.
     */
    private boolean enabled=true;

    private boolean check=false;

    public CheckableItem(){

    }

    public CheckableItem(String itemTitle, int itemId, boolean check) {
        this.itemTitle = itemTitle;
        this.itemId = itemId;
        this.check = check;
    }

    /**
     * Enabled and check are set independently, so the order of these assignments has no effect.
     */
    public CheckableItem(String itemTitle, int itemId, boolean check,boolean enabled) {
        this.itemTitle = itemTitle;
        this.itemId = itemId;
        this.enabled=enabled;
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

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
