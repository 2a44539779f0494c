package kit;

/** The request helpers under the name the book download uses; see UrlParams. */
public class HttpRequestUtil extends UrlParams {
}
