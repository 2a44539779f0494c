/*
 * Base of the pieces a chapter is laid out into: subclasses fix getContentType, and this class
 * carries the text or path in content plus where the piece sits in its chapter and on the page.
 * ImageContent, for one, stores its file path in content and reports type 2. All fields are plain
 * values set and read through setters and getters.
 */
package app.reader;

import java.io.Serializable;
import java.util.Map;

/**
 * One showable of a chapter: a paragraph, a line cut from it, an image or an ad slot. The content
 * type tells them apart: 1 text, 2 image, 3 chapter ad, 4 small ad.
 */
public abstract class BaseContent implements Serializable {

    /**
     * Protected so a subclass constructor can set it directly, as ImageContent does with the image
     * path.
     */
    protected String content;

    /** 0 body text, 1 section title, 2 retry text, 3 book title. */
    private int ct = 0;

    /**
     * chapterIndex, showableIndex and the start and end indexes are stored as given; this class
     * does no range checks on them.
     */
    private int chapterIndex;
    private int showableIndex;
    private int startIndexOfShowable;
    private int endIndexOfShowable;

    /** 1 chapter title, 2 second-level title. */
    private int titleType;
    private Map<String, String> ctMap;

    /**
     * These layout floats are 0 until set.
     */
    private float avgWordPadding;
    private float rawStartY;
    private float rowEndY;

    /**
     * Abstract, so every concrete piece must report its type; it is not kept in a field.
     */
    public abstract int getContentType();

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCt() {
        return ct;
    }

    public void setCt(int ct) {
        this.ct = ct;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getShowableIndex() {
        return showableIndex;
    }

    public void setShowableIndex(int showableIndex) {
        this.showableIndex = showableIndex;
    }

    public int getStartIndexOfShowable() {
        return startIndexOfShowable;
    }

    public void setStartIndexOfShowable(int startIndexOfShowable) {
        this.startIndexOfShowable = startIndexOfShowable;
    }

    public int getEndIndexOfShowable() {
        return endIndexOfShowable;
    }

    public void setEndIndexOfShowable(int endIndexOfShowable) {
        this.endIndexOfShowable = endIndexOfShowable;
    }

    public int getTitleType() {
        return titleType;
    }

    public void setTitleType(int titleType) {
        this.titleType = titleType;
    }

    public Map<String, String> getCtMap() {
        return ctMap;
    }

    public void setCtMap(Map<String, String> ctMap) {
        this.ctMap = ctMap;
    }

    public float getAvgWordPadding() {
        return avgWordPadding;
    }

    public void setAvgWordPadding(float avgWordPadding) {
        this.avgWordPadding = avgWordPadding;
    }

    public float getRawStartY() {
        return rawStartY;
    }

    public void setRawStartY(float rawStartY) {
        this.rawStartY = rawStartY;
    }

    public float getRowEndY() {
        return rowEndY;
    }

    public void setRowEndY(float rowEndY) {
        this.rowEndY = rowEndY;
    }
}
