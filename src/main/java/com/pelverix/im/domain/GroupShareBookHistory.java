/*
 * Holds one entry of a circle's shared-book history as an adapter item. The identity fields (book
 * id, title, size, sharer's nick name and user id) have only getters, while the cover, date,
 * source, presence flag and size text can be set. toBook copies the book fields into a new Book
 * for importing.
 */
package com.pelverix.im.domain;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A book file shared in a circle: who shared it, when, and its size. */
public class GroupShareBookHistory implements com.core.sdk.ui.adapter.AdapterItem, java.io.Serializable {

    private String bookId;
    private String bookTitle;
    /**
     * The size as a number, used by toBook; bookSizeExp holds it as display text.
     */
    private int bookSize;
    private String nickName;
    private String userId;
    private String bookCoverUrl;
    private String createDate;
    private String from;
    /**
     * A flag set from outside; nothing in this class reads or derives it.
     */
    private boolean alreadyExit;
    private String bookSizeExp;

    public String getBookId() {
        return bookId;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public int getBookSize() {
        return bookSize;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserId() {
        return userId;
    }

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public boolean isAlreadyExit() {
        return alreadyExit;
    }

    public void setAlreadyExit(boolean alreadyExit) {
        this.alreadyExit = alreadyExit;
    }

    public String getBookSizeExp() {
        return bookSizeExp;
    }

    public void setBookSizeExp(String bookSizeExp) {
        this.bookSizeExp = bookSizeExp;
    }

    /** The shared file as a book to import. */
    public com.pelverix.model.Book toBook() {
        // A new Book each call; nickName, userId, createDate, from and the two flags are not
        // carried over.
        com.pelverix.model.Book book = new com.pelverix.model.Book();
        book.setBookID(bookId);
        book.setBookTitle(bookTitle);
        book.setBookCoverURL(bookCoverUrl);
        book.setBookSize(bookSize);
        // Every book made here gets the fixed bookFrom value 2.
        book.setBookFrom(2);
        return book;
    }
}
