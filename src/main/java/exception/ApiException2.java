package exception;

/** A server call failed; the message names the request and the reason. */
public class ApiException2 extends Exception {

    public ApiException2(String request, String reason) {
        super(request + ": " + reason);
    }

    public ApiException2(String request, Throwable cause) {
        super(request + ": " + cause, cause);
    }
}
