/*
 * Describes a tagged group of books with layout, name, book list and an optional expiry.
 * getSimpleClone copies only id, name, layout and data source into a new instance, leaving books,
 * expiry, currentTime and hideMore behind. getResidualTime derives the remaining time from two
 * date strings that must both use the yyyy-MM-dd HH:mm:ss pattern.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

import kit.DateUtil2;

public class BookTag2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private int layout;

    private String name;

    private List<BookItem> books;

    private String expire = null;

    private String currentTime;

    private int tagDataSource = 1;
    private int tempTotalCount = -1;

    private int hideMore;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public int getHideMore() {
        return hideMore;
    }

    public List<BookItem> getBooks() {
        return books;
    }

    public int getTagDataSource() {
        return tagDataSource;
    }

    public void setTagDataSource(int tagDataSource) {
        this.tagDataSource = tagDataSource;
    }

    /**
     * Builds a new TempCard on every call, so the results are never the same instance.
     */
    public TempCard getTempCard() {
        return new TempCard(name, tagDataSource, this);
    }

    /**
     * The clone has null books and expire, so its getResidualTime returns 0.
     */
    public BookTag2 getSimpleClone() {
        BookTag2 bk = new BookTag2();
        bk.setTagDataSource(this.getTagDataSource());
        bk.setId(this.getId());
        bk.setName(this.getName());
        bk.setLayout(this.getLayout());
        return bk;
    }

    // 获取剩余时间 没有到期时间时返回0
    public long getResidualTime() {
        // Parses both strings and subtracts current from expire: with expire one hour after
        // currentTime the result is 3600000, and an expiry already passed gives a negative value.
        // currentTime is only set through setCurrentTime, so it must be filled before this call
        // whenever expire is present.
        if (expire != null && expire.length() > 0) {
            long millonsByDateStr = DateUtil2.getMillonsByDateStr(currentTime, "yyyy-MM-dd HH:mm:ss");
            return DateUtil2.getMillonsByDateStr(expire, "yyyy-MM-dd HH:mm:ss") - millonsByDateStr;
        }
        return 0;
    }

}
