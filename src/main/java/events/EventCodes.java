package events;

/** Event codes (Event.getWhat()) of the chat screens. */
public class EventCodes {

    public static final int GROUP_NAME_CHANGED = 401;
    public static final int CLOSE_CHAT = 402;
    public static final int REFRESH_TITLE = 403;
    public static final int AT_ALL_MESSAGE = 404;
    public static final int ACCOUNT_KICKED = 405;
}
