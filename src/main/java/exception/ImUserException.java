package exception;

/** The chat request names no valid user. */
public class ImUserException extends ImException {

    public ImUserException(String message) {
        super(message);
    }
}
