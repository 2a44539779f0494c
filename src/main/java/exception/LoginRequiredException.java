package exception;

/** The action needs a login. */
public class LoginRequiredException extends AuthException {

    public LoginRequiredException(String message) {
        super(message);
    }
}
