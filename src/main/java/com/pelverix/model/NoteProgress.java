/*
 * A mutable bean describing one note: the book and chapter it belongs to, where the marked text
 * sits, the remark written on it and its timestamps. Every field has a plain getter and setter
 * with no checks, so the object can be built field by field before it is sent or stored. Because a
 * chapterIndex of -1 turns the object into a delete, anyone filling it must set chapterIndex on
 * purpose: the int default is 0, which reads as an ordinary chapter.
 */
package com.pelverix.model;

import java.io.Serializable;

/** A note as the server stores it; chapterIndex -1 deletes the note of rawID. */
public class NoteProgress implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bookID;
    /**
     * rawID is the key a chapterIndex of -1 deletes by, so it must be set for a delete to name its
     * note.
     */
    private String rawID;
    private String rawType;
    private String rawPosition;
    private String chapterID;
    private int chapterIndex;
    private String remark;
    /**
     * Both dates are kept as raw strings; no format is checked or parsed here.
     */
    private String lastupdateDate;
    private String createDate;
    private String bookName;
    private String chapterName;
    private String origText;
    /**
     * persent is a plain float with no range enforced by this class.
     */
    private float persent;
    private String fileName;

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public String getRawID() {
        return rawID;
    }

    public void setRawID(String rawID) {
        this.rawID = rawID;
    }

    public String getRawType() {
        return rawType;
    }

    public void setRawType(String rawType) {
        this.rawType = rawType;
    }

    public String getRawPosition() {
        return rawPosition;
    }

    public void setRawPosition(String rawPosition) {
        this.rawPosition = rawPosition;
    }

    public String getChapterID() {
        return chapterID;
    }

    public void setChapterID(String chapterID) {
        this.chapterID = chapterID;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLastupdateDate() {
        return lastupdateDate;
    }

    public void setLastupdateDate(String lastupdateDate) {
        this.lastupdateDate = lastupdateDate;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getOrigText() {
        return origText;
    }

    public void setOrigText(String origText) {
        this.origText = origText;
    }

    public float getPersent() {
        return persent;
    }

    public void setPersent(float persent) {
        this.persent = persent;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
