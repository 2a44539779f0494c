package exception;

/** Error codes that ApiException carries. */
public class ErrorCode {

    public static final int SUCCESS = 0;
    /** The server refused the request's signature; the caller starts over with fresh keys. */
    public static final int CODE_001 = 1001;
}
