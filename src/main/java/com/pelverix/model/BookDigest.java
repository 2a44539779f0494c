/*
 * Serializable holder of a book title and an MD5HasCode string, both read-only here and null until
 * filled by deserialization.
 */
package com.pelverix.model;

import java.io.Serializable;

public class BookDigest implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private String bookTitle;
    
    private String MD5HasCode;
    
    /**
     * @return MD5HasCode 字符串
     */
    public String getMD5HasCode() {
        return MD5HasCode;
    }
    
    /**
     * @return bookTitle 字符串
     */
    public String getBookTitle() {
        return bookTitle;
    }
    
}
