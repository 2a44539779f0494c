/*
 * Wraps a single URL string, returned as stored and null unless set from outside.
 */
package app.response;

import java.io.Serializable;

public class UrlResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    public String getUrl() {
        return url;
    }
}
