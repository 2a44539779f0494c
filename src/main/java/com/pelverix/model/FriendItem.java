/*
 * Pairs a user with the contact request behind the friendship and exposes both read-only; the two
 * references are fixed at construction, and the class is Serializable so a row can be stored or
 * passed whole.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A friend with the request that made them one. */
public class FriendItem implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private com.pelverix.im.domain.IMUser user;
    private com.pelverix.im.domain.ContactRequest inviteMessage;

    /**
     * Neither argument is checked, so either may be null.
     */
    public FriendItem(com.pelverix.im.domain.IMUser user, com.pelverix.im.domain.ContactRequest inviteMessage) {
        this.user = user;
        this.inviteMessage = inviteMessage;
    }

    public com.pelverix.im.domain.IMUser getUser() {
        return user;
    }

    public com.pelverix.im.domain.ContactRequest getInviteMessage() {
        return inviteMessage;
    }
}
