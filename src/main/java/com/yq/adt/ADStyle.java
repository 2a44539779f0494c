package com.yq.adt;

/**
 * Image styles of a reader-page ad. Neither is 0, so an absent "ad_style" extra matches neither.
 */
public final class ADStyle {
    public static final int READER_PAGE_HORIZONTAL = 1;
    public static final int READER_PAGE_VERTICAL = 2;

    private ADStyle() {
    }
}
