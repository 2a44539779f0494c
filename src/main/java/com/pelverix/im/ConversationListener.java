package com.pelverix.im;

/**
 * Receives a conversation query's result (a conversation, the contacts, the request or
 * conversation lists, the unread count) each time it is loaded or changes, or its failure.
 */
public interface ConversationListener<T> extends ResultCallback<T> {
}
