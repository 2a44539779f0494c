package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A VIP privilege with its icon. */
public class PrivilegeItem implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private int icon;
    private String title;

    public PrivilegeItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
