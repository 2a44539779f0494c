package network;

import app.upload.Response;

/**
 * A request the Wi-Fi transfer server cannot read, with the status to answer it with.
 */
public class ResponseException extends Exception {

    private final Response.Status status;

    public ResponseException(Response.Status status, String message) {
        super(message);
        this.status = status;
    }

    public Response.Status getStatus() {
        return status;
    }
}
