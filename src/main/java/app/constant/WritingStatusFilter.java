package app.constant;

/** Writing-status filter of a category list: the server's WritingStatus (1 serial, 2 finished). */
public class WritingStatusFilter {

    public final int writingStatus;

    public WritingStatusFilter(int writingStatus) {
        this.writingStatus = writingStatus;
    }
}
