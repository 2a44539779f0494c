package exception;

/** The user's login is no longer valid. */
public class LoginExpiredException extends AuthException {

    public LoginExpiredException(String message) {
        super(message);
    }
}
