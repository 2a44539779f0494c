// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served): nothing is synthesized; the SDK's entry; the engine is this stand-in's SpeechSynthesizer, with its voices.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }

    /** Engine information: "tts" lists the engine's voices as {"result":{"tts":[{"name","nickname","selected"}]}}, its default selected; nothing else is known. */
    public String getParameter(String key) {
        if (!"tts".equals(key)) {
            return null;
        }
        StringBuilder voices = new StringBuilder();
        for (String[] voice : SpeechSynthesizer.VOICES) {
            voices.append(voices.length() == 0 ? "" : ",").append("{\"name\":\"").append(voice[0]).append("\",\"nickname\":\"")
                    .append(voice[1]).append("\",\"selected\":\"").append(voice == SpeechSynthesizer.VOICES[0] ? 1 : 0).append("\"}");
        }
        return "{\"result\":{\"tts\":[" + voices + "]}}";
    }

    /** Whether the speech engine is installed; the stand-in synthesizer is the engine. */
    public boolean checkServiceInstalled() {
        return true;
    }

    /** Opens the speech engine app's settings; this stand-in has no settings screen, so this answers false. */
    public boolean openEngineSettings(String type) {
        return false;
    }
}
