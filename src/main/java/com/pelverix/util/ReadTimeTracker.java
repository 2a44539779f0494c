package com.pelverix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.pelverix.model.PagePositionRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Reads the book aloud with the speech synthesizer: the page's records (PagePositionRecord, one
 * paragraph piece each) wait in a queue and are spoken one after the other; the reader follows the
 * record being spoken. The synthesizer's events go to the listener (the reader counts the time read
 * aloud from them).
 */
public class ReadTimeTracker {

    /** Error code of the synthesizer when no speech engine is installed. */
    public static final int ERROR_ENGINE_NOT_INSTALLED = 21001;

    public enum PlayState {
        none, playing, paused, stopped
    }

    private final Context context;
    private final InitListener initListener;
    private SpeechSynthesizer synthesizer;
    private volatile SynthesizerListener listener;
    private final LinkedBlockingQueue<PagePositionRecord> pendingQueue = new LinkedBlockingQueue<PagePositionRecord>();
    private volatile PagePositionRecord currentRecord;
    private volatile String text;
    private volatile boolean initialized;
    private volatile boolean manualPlay;
    private volatile PlayState playState = PlayState.none;
    private volatile int errorCode;
    private String speaker;
    private int speed = -1;

    /** Starts the synthesizer; initListener hears when it is ready. */
    public ReadTimeTracker(Context context, SynthesizerListener listener, InitListener initListener) {
        this.context = context;
        this.listener = listener;
        this.initListener = initListener;
        this.synthesizer = SpeechSynthesizer.createSynthesizer(context, initListener);
    }

    private final SynthesizerListener relay = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            if (listener != null) listener.onSpeakBegin();
        }

        @Override
        public void onSpeakPaused() {
            playState = PlayState.paused;
            if (listener != null) listener.onSpeakPaused();
        }

        @Override
        public void onSpeakResumed() {
            playState = PlayState.playing;
            if (listener != null) listener.onSpeakResumed();
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            if (listener != null) listener.onBufferProgress(percent, beginPos, endPos, info);
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            if (listener != null) listener.onSpeakProgress(percent, beginPos, endPos);
        }

        @Override
        public void onCompleted(SpeechError error) {
            playState = PlayState.stopped;
            if (listener != null) listener.onCompleted(error);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            if (listener != null) listener.onEvent(eventType, arg1, arg2, obj);
        }
    };

    /** Makes the synthesizer again if it was released. */
    public void init() {
        if (synthesizer == null) {
            synthesizer = SpeechSynthesizer.createSynthesizer(context, initListener);
            if (speaker != null) synthesizer.setParameter("voice_name", speaker);
            if (speed >= 0) synthesizer.setParameter("speed", String.valueOf(speed));
        }
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /** Ready to speak: the engine answered and is not released. */
    public boolean isReady() {
        return initialized && synthesizer != null;
    }

    public void setSynthesizerListener(SynthesizerListener listener) {
        this.listener = listener;
    }

    /** Speaks the records of the queue in order, starting now with the first. */
    public void speak(Queue<PagePositionRecord> queue) {
        stopSynthesizer();
        List<PagePositionRecord> records = queue == null ? new ArrayList<PagePositionRecord>() : new ArrayList<PagePositionRecord>(queue);
        pendingQueue.clear();
        pendingQueue.addAll(records);
        PagePositionRecord first = pendingQueue.poll();
        if (first == null) return;
        setCurrentRecord(first);
        setRecordText(first);
        errorCode = startSpeaking();
    }

    /** Speaks a text at once (a notice such as the end of the book). */
    public void speak(String text) {
        stopSynthesizer();
        setText(text);
        errorCode = startSpeaking();
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setRecordText(PagePositionRecord record) {
        this.text = record == null ? null : record.getOriginalText();
    }

    /** Speaks the current text; the synthesizer's code (0 = started). */
    public int startSpeaking() {
        if (synthesizer == null) return ERROR_ENGINE_NOT_INSTALLED;
        int code = synthesizer.startSpeaking(text == null ? "" : text, relay);
        playState = code == ErrorCode.SUCCESS ? PlayState.playing : PlayState.stopped;
        return code;
    }

    /** The play button: resumes a paused reading, else starts again at the current or next record. */
    public void start() {
        manualPlay = true;
        if (playState == PlayState.paused) {
            resume();
            return;
        }
        if (currentRecord == null) currentRecord = pendingQueue.poll();
        if (currentRecord != null) setRecordText(currentRecord);
        errorCode = startSpeaking();
    }

    public void pause() {
        if (synthesizer != null && playState == PlayState.playing) {
            synthesizer.pauseSpeaking();
            playState = PlayState.paused;
        }
    }

    public void resume() {
        if (synthesizer != null && playState == PlayState.paused) {
            synthesizer.resumeSpeaking();
            playState = PlayState.playing;
        }
    }

    public void stop() {
        manualPlay = false;
        stopSynthesizer();
    }

    private void stopSynthesizer() {
        if (synthesizer != null) synthesizer.stopSpeaking();
        if (playState != PlayState.none) playState = PlayState.stopped;
    }

    /** Frees the synthesizer; init() makes a new one. */
    public void release() {
        stop();
        pendingQueue.clear();
        if (synthesizer != null) synthesizer.destroy();
        synthesizer = null;
        initialized = false;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
        if (synthesizer != null) synthesizer.setParameter("speed", String.valueOf(speed));
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
        if (synthesizer != null) synthesizer.setParameter("voice_name", speaker);
    }

    public LinkedBlockingQueue<PagePositionRecord> getPendingQueue() {
        return pendingQueue;
    }

    public PagePositionRecord getCurrentRecord() {
        return currentRecord;
    }

    public void setCurrentRecord(PagePositionRecord record) {
        this.currentRecord = record;
    }

    public PagePositionRecord getCurrentSpeechRecord() {
        return currentRecord;
    }

    public PagePositionRecord getSpeakingPosition() {
        return currentRecord;
    }

    /** Where the reading starts once the engine is ready. */
    public void setStartPosition(PagePositionRecord record) {
        this.currentRecord = record;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public PlayState getPlayState() {
        return playState;
    }

    public boolean isSpeaking() {
        return playState == PlayState.playing;
    }

    public boolean isPlaying() {
        return isSpeaking();
    }

    public boolean isPaused() {
        return playState == PlayState.paused;
    }

    /** A reading has begun since the tracker was made. */
    public boolean isStarted() {
        return playState != PlayState.none;
    }

    /** Speaking or paused: the reading is under way. */
    public boolean isRunning() {
        return playState == PlayState.playing || playState == PlayState.paused;
    }

    public boolean isActive() {
        return isRunning();
    }

    /** Reading aloud takes over the time count of the reader. */
    public boolean isTracking() {
        return isRunning();
    }

    /** The reading was started with the play button. */
    public boolean isManualPlay() {
        return manualPlay;
    }

    /** No speech engine: says where to get one. */
    public static void showInstallTip(Activity activity) {
        showDialog(activity, "语音朗读需要语音引擎，请先安装讯飞语记。");
    }

    public static void showInstallDialog(Activity activity) {
        showDialog(activity, "未检测到语音引擎，安装讯飞语记后即可使用听书功能。");
    }

    /** The engine failed to start; opens its settings when it can. */
    public static void showEngineErrorDialog(Activity activity) {
        SpeechUtility utility = SpeechUtility.getUtility();
        if (utility != null && utility.openEngineSettings("tts")) return;
        showDialog(activity, "语音引擎启动失败，请手动启动语记后重试。");
    }

    private static void showDialog(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity).setTitle("提示").setMessage(message).setPositiveButton("确定", null).show();
    }
}
