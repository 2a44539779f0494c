/*
 * Represents one line of the reading data page: a title, a description and an image resource id.
 * All three are fixed at construction and read through getters.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A line of the reading data page. */
public class DataLineItem implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String titleDesc;
    private int imgId;

    public DataLineItem(String title, String titleDesc, int imgId) {
        this.title = title;
        this.titleDesc = titleDesc;
        this.imgId = imgId;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleDesc() {
        return titleDesc;
    }

    public int getImgId() {
        return imgId;
    }
}
