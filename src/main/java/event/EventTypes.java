package event;

/** Event codes (Event.getWhat()) shared between screens. */
public class EventTypes {

    /** A note was deleted in the detail screen; the same code as DeviceInfo.typeCode52. */
    public static final int NOTES_CHANGED = 221;
    /** The reader switched between day and night. */
    public static final int DAY_NIGHT_CHANGED = 300;
}
