package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A row of the VIP list and its width in pixels. */
public class VipListItem implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private int width;

    public int getWidth() {
        return width;
    }
}
