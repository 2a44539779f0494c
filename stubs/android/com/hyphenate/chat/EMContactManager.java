// Stand-in for the Hyphenate IM SDK (io.hyphenate:hyphenate-chat, which needs native libraries): contacts kept in the process, per user; a request, its answer or a removal reaches the other user when they sign in.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMContactListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMContactManager {
    private final EMClient client;
    /** Each user's contacts. */
    private final Map<String, Set<String>> contacts = new HashMap<>();
    /** Per user, the contact events not yet told to them: {event, other user, reason}. */
    private final Map<String, List<String[]>> pending = new HashMap<>();
    private EMContactListener listener;

    EMContactManager(EMClient client) {
        this.client = client;
    }

    public void setContactListener(EMContactListener listener) {
        this.listener = listener;
    }

    /** Sends a friend request; the contact is added when the other side accepts. */
    public void addContact(String username, String reason) throws HyphenateException {
        String me = checkLoggedIn(username);
        tell(username, "invited", me, reason);
    }

    /**
     * Runs synchronously and calls back on the caller's thread, whereas the SDK's async variant
     * works in the background.
     */
    public void aysncAddContact(String username, String reason, EMCallBack callback) {
        try {
            addContact(username, reason);
            callback.onSuccess();
        } catch (HyphenateException e) {
            callback.onError(e.getErrorCode(), e.getDescription());
        }
    }

    public void deleteContact(String username) throws HyphenateException {
        String me = checkLoggedIn(username);
        boolean removed;
        synchronized (this) {
            removed = contactsOf(me).remove(username);
            contactsOf(username).remove(me);
        }
        if (removed && listener != null) {
            listener.onContactDeleted(username);
        }
        tell(username, "deleted", me, null);
    }

    /**
     * Like aysncAddContact, this runs synchronously on the caller's thread rather than in the
     * background as in the SDK.
     */
    public void aysncDeleteContact(String username, EMCallBack callback) {
        try {
            deleteContact(username);
            callback.onSuccess();
        } catch (HyphenateException e) {
            callback.onError(e.getErrorCode(), e.getDescription());
        }
    }

    public void acceptInvitation(String username) throws HyphenateException {
        String me = checkLoggedIn(username);
        boolean added;
        synchronized (this) {
            added = contactsOf(me).add(username);
            contactsOf(username).add(me);
        }
        if (added && listener != null) {
            listener.onContactAdded(username);
        }
        tell(username, "accepted", me, null);
    }

    public void declineInvitation(String username) throws HyphenateException {
        String me = checkLoggedIn(username);
        tell(username, "declined", me, null);
    }

    /** Tells the user now signed in the events that waited for them. */
    void deliverPending() {
        List<String[]> events;
        synchronized (this) {
            events = pending.remove(client.getCurrentUser());
        }
        for (int i = 0; events != null && listener != null && i < events.size(); i++) {
            String[] e = events.get(i);
            if ("invited".equals(e[0])) {
                listener.onContactInvited(e[1], e[2]);
            } else if ("accepted".equals(e[0])) {
                listener.onFriendRequestAccepted(e[1]);
                listener.onContactAdded(e[1]);
            } else if ("deleted".equals(e[0])) {
                listener.onContactDeleted(e[1]);
            } else {
                listener.onFriendRequestDeclined(e[1]);
            }
        }
    }

    private synchronized Set<String> contactsOf(String user) {
        Set<String> set = contacts.get(user);
        if (set == null) {
            set = new LinkedHashSet<>();
            contacts.put(user, set);
        }
        return set;
    }

    private void tell(String user, String event, String from, String reason) {
        synchronized (this) {
            List<String[]> events = pending.get(user);
            if (events == null) {
                events = new ArrayList<>();
                pending.put(user, events);
            }
            events.add(new String[] {event, from, reason});
        }
        if (user.equals(client.getCurrentUser())) {
            deliverPending();
        }
    }

    private String checkLoggedIn(String username) throws HyphenateException {
        String me = client.getCurrentUser();
        if (me == null) {
            throw new HyphenateException(HyphenateErrors.USER_NOT_LOGIN, "User is not logged in");
        }
        if (username == null || username.isEmpty()) {
            throw new HyphenateException(HyphenateErrors.INVALID_USER_NAME, "invalid user name");
        }
        return me;
    }
}
