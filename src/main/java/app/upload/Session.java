package app.upload;

import java.io.IOException;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;
import network.ResponseException;

/**
 * One request to the Wi-Fi transfer server.
 */
public class Session {

    private final NanoHTTPD.IHTTPSession session;

    Session(NanoHTTPD.IHTTPSession session) {
        this.session = session;
    }

    public Method getMethod() {
        return Method.valueOf(session.getMethod().name());
    }

    public String getUri() {
        return session.getUri();
    }

    /**
     * The query and form fields, one value each; an uploaded file's field holds its file name.
     */
    @SuppressWarnings("deprecation")
    public Map<String, String> getParameters() {
        return session.getParms();
    }

    /**
     * Reads the body: each uploaded file is stored in a temporary file whose path goes into files
     * under its field name.
     */
    public void parseBody(Map<String, String> files) throws IOException, ResponseException {
        // A browser names no charset for its UTF-8 file names, which NanoHTTPD would read as US-ASCII.
        String type = session.getHeaders().get("content-type");
        if (type != null && !type.contains("charset")) session.getHeaders().put("content-type", type + "; charset=UTF-8");
        try {
            session.parseBody(files);
        } catch (NanoHTTPD.ResponseException e) {
            throw new ResponseException(Response.Status.lookup(e.getStatus().getRequestStatus()), e.getMessage());
        }
    }
}
