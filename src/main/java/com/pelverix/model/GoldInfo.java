/*
 * Wraps a single int gold amount, readable only through getGold.
 */
package com.pelverix.model;

import java.io.Serializable;

public class GoldInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private int gold;

    public int getGold() {
        return gold;
    }


}
