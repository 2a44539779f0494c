// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served): nothing is synthesized; the SDK's entry; the engine is this stand-in's SpeechSynthesizer.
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

    /** Engine information such as the local voices ("tts"); there is none here. */
    public String getParameter(String key) {
        return null;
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
