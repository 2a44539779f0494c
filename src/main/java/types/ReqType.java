package types;

import app.constant.ReqTypeFilter;

/** A book list source by request type; the filter BookStoreApi takes. */
public class ReqType extends ReqTypeFilter {

    public ReqType(int bookReqType) {
        super(bookReqType);
    }

    public static ReqType fromType(int bookReqType) {
        return new ReqType(bookReqType);
    }
}
