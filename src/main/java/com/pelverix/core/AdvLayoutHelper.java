package com.pelverix.core;

import android.content.res.Resources;

/** Sizes of the advert cards placed in reader pages, derived from the screen and the card width. */
public class AdvLayoutHelper {

    private static int cardWidth = 0;

    private static int dp(float v) {
        return Math.round(v * Resources.getSystem().getDisplayMetrics().density);
    }

    private static int screenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** Height reserved for a small in-text advert. */
    public static int getDefaultHeight() {
        return dp(80);
    }

    public static void setCardWidth(int width) {
        cardWidth = width;
    }

    /** A 16:9 image of the card width plus a title line. */
    public static int getCardHeight() {
        return cardWidth * 9 / 16 + dp(40);
    }

    /** Card across the page width: the card image, 16:9, plus title and description lines. */
    public static int getSingleImageCardHeight() {
        return getMiddleCardWidth() * 9 / 16 + dp(60);
    }

    /** Card with three images side by side (each 3:2) plus title and description lines. */
    public static int getMultiImageCardHeight() {
        return getMiddleCardWidth() / 3 * 2 / 3 + dp(60);
    }

    public static int getMiddleCardWidth() {
        return screenWidth() - 2 * dp(16);
    }
}
