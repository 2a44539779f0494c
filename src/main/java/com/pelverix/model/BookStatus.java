/*
 * Serializable pairing of a book id with an int status, set once by the two-argument constructor
 * or left null and 0 by the no-arg one.
 */
package com.pelverix.model;

import java.io.Serializable;

public class BookStatus implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private String bookId;
    
    private int status;
    
    public BookStatus() {
        super();
    }

    public BookStatus(String bookId, int status) {
        this.bookId = bookId;
        this.status = status;
    }

    public String getBookId() {
        return bookId;
    }
    
    public int getStatus() {
        return status;
    }
    
}
