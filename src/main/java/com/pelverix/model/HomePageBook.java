package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A book of a user's home page. */
public class HomePageBook implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String bookID;
    private String bookTitle;
    private String bookCoverURL;

    public String getBookID() {
        return bookID;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public String getBookCoverURL() {
        return bookCoverURL;
    }
}
