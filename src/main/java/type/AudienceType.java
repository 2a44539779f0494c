package type;

/** The audience a category screen shows books for, coded as the user's tag type. */
public enum AudienceType {
    man(1), woman(2), publish(22);

    private final int value;

    AudienceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The audience with the code; woman for an unknown code. */
    public static AudienceType fromValue(int value) {
        for (AudienceType t : values()) {
            if (t.value == value) return t;
        }
        return woman;
    }
}
