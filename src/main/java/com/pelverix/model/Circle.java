package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A reading circle (a group chat): volume is the most members it takes. */
public class Circle implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String avatar;
    private int volume;
    private int members;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getVolume() {
        return volume;
    }

    public int getMembers() {
        return members;
    }
}
