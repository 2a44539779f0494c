/*
 * Carries the book id, chapter id, chapter index and hobby id that a channel package opens first,
 * together with the channel string. It is a plain serializable bean with a getter and a setter for
 * each field.
 */
package com.pelverix.model;

import java.io.Serializable;

/** The book, chapter and hobby a channel package opens first. */
public class ChannelBookInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bookId;
    private String chapterId;
    /**
     * A plain int, so an index that was never set reads as 0.
     */
    private int chapterIndex;
    /**
     * Also a plain int, which defaults to 0 when never set.
     */
    private int hobbyId;
    private String channel;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getHobbyId() {
        return hobbyId;
    }

    public void setHobbyId(int hobbyId) {
        this.hobbyId = hobbyId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
