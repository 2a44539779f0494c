package app.upload;

/**
 * The HTTP method of a request to the Wi-Fi transfer server.
 */
public enum Method {
    GET, PUT, POST, DELETE, HEAD, OPTIONS, TRACE, CONNECT, PATCH
}
