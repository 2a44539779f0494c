/*
 * Holds a reply of the Wi-Fi transfer server as a status, a MIME type and a body stream. Status
 * maps HTTP codes onto NanoHTTPD's status interface, and the text constructor turns a string into
 * a UTF-8 byte stream.
 */
package app.upload;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import fi.iki.elonen.NanoHTTPD;

/**
 * A reply of the Wi-Fi transfer server: status, content type and body.
 */
public class Response {

    public enum Status implements NanoHTTPD.Response.IStatus {
        OK(200, "OK"), BAD_REQUEST(400, "Bad Request"), NOT_FOUND(404, "Not Found"),
        INTERNAL_ERROR(500, "Internal Server Error");

        private final int code;
        private final String description;

        Status(int code, String description) {
            this.code = code;
            this.description = description;
        }

        @Override
        public String getDescription() {
            // Produces the status line text; for example, 404 gives "404 Not Found".
            return code + " " + description;
        }

        @Override
        public int getRequestStatus() {
            return code;
        }

        public static Status lookup(int code) {
            for (Status s : values()) {
                if (s.code == code) return s;
            }
            // Unknown codes fall back by range: lookup(418) gives BAD_REQUEST, lookup(503) gives
            // INTERNAL_ERROR, and lookup(302) also gives BAD_REQUEST.
            return code < 500 ? BAD_REQUEST : INTERNAL_ERROR;
        }
    }

    /**
     * These fields are package-private, so classes in this package read them directly.
     */
    final Status status;
    final String mimeType;
    final InputStream data;

    public Response(Status status, String mimeType, InputStream data) {
        this.status = status;
        this.mimeType = mimeType;
        this.data = data;
    }

    public Response(Status status, String mimeType, String text) {
        // A null text becomes an empty body rather than failing.
        this(status, mimeType, new ByteArrayInputStream((text == null ? "" : text).getBytes(StandardCharsets.UTF_8)));
    }
}
