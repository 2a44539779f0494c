package types;

/** Tabs of the book club's special page: new and hot comments. */
public enum AdBookItem {
    New(1), Hot(2);

    private final int value;

    AdBookItem(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
