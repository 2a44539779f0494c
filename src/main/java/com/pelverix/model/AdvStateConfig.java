package com.pelverix.model;

import java.io.Serializable;

/** Whether a page shows ads, and from which source. */
public class AdvStateConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private int fromType;
    private boolean needShowAdv;

    public int getFromType() {
        return fromType;
    }

    public boolean isNeedShowAdv() {
        return needShowAdv;
    }
}
