package com.pelverix.model;

import android.view.MotionEvent;

/** Takes the touches on a chapter page before the reader turns it; true when handled. */
public interface ChapterTouchListener {

    boolean onMyTouch(MotionEvent event);
}
