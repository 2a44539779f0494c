package com.pelverix.model;

/** A note or highlight of a book: a PagePositionRecord under this name. */
public class NotePosition extends PagePositionRecord {

    private static final long serialVersionUID = 1L;

    public NotePosition(String rid, String bookId, int chapterIndex, int startShowableIndex, int startIndexOfShowable,
            int endShowableIndex, int endIndexOfShowable, int actionType, int pageStartShowableIndex,
            int pageStartIndexOfShowable, String chapterTitle, String originalText, String remarksText, long createTime,
            String selectText, String bookTitle, String bookAuthor, String bookCoverUrl, String bookFrom, String extraInfo,
            int opState, long lastModifyTime, long lastSyncTime, int clickType) {
        super(rid, bookId, chapterIndex, startShowableIndex, startIndexOfShowable, endShowableIndex, endIndexOfShowable,
                actionType, pageStartShowableIndex, pageStartIndexOfShowable, chapterTitle, originalText, remarksText,
                createTime, selectText, bookTitle, bookAuthor, bookCoverUrl, bookFrom, extraInfo, opState, lastModifyTime,
                lastSyncTime, clickType);
    }

    public NotePosition(String rid, String bookId, String bookTitle, String bookAuthor, boolean canScroll,
            String remarksText, String originalText, int actionType, long createTime, String bookFrom) {
        super(rid, bookId, bookTitle, bookAuthor, canScroll, remarksText, originalText, actionType, createTime, bookFrom);
    }
}
