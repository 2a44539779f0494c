package com.pelverix.core;

import com.pelverix.model.PagePositionRecord;

/** What the reader view reports to its screen: load errors and actions on selected text. */
public interface ReaderEventListener {

    /** A page or chapter failed to load; from names the place. True when handled. */
    boolean onReadError(Throwable throwable, String from);

    void onTextCopied(String text);

    void onTranslate(String text);

    void onDeleteMark(PagePositionRecord record);
}
