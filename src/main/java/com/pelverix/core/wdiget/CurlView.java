package com.pelverix.core.wdiget;

import com.core.sdk.core.Logger;
import com.pelverix.core.PageInfo;

/** Page-turn helpers of the reader view. */
public class CurlView {

    /** Logs the text of a page, for tracing page turns. */
    public static void logPageInfoText(String tag, PageInfo pageInfo) {
        if (pageInfo == null) {
            Logger.d(tag, "page: null");
            return;
        }
        Logger.d(tag, "page(" + pageInfo.getChapterTitle() + "): " + pageInfo.getContentText());
    }
}
