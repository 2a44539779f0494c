package com.yq.adt.impl;

/**
 * Passed to show() of a video ad. mode 2 only asks whether an ad is ready; status comes back as
 * 1 = ready (shown unless mode 2), 2 = not ready.
 */
public class ShowParam {
    private final int mode;
    private int status;

    public ShowParam(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
