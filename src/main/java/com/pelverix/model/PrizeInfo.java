/*
 * Holds one prize name, readable only through its getter; no method here assigns it.
 */
package com.pelverix.model;

import java.io.Serializable;

public class PrizeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String prizeName;

    public String getPrizeName() {
        return prizeName;
    }
}
