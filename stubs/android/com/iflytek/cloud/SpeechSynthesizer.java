// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served): nothing is synthesized; the synthesizer. It plays no sound: each text is reported begun, fully buffered and spoken, then completed after the time it takes to say (a tenth of a second a character), in the voice set as "voice_name" (the engine's first voice if none is).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    /** The engine's voices (name, nickname), the engine's default first; SpeechUtility lists them as "tts". */
    static final String[][] VOICES = {{"xiaoyan", "小燕"}, {"xiaofeng", "小峰"}, {"nannan", "楠楠"}, {"xiaojing", "小婧"}};
    private static SpeechSynthesizer synthesizer;
    private final Map<String, String> parameters = new HashMap<String, String>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SynthesizerListener listener;
    private String text;
    private int session;
    private boolean speaking;
    private boolean paused;
    private String voice;

    private SpeechSynthesizer() {
    }

    /** Makes a synthesizer; listener.onInit(SUCCESS) follows on the main thread. */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return synthesizer;
    }

    /** The synthesizer made last, until it is destroyed. */
    public static SpeechSynthesizer getSynthesizer() {
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    /** The voice the text now spoken is said in (null before any). */
    public String getSpeakingVoice() {
        return voice;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        this.text = text == null ? "" : text;
        this.listener = listener;
        voice = parameters.containsKey("voice_name") ? parameters.get("voice_name") : VOICES[0][0];
        session++;
        speaking = true;
        paused = false;
        listener.onSpeakBegin();
        finishLater();
        return ErrorCode.SUCCESS;
    }

    private void finishLater() {
        final int current = session;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (current != session || paused || !speaking) {
                    return;
                }
                speaking = false;
                listener.onBufferProgress(100, 0, text.length(), null);
                listener.onSpeakProgress(100, 0, text.length());
                listener.onCompleted(null);
            }
        }, 100L * text.length());
    }

    public void pauseSpeaking() {
        if (speaking && !paused) {
            paused = true;
            listener.onSpeakPaused();
        }
    }

    public void resumeSpeaking() {
        if (speaking && paused) {
            paused = false;
            listener.onSpeakResumed();
            finishLater();
        }
    }

    public void stopSpeaking() {
        session++;
        speaking = false;
        paused = false;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public boolean destroy() {
        stopSpeaking();
        if (synthesizer == this) {
            synthesizer = null;
        }
        return true;
    }
}
