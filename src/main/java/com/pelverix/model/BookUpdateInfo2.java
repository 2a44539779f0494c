/*
 * ORMLite entity for table _update_extra_info that records a chapter count and an update time per
 * bookId. Setters return this so calls can be chained after getInstance.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "_update_extra_info")
public class BookUpdateInfo2 implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Primary key, so the table holds at most one row per bookId.
     */
    @DatabaseField(columnName = "bookId",id = true)
    private String bookId;

    @DatabaseField(columnName = "chapterCount")
    private int chapterCount;

    @DatabaseField(columnName = "updateTime")
    private long updateTime;

    /**
     * Sets only bookId and chapterCount; updateTime stays 0 until chained, e.g. getInstance(id,
     * 12).setUpdateTime(t). The class declares no constructor, so the implicit no-arg one is what
     * ORMLite uses to rebuild rows.
     */
    public static BookUpdateInfo2 getInstance(String bookId,int chapterCount){
        BookUpdateInfo2 result=new BookUpdateInfo2();
        result.setBookId(bookId);
        result.setChapterCount(chapterCount);
        return result;
    }

    public String getBookId() {
        return bookId;
    }

    public BookUpdateInfo2 setBookId(String bookId) {
        this.bookId = bookId;
        return this;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public BookUpdateInfo2 setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
        return this;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public BookUpdateInfo2 setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
        return this;
    }



}
