package types;

/** Tabs of the special topics' comment page: hot comments and all comments. */
public enum EventRecord {
    Hot(2), All(3);

    private final int value;

    EventRecord(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
