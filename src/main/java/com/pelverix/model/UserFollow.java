package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A user followed. */
public class UserFollow implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String userNickName;

    private String userSignature;

    public String getUserNickName() {
        return userNickName;
    }

    public String getUserSignature() {
        return userSignature;
    }
}
