/*
 * A read-only notice holding content and date text; no code here assigns either field.
 */
package com.pelverix.model;

import java.io.Serializable;

/** A circle notice. */
public class Notice implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    private String date;

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }
}
