package com.pelverix.im;

/**
 * Receives a conversation query's result (a conversation, the contacts, the request or
 * conversation lists, the unread count) each time it is loaded or changes. Listeners may take the
 * result under onSuccess or under onResult.
 */
public interface ConversationListener<T> extends ResultCallback<T> {

    @Override
    default void onSuccess(T result) {
        onResult(result);
    }

    default void onResult(T result) {
    }
}
