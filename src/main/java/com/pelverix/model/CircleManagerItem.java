package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A row of the circle manager page. */
public class CircleManagerItem implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private boolean showRight;

    public CircleManagerItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowRight() {
        return showRight;
    }
}
