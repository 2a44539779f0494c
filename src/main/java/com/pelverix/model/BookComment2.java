/*
 * A plain bean for one comment: commenter, text, integer rating, the commenting user's id and a
 * date string, each with a getter and a setter.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A book comment of the legacy comment list (bookAuthor is the commenter's nick). */
public class BookComment2 implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String bookAuthor;
    private String bookComments;
    /**
     * There is no range check, so any int is kept as the rating.
     */
    private int bookRating;
    private String bookCommentsByUserID;
    /**
     * Kept as the raw string; nothing here parses it into a time.
     */
    private String bookCommentsDate;

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBookComments() {
        return bookComments;
    }

    public void setBookComments(String bookComments) {
        this.bookComments = bookComments;
    }

    public int getBookRating() {
        return bookRating;
    }

    public void setBookRating(int bookRating) {
        this.bookRating = bookRating;
    }

    public String getBookCommentsByUserID() {
        return bookCommentsByUserID;
    }

    public void setBookCommentsByUserID(String bookCommentsByUserID) {
        this.bookCommentsByUserID = bookCommentsByUserID;
    }

    public String getBookCommentsDate() {
        return bookCommentsDate;
    }

    public void setBookCommentsDate(String bookCommentsDate) {
        this.bookCommentsDate = bookCommentsDate;
    }
}
