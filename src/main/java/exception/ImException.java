package exception;

/** The chat service cannot serve the request (not logged in to IM, sync failed). */
public class ImException extends Exception {

    public ImException(String message) {
        super(message);
    }
}
