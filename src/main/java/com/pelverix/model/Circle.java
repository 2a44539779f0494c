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
    private String owner;
    private boolean currentOwner;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwner() {
        return owner;
    }

    /** Whether the current user owns the circle (the server tells). */
    public boolean isCurrentOwner() {
        return currentOwner;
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
