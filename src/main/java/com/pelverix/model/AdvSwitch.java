package com.pelverix.model;

/** Build switches: whether this app has the in-app messaging (IM) and the ads. */
public class AdvSwitch {

    private static final boolean IM_OPENED = true;

    private static final boolean ADV_OPENED = true;

    public static boolean im_is_opened() {
        return IM_OPENED;
    }

    public static boolean adv_is_opened() {
        return ADV_OPENED;
    }
}
