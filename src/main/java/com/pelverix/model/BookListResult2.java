/*
 * Wraps a list of book briefs; the getter returns it as stored, or null if it was never set.
 */
package com.pelverix.model;

import java.util.List;

public class BookListResult2 {

    private List<BookBrief> items;

    public List<BookBrief> getItems(){
        return this.items;
    }

}
