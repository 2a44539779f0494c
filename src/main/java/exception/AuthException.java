package exception;

/** The request needs a logged-in user and there is none. */
public class AuthException extends Exception {

    public AuthException(String message) {
        super(message);
    }
}
