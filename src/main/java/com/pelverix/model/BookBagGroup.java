/*
 * Groups a named list of BookBag entries with a position; all three fields are read-only and null
 * or 0 on a default-constructed instance.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class BookBagGroup implements Serializable{

    private static final long serialVersionUID = 1L;

    private String name;

    private int position;

    private List<BookBag> bookBags;

    public String getName() {
        return name;
    }

    public List<BookBag> getBookBags() {
        return bookBags;
    }

    public int getPosition() {
        return position;
    }
}
