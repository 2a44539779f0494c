package com.pelverix.model;

import com.pelverix.db.DaoManager;

import java.io.Serializable;

/** A reading position to open a book at (chapter index, or -1 with a chapter id). */
public class ReadProgress implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String bookId;
    private final int chapterIndex;
    private final String chapterId;

    public ReadProgress(String bookId, int chapterIndex, String chapterId) {
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
        this.chapterId = chapterId;
    }

    /** Whether the book was opened before: it has a reading record. */
    public static boolean isOpened(String bookId) {
        return bookId != null && DaoManager.getReadRecordDao().getReadRecord(bookId) != null;
    }

    public String getBookId() {
        return bookId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public String getChapterId() {
        return chapterId;
    }
}
