/*
 * A token paired with the time it was fetched, as a mutable bean; updateTime is a raw long whose
 * unit is whatever the caller supplies.
 */
package com.pelverix.model;

import java.io.Serializable;

/** A download token and when it was fetched. */
public class TokenInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String token;
    private long updateTime;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Fills both fields through the setters in one call; e.g. create(t, 1000L) gives token t and
     * updateTime 1000.
     */
    public static TokenInfo create(String token, long updateTime) {
        TokenInfo info = new TokenInfo();
        info.setToken(token);
        info.setUpdateTime(updateTime);
        return info;
    }
}
