package types;

/** A user's sex as the server codes it: 1 man, 2 woman (0 unknown). */
public enum Sex {
    man(1), woman(2);

    private final int value;

    Sex(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
