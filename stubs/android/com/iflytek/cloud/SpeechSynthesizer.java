// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served): nothing is synthesized; the synthesizer. It plays no sound: each text is reported begun, fully buffered and spoken, then completed after the time it takes to say (a tenth of a second a character).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SynthesizerListener listener;
    private String text;
    private int session;
    private boolean speaking;
    private boolean paused;

    private SpeechSynthesizer() {
    }

    /** Makes a synthesizer; listener.onInit(SUCCESS) follows on the main thread. */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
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

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        this.text = text == null ? "" : text;
        this.listener = listener;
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
        return true;
    }
}
