/*
 * A WebView that stores the view-relative point of each finger-down before passing the event on,
 * so callers can read the last press point through getTouchX and getTouchY.
 */
package com.pelverix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/** A WebView that remembers where it was last touched (so a long press can be placed there). */
public class RecordTouchWebView extends WebView {

    private float touchX;

    private float touchY;

    public RecordTouchWebView(Context context) {
        super(context);
    }

    public RecordTouchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is stored, so moves and lifts keep the starting point; every event
        // still reaches the WebView unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Truncated to whole pixels, e.g. 12.8 becomes 12.
     */
    public int getTouchX() {
        return (int) touchX;
    }

    public int getTouchY() {
        return (int) touchY;
    }
}
