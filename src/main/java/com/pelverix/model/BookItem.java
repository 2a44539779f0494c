/*
 * Carries one book entry from a list response and turns it into a Book through toBook. Gson binds
 * the two price fields to the JSON names preferentialPrice and primePrice, but they are held as
 * row2 and row1. tempCardName, tempCard and tmpFromStatus are the only settable fields, so a
 * caller can tag an item with its card context before converting it.
 */
package com.pelverix.model;

import analytics.BookDetail;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BookItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private int format;
    private String id;
    private String img;
    private String title;
    private String author;
    private String desc;
    private String intro;
    private int subscript;
    private List<String> categories;
    private List<String> tags;
    /**
     * row2 carries preferentialPrice and row1 carries primePrice; toBook passes them on as
     * TempRow2 and TempRow1, so the row numbers, not the JSON names, decide which slot each price
     * lands in.
     */
    @SerializedName(value = "preferentialPrice")
    private String row2;
    @SerializedName(value = "primePrice")
    private String row1;
    private String requestId;
    private String tempCardName;
    private Object tempCard;
    private int writingStatus;
    private int replaceType;
    /**
     * Starts at 1, so toBook passes 1 unless setTmpFromStatus was called first.
     */
    private int tmpFromStatus = 1;

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getDesc() {
        return desc;
    }

    public String getIntro() {
        return intro;
    }

    public Book toBook() {
        Book book = new Book();
        book.setBookID(this.getId());
        book.setBookCoverURL(this.getImg());
        book.setBookTitle(this.getTitle());
        book.setBookAuthor(this.getAuthor());
        book.setBookDesc(this.getDesc());
        book.setBookIntre(this.getIntro());
        // Only the first category and the first tag reach the Book; a null or empty list skips the
        // matching setter.
        if (this.categories != null && this.categories.size() > 0) {
            book.setCategoryName(this.categories.get(0));
        }
        book.setBookTag(this.subscript);
        if (this.tags != null && this.tags.size() > 0) {
            book.setTags(this.tags.get(0));
        }
        book.setTempRow1(this.getRow1());
        book.setTempRow2(this.getRow2());
        book.setTempCardName(this.getTempCardName());
        book.setTempCard(this.getTempCard());
        book.setRequestId(this.getRequestId());
        book.setWritestatus(writingStatus);
        // format is turned into a string by concatenation before conversion, so a format of 3 is
        // passed as "3".
        book.setBookFormat(BookDetail.convertFormat("" + format));
        book.setReplaceType(replaceType);
        book.setTmpFromStatus(tmpFromStatus);
        return book;
    }

    public String getRow1() {
        return row1;
    }

    public String getRow2() {
        return row2;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getTempCardName() {
        return tempCardName;
    }

    public void setTempCardName(String tempCardName) {
        this.tempCardName = tempCardName;
    }

    public Object getTempCard() {
        return tempCard;
    }

    public void setTempCard(Object tempCard) {
        this.tempCard = tempCard;
    }

    public void setTmpFromStatus(int tmpFromStatus) {
        this.tmpFromStatus = tmpFromStatus;
    }
}
