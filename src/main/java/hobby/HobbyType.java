package hobby;

/** A reading preference and its id on the server. */
public enum HobbyType {
    woman(2);

    private final int value;

    HobbyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
