package messages;

import app.device.DeviceInfo;

/** Reader handler messages: the clock tick of the reading status bar, and the TTS start-up check. */
public final class TypeCode {

    public static final int READING_STATUS_TIMEOUT = DeviceInfo.READING_STATUS_TIMEOUT;

    public static final int SPEECH_INIT_TIMEOUT = DeviceInfo.SPEECH_INIT_TIMEOUT;

    private TypeCode() {
    }
}
