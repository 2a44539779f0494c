/*
 * Keeps a single shared instance of the reader context. The favourite-book methods are
 * synchronized on it and work on a private list; the other setters are not synchronized and return
 * this, so calls can be chained.
 */
package com.yq.adt;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide reader context sent along with ad requests: the page being read and the books the
 * user keeps (most recent last, at most MAX_BOOKS, no repeats).
 */
public class ShareRequestParam {
    /**
     * With 10 books kept, adding an 11th new id drops the one at index 0.
     */
    private static final int MAX_BOOKS = 10;
    private static final ShareRequestParam INSTANCE = new ShareRequestParam();

    private final List<String> favoriteBook = new ArrayList<>();
    private int sex;
    private String pageId, pageTitle, contentCategory, contentLabel;

    public static ShareRequestParam getInstance() {
        return INSTANCE;
    }

    public synchronized List<String> getFavoriteBook() {
        // Hands out a copy, so callers can iterate it without holding the lock and cannot change
        // the kept list.
        return new ArrayList<>(favoriteBook);
    }

    public synchronized ShareRequestParam putFavoriteBookId(String bookId) {
        // Null, empty and blank ids are ignored; other ids are stored untrimmed, so " a" and "a"
        // count as different books.
        if (bookId == null || bookId.trim().length() == 0) {
            return this;
        }
        // Removing first moves a repeat to the end: [a, b] plus a gives [b, a], the size stays the
        // same and nothing is dropped.
        favoriteBook.remove(bookId);
        favoriteBook.add(bookId);
        if (favoriteBook.size() > MAX_BOOKS) {
            favoriteBook.remove(0);
        }
        return this;
    }

    public int getSex() {
        return sex;
    }

    public ShareRequestParam setSex(int sex) {
        this.sex = sex;
        return this;
    }

    public String getPageId() {
        return pageId;
    }

    public ShareRequestParam setPageId(String pageId) {
        this.pageId = pageId;
        return this;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public ShareRequestParam setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
        return this;
    }

    public String getContentCategory() {
        return contentCategory;
    }

    public ShareRequestParam setContentCategory(String contentCategory) {
        this.contentCategory = contentCategory;
        return this;
    }

    public String getContentLabel() {
        return contentLabel;
    }

    public ShareRequestParam setContentLabel(String contentLabel) {
        this.contentLabel = contentLabel;
        return this;
    }
}
