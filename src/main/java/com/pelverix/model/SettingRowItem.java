/*
 * Describes one settings row for an adapter: a title, right-hand text and its color, and an id.
 * Only the right-hand text can be changed after construction.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;

public class SettingRowItem implements AdapterItem, Serializable {
    private static final long serialVersionUID = 1L;
    private String itemTitle;
    private String rightTv;
    private int itemId;
    /**
     * Holds the color value passed in by the caller; this class does not interpret it.
     */
    private int rightTvColor;
    public SettingRowItem(){}

    public SettingRowItem(String itemTitle, String rightTv,
                          int itemId, int rightTvColor) {
        super();
        this.itemTitle = itemTitle;
        this.rightTv = rightTv;
        this.itemId = itemId;
        this.rightTvColor = rightTvColor;
    }
    public String getItemTitle() {
        return itemTitle;
    }
    public String getRightTv() {
        return rightTv;
    }

    public void setRightTv(String rightTv) {
        this.rightTv=rightTv;
    }

    public int getItemId() {
        return itemId;
    }
    public int getRightTvColor() {
        return rightTvColor;
    }

    /**
     * Each call builds a new line item rather than reusing a shared one.
     */
    public static LineSItem getLineSItem(){
        return new LineSItem();
    }

    public static LineBItem getLineBItem(){
        return new LineBItem();
    }
}
