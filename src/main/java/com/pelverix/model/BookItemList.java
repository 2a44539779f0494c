/*
 * Wraps a list of Book objects as one AdapterItem, so a whole list counts as a single adapter
 * item. The list is stored as given, and the no-argument constructor leaves it null.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;
import java.util.List;

/**
 * 书籍项Item
 */
public class BookItemList implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private List<Book> bookItemList;

    public BookItemList() {
        super();
    }

    public BookItemList(List<Book> bookItemList) {
        super();
        this.bookItemList = bookItemList;
    }

    public List<Book> getBookItemList() {
        return bookItemList;
    }

}
