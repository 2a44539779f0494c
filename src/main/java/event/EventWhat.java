package event;

/** Event codes (Event.getWhat()) the bookshelf listens for. */
public class EventWhat {

    public static final int SHELF_RELOAD = 301;
    /** Also SuperFragment.jumpToBookShelf's code: the shelf reloads its current group. */
    public static final int GROUP_RELOAD = app.device.DeviceInfo.GROUP_RELOAD;
    public static final int BOOK_COVER_CHANGED = 303;
    public static final int BOOK_COVER_RELOAD = 304;
    public static final int WIFI_SERVICE_STATE = app.device.DeviceInfo.EVENT_WIFI_SEND_STATE;
    public static final int SWITCH_GROUP_VIEW = 306;
    public static final int REFRESH_BOOK_AD = 307;
    public static final int GROUP_INSERTED = 308;
    public static final int AD_SWITCH_CHANGED = 309;
    public static final int RECYCLE_OPEN_ANIM = 310;
    public static final int LOAD_UPDATE_FLAGS = 311;
}
