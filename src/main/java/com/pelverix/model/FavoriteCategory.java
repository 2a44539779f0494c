/*
 * Holds the id and name of one category the user reads most, readable through getters only.
 */
package com.pelverix.model;

import java.io.Serializable;

/** A category the user reads most. */
public class FavoriteCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
