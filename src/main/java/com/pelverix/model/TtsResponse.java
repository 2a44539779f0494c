/*
 * Wraps a single TTS result, which is null when absent.
 */
package com.pelverix.model;

public class TtsResponse {
    private TtsResult result;

    public TtsResult getResult() {
        return result;
    }
}
