/*
 * Relative layout that lets an outside listener watch every touch event and, by its answer, take a
 * drag away from the child views. Each event first goes to the listener's onTouchDispatch, and its
 * answer is stored. The framework then calls onInterceptTouchEvent from inside the super dispatch.
 * There a move is taken over if that stored answer was true, and down and up events are passed on
 * as callbacks.
 */
package com.pelverix.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class BookShelfRelLayout extends RelativeLayout {

    public interface TouchEventListener {
        boolean onTouchDispatch(MotionEvent ev);

        void onTouchDown();

        void onTouchUp();
    }

    public BookShelfRelLayout(Context context) {
        super(context);
    }

    public BookShelfRelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookShelfRelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private TouchEventListener touchEventListener = null;

    public void setTouchEventListener(TouchEventListener touchEventListener) {
        this.touchEventListener = touchEventListener;
    }

    /**
     * Last answer from onTouchDispatch. It keeps its previous value while no listener is set and
     * starts out false.
     */
    boolean dispathed = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchEventListener != null) {
            dispathed = touchEventListener.onTouchDispatch(ev);
        }
        boolean rs = false;
        // An exception thrown while dispatching to children is printed, and the event is reported
        // as unhandled (false).
        try {
            rs = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Returning true cancels the child's gesture and sends the later events of the gesture
            // to this layout's own onTouchEvent.
            if (dispathed) return true;
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchEventListener != null) {
                touchEventListener.onTouchDown();
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (touchEventListener != null) {
                touchEventListener.onTouchUp();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
