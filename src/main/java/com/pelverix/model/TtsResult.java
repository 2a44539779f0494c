package com.pelverix.model;

import java.util.List;

/**
 * Holds the list of TTS voices, returned as stored.
 */
public class TtsResult {
    private List<TtsVoice> tts;

    public List<TtsVoice> getTts() {
        return tts;
    }
}
