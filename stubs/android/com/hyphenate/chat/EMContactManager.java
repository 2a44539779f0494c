// Stand-in for the Hyphenate IM SDK (io.hyphenate:hyphenate-chat, which needs native libraries): contacts kept in the process.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMContactListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.LinkedHashSet;
import java.util.Set;

public class EMContactManager {
    private final EMClient client;
    private final Set<String> contacts = new LinkedHashSet<>();
    private final Set<String> sentRequests = new LinkedHashSet<>();
    private EMContactListener listener;

    EMContactManager(EMClient client) {
        this.client = client;
    }

    public void setContactListener(EMContactListener listener) {
        this.listener = listener;
    }

    /** Sends a friend request; the contact is added when the other side accepts. */
    public void addContact(String username, String reason) throws HyphenateException {
        checkLoggedIn(username);
        synchronized (this) {
            sentRequests.add(username);
        }
    }

    public void aysncAddContact(String username, String reason, EMCallBack callback) {
        try {
            addContact(username, reason);
            callback.onSuccess();
        } catch (HyphenateException e) {
            callback.onError(e.getErrorCode(), e.getDescription());
        }
    }

    public void deleteContact(String username) throws HyphenateException {
        checkLoggedIn(username);
        boolean removed;
        synchronized (this) {
            removed = contacts.remove(username);
            sentRequests.remove(username);
        }
        if (removed && listener != null) {
            listener.onContactDeleted(username);
        }
    }

    public void aysncDeleteContact(String username, EMCallBack callback) {
        try {
            deleteContact(username);
            callback.onSuccess();
        } catch (HyphenateException e) {
            callback.onError(e.getErrorCode(), e.getDescription());
        }
    }

    public void acceptInvitation(String username) throws HyphenateException {
        checkLoggedIn(username);
        boolean added;
        synchronized (this) {
            added = contacts.add(username);
        }
        if (added && listener != null) {
            listener.onContactAdded(username);
        }
    }

    public void declineInvitation(String username) throws HyphenateException {
        checkLoggedIn(username);
    }

    private void checkLoggedIn(String username) throws HyphenateException {
        if (client.getCurrentUser() == null) {
            throw new HyphenateException(HyphenateErrors.USER_NOT_LOGIN, "User is not logged in");
        }
        if (username == null || username.isEmpty()) {
            throw new HyphenateException(HyphenateErrors.INVALID_USER_NAME, "invalid user name");
        }
    }
}
