package exception;

/** The server refused an application (sign-in, circle join, ...) as already done or not allowed. */
public class ApplyException extends Exception {

    public ApplyException(String message) {
        super(message);
    }
}
