package messages;

import app.device.DeviceInfo;

/** Reader handler messages: the clock tick of the reading status bar, and the TTS start-up check. */
public final class TypeCode {

    public static final int READING_STATUS_TIMEOUT = DeviceInfo.EVENT_READER_CLOCK_TICK;

    public static final int SPEECH_INIT_TIMEOUT = DeviceInfo.EVENT_SPEECH_INIT_CHECK;

    private TypeCode() {
    }
}
