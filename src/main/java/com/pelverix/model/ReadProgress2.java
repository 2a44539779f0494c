/*
 * ORMLite entity for table _UpdateProgressParam that stores a reading position together with book
 * metadata. The five-argument constructor fills only the position fields: book id, chapter,
 * position within the chapter, overall percent and last read date as text. sid, userId and the
 * metadata are filled afterwards through setters. The no-arg constructor is the one ORMLite uses
 * to rebuild rows.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "_UpdateProgressParam")
public class ReadProgress2 {

    /**
     * Primary key: two objects with the same sid map to one row, so sid, not bookid, decides which
     * record a save touches.
     */
    @DatabaseField(columnName = "sid", id = true)
    private String sid;

    @DatabaseField(columnName = "user_id")
    private String userId;

    @DatabaseField(columnName = "book_id")
    private String bookid;

    @DatabaseField(columnName = "chapter")
    private int chapter;

    @DatabaseField(columnName = "perInChapter")
    private float perInChapter;

    @DatabaseField(columnName = "totalPercent")
    private float totalPercent;

    @DatabaseField(columnName = "lastReadDate")
    private String lastReadDate;

    /**
     * This and the metadata columns below are public and also have setters, so they can be written
     * either way; none of them has a getter.
     */
    @DatabaseField(columnName = "bookTitle")
    public String bookTitle;

    @DatabaseField(columnName = "bookAuthor")
    public String bookAuthor;

    @DatabaseField(columnName = "bookCoverURL")
    public String bookCoverURL;

    @DatabaseField(columnName = "bookSize")
    public long bookSize;

    @DatabaseField(columnName = "bookScore")
    public int bookScore;

    @DatabaseField(columnName = "ebookURL")
    public String ebookURL;

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public int getChapter() {
        return chapter;
    }

    public float getPerInChapter() {
        return perInChapter;
    }

    public float getTotalPercent() {
        return totalPercent;
    }

    public String getLastReadDate() {
        return lastReadDate;
    }


    public ReadProgress2() {

    }

    /**
     * Leaves sid and userId null, so sid has to be set through setSid before the object can be
     * keyed in the table.
     */
    public ReadProgress2(String bookid, int chapter, float perInChapter, float totalPercent, String lastReadDate) {
        this.bookid = bookid;
        this.chapter = chapter;
        this.perInChapter = perInChapter;
        this.totalPercent = totalPercent;
        this.lastReadDate = lastReadDate;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public void setBookCoverURL(String bookCoverURL) {
        this.bookCoverURL = bookCoverURL;
    }

    public void setBookSize(long bookSize) {
        this.bookSize = bookSize;
    }

    public void setBookScore(int bookScore) {
        this.bookScore = bookScore;
    }

    public void setEbookURL(String ebookURL) {
        this.ebookURL = ebookURL;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
