/*
 * A read-only row for one followed user: id, nickname, icon address and signature, all strings.
 * Nothing here assigns them, so each is null unless filled reflectively.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A user followed: nick and signature. */
public class UserFollow implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String userNickName;
    private String userIcon;
    private String userSignature;

    public String getUserId() {
        return userId;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserSignature() {
        return userSignature;
    }
}
