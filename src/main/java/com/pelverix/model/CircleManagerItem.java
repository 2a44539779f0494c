/*
 * Represents one row of the circle manager page. The item id and title are fixed at construction,
 * and a showRight flag can be switched later.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A row of the circle manager page. */
public class CircleManagerItem implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private int itemId;
    private String title;
    /**
     * Starts false and changes only through setShowRight.
     */
    private boolean showRight;

    public CircleManagerItem(int itemId, String title) {
        this.itemId = itemId;
        this.title = title;
    }

    public int getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowRight() {
        return showRight;
    }

    public void setShowRight(boolean showRight) {
        this.showRight = showRight;
    }
}
