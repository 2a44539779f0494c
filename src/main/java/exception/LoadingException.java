package exception;

/** The chapter is still loading; the caller retries later. */
public class LoadingException extends Exception {

    public LoadingException(String message) {
        super(message);
    }
}
