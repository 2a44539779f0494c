/*
 * Wraps one int id; the no-arg constructor leaves it 0, and no getter in this class reads it.
 */
package com.pelverix.model;

import java.io.Serializable;

public class IdBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;


    public IdBean() {

    }

    public IdBean(int id) {
        this.id = id;
    }
}
