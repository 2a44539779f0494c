package exception;

/** Content could not be loaded, mostly because the network is down. */
public class LoadException extends Exception {

    public LoadException() {
        super();
    }

    public LoadException(String message) {
        super(message);
    }
}
