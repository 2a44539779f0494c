package com.pelverix.core;

import com.pelverix.model.ChapterInfo;

import java.io.Serializable;

/**
 * A chapter in the reader's list. Online books carry the server's ChapterInfo; local books (txt,
 * epub, umd, ebk2) carry a name and the chapter's offset and length in the book's text.
 */
public class ChapterItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bookId;
    private String chapterName;
    private int offset;
    private int length;
    private ChapterInfo chapterInfo;

    public ChapterItem() {
    }

    public ChapterItem(String bookId, ChapterInfo chapterInfo) {
        this.bookId = bookId;
        this.chapterInfo = chapterInfo;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    /** The server's title for online chapters, else the parsed name. */
    public String getTitle() {
        if (chapterInfo != null && chapterInfo.getTitle() != null) {
            return chapterInfo.getTitle();
        }
        return chapterName;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public ChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    public void setChapterInfo(ChapterInfo chapterInfo) {
        this.chapterInfo = chapterInfo;
    }

    public ChapterInfo getChapter() {
        return chapterInfo;
    }

    public ChapterInfo getOnlineChapter() {
        return chapterInfo;
    }

    /** Key of the chapter's reading progress: the online chapter id, else book id and offset. */
    public String getChapterKey() {
        if (chapterInfo != null && chapterInfo.getId() != null) {
            return chapterInfo.getId();
        }
        return bookId + "_" + offset;
    }

    public boolean isSameAs(ChapterItem other) {
        return other != null && getChapterKey().equals(other.getChapterKey());
    }

    public boolean isSameChapter(ChapterItem other) {
        return isSameAs(other);
    }
}
