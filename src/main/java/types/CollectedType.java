package types;

/** The user's collected books as a book list source; the type value the list was opened with. */
public class CollectedType {

    private final int type;

    public CollectedType(int type) {
        this.type = type;
    }

    public static CollectedType fromType(int type) {
        return new CollectedType(type);
    }

    public int getType() {
        return type;
    }
}
