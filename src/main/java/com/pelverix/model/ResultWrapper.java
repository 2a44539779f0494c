/*
 * Generic read-only envelope: status and message as strings, the payload typed as T and an untyped
 * extra map. Status is a String, so a success test compares text, not a number.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.Map;

/** The legacy reply {status, message, returnJSON, extendInfo}; status "1" means success. */
public class ResultWrapper<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private String status;
    private String message;
    private T returnJSON;
    private Map extendInfo;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getReturnJSON() {
        return returnJSON;
    }

    public Map getExtendInfo() {
        return extendInfo;
    }
}
