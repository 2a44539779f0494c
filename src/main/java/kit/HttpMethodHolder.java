package kit;

import java.io.Closeable;

/** The HTTP methods the request helpers build, and stream closing for downloads. */
public class HttpMethodHolder {

    public enum HttpMethod {
        GET, POST
    }

    /** Closes the stream, ignoring null and errors. */
    public static void closeFileOutPutStream(Closeable out) {
        IOUtil.close(out);
    }
}
