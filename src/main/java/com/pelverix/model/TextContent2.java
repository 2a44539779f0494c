/*
 * Holds one content string, readable only through its getter; no method here assigns it.
 */
package com.pelverix.model;

import java.io.Serializable;

public class TextContent2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;

    public String getContent() {
        return content;
    }

}
