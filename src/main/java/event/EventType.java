package event;

/** Book events the reporter is told about. */
public enum EventType {
    View, Cart, Rec_click, Read, Collect, Search_click, Share
}
