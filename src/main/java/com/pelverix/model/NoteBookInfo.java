package com.pelverix.model;

import java.io.Serializable;

/** A book with notes on the server and how many. */
public class NoteBookInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bookID;
    private String num;

    public String getBookID() {
        return bookID;
    }

    public String getNum() {
        return num;
    }
}
