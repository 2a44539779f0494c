package com.pelverix.util;

/** Told when an AnimationUtil.slide has ended. */
public interface AnimEndListener {
    void animEnd();
}
