package exception;

/** The server answered with an error code (see ErrorCode). */
public class ApiException extends Exception {

    private final int errorCode;

    public ApiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
