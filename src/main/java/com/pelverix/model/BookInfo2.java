/*
 * The constructor fixes id, name and description, which are exposed only through getters, so no
 * value changes after construction.
 */
package com.pelverix.model;

import java.io.Serializable;

/** A category of uploaded books. */
public class BookInfo2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String desc;

    public BookInfo2(int id, String name, String desc) {
        this.id = id;
        this.name = name;
        this.desc = desc;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
