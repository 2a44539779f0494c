/*
 * Holds a user profile as shown to others: the UserInfo2 user, counts of read times, read books
 * and praises, a VIP flag, a comment list, a book list, a favourite-book list and the friend
 * relation to the current user. Only isvip, books, storeBooks and friendStatus can be changed
 * here; the other fields have getters only.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * 用户模型信息
 */
public class UserProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    private UserInfo2 user;

    private int readTimes;

    private int readBooks;//书籍

    private int praises;

    private boolean isvip;

    private List<CommentItem> comments;

    private List<Book> books;

    /**
     * 收藏的书籍列表
     */
    private List<Book> storeBooks;

    /**
     * 对方与我的好友关系
     */
    private int friendStatus = -1;

    public UserInfo2 getUser() {
        return user;
    }

    public int getReadTimes() {
        return readTimes;
    }

    public int getReadBooks() {
        return readBooks;
    }

    public int getPraises() {
        return praises;
    }

    public boolean isvip() {
        return isvip;
    }

    public void setIsvip(boolean isvip){
        this.isvip=isvip;
    }

    public List<Book> getBooks() {
        return books;
    }

    /**
     * Stores the list reference as given, so later changes to the caller's list show here too.
     */
    public void setBooks(List<Book> books) {
        this.books = books;
    }

    public List<CommentItem> getComments() {
        return comments;
    }

    public List<Book> getStoreBooks() {
        return storeBooks;
    }

    public void setStoreBooks(List<Book> storeBooks) {
        this.storeBooks = storeBooks;
    }

    /**
     * Returns the initial -1 until setFriendStatus changes it.
     */
    public int getFriendStatus() {
        return friendStatus;
    }

    public void setFriendStatus(int friendStatus) {
        this.friendStatus = friendStatus;
    }
}
