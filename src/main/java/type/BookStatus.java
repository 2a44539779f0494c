package type;

/** Writing-status filter of the category screens: its id is the WritingStatus the server takes (0 all, 1 serial, 2 finished). */
public enum BookStatus {
    Unknown(0), Writing(1), Completed(2);

    public final int id;

    BookStatus(int id) {
        this.id = id;
    }
}
