/*
 * Contract for a single URL handler: it returns true when it consumes the URL and false otherwise.
 */
package app.download2;

import android.app.Activity;
import android.webkit.WebView;

import java.util.Map;

public interface UrlHandler {

    public boolean handUrl(final WebView view, String url, Activity act, Map<String, String> ext);
}
