package com.pelverix.core;

/** Receives the reader's loading errors; from names the place that reported it. */
public interface ReaderEventListener {

    void onError(Throwable e, String from);
}
