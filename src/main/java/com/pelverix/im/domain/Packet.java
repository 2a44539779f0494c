package com.pelverix.im.domain;

import java.io.Serializable;

/** A red packet of a circle and whether it was received. */
public class Packet implements java.io.Serializable {

    private int id;
    private boolean isReceive;
    private boolean unlocked;

    public int getId() {
        return id;
    }

    public boolean isReceive() {
        return isReceive;
    }

    public boolean isUnlocked() {
        return unlocked;
    }
}
