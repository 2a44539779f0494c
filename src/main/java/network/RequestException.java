package network;

/** A request could not be sent or was not answered. */
public class RequestException extends Exception {

    public RequestException(String message) {
        super(message);
    }
}
