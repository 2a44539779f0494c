package com.pelverix.im;

import com.core.sdk.core.Logger;

/**
 * Completion of an IM operation that returns nothing (adding, deleting or accepting a contact,
 * inviting or removing circle members, sharing a book): onSuccess, or onError with the cause.
 */
public interface ConversationCategory {

    void onSuccess();

    default void onError(Exception e) {
        Logger.e("ConversationCategory", "im operation failed: " + e);
    }
}
