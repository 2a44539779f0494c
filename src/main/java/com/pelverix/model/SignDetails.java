/*
 * Holds a list of sign details plus opened and resign-card flags. Only opened can be set.
 */
package com.pelverix.model;

import java.util.List;

public class SignDetails {
    List<SignDetail> details;

    boolean opened;

    boolean haveReSignCard;

    public List<SignDetail> getDetails() {
        return details;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    /**
     * Uses a get prefix for a boolean, unlike isOpened.
     */
    public boolean getHaveReSignCard() {
        return haveReSignCard;
    }

    /**
     * haveReSignCard is left out, so this output does not show it.
     */
    @Override
    public String toString() {
        return "SignDetails{" +
                "details=" + details +
                ", opened=" + opened +
                '}';
    }
}
