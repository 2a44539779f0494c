/*
 * Describes one page image by its URL, its size and its position within a chapter.
 */
package com.pelverix.model;

import java.io.Serializable;

/** A page image of a cartoon chapter. */
public class BookPage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * url, width and height have getters only, while chapterIndex, pageIndex and pageSize can also
     * be set through setters.
     */
    private String url;
    private int chapterIndex;
    private int pageIndex;
    private int width;
    private int height;
    private int pageSize;

    public String getUrl() {
        return url;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
