package exception;

/** The verification code was wrong. */
public class ValidCodeException extends Exception {

    public ValidCodeException(String message) {
        super(message);
    }
}
