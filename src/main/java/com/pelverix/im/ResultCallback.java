package com.pelverix.im;

/**
 * Receives the result of an IM or contact operation, or the exception that ended it.
 * CallbackDispatcher delivers both on its Handler's thread.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onError(Exception e);
}
