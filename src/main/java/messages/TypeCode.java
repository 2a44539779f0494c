package messages;

import app.device.DeviceInfo;

/** Reader handler messages: the clock tick of the reading status bar, and the TTS start-up check. */
public final class TypeCode {

    public static final int READING_STATUS_TIMEOUT = DeviceInfo.typeCode29;

    public static final int SPEECH_INIT_TIMEOUT = DeviceInfo.typeCode30;

    private TypeCode() {
    }
}
