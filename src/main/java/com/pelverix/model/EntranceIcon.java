/*
 * Describes one entrance of the discover page: a type number, title, description, icon string and
 * a LandAction. It has getters only, and no setters or constructor arguments.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** An entrance of the discover page. */
public class EntranceIcon implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private int type;
    private String title;
    private String desc;
    private String icon;
    private LandAction land;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public LandAction getLand() {
        return land;
    }
}
