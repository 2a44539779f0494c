/*
 * A row holding a title and subtitle fixed at construction; there are no setters, and either value
 * may be null since the constructor checks nothing.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A title row with a sub-title. */
public class TitleItem implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String subTitle;

    public TitleItem(String title, String subTitle) {
        this.title = title;
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
