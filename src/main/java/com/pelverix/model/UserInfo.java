/*
 * Holds a user's id, nickname, gold count and icon URL for display as an AdapterItem; all four
 * fields are read-only, with only the default constructor.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;

public class UserInfo implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String userID;

    private String nickName;

    private int goldNum;

    private String userIconUrl;

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public int getGoldNum() {
        return goldNum;
    }

    public String getUserIconUrl() {
        return userIconUrl;
    }
}
