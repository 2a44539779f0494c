package app.constant;

/** A ranked book list by request type: the server's BookReqType. */
public class ReqTypeFilter {

    public final int bookReqType;

    public ReqTypeFilter(int bookReqType) {
        this.bookReqType = bookReqType;
    }
}
