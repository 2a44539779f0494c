package com.pelverix.core;

import com.pelverix.model.PagePositionRecord;

/** What the reader view reports to its screen: load errors and actions on selected text. */
public interface ReaderEventListener {

    /** A page or chapter failed to load; from names the place. True when handled. */
    boolean onReadError(Throwable throwable, String from);

    void onTextCopied(String text);

    void onTranslate(String text);

    void onDeleteMark(PagePositionRecord record);

    /** Text was selected and a note written for it. */
    void onAddNote(String text, PagePositionRecord record);

    /** Text was selected and underlined. */
    void onAddMark(String text, PagePositionRecord record);

    /** A message for the reader to show, from the view or a task. */
    void onReaderMessage(String message);
}
