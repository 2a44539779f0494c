/*
 * Describes one chapter or volume title of an online book's chapter list and compares by its order
 * field, so a list of them sorts into book order. Two transient fields hold working state that
 * serialization drops: a temporary chapter index and an advert-request flag. getTitle falls back
 * to name when no title is set.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;

/**
 * A chapter of an online book as the chapter list gives it: type 2 a chapter, 1 a volume title;
 * order counts from 1; coin is the price (0 free); status 1 priced.
 */
public class ChapterInfo implements AdapterItem, Serializable, Comparable<ChapterInfo> {

    private static final long serialVersionUID = 1L;

    private String id;
    private String bookId;
    private String name;
    private String title;
    private int coin;
    private int type;
    private int order;
    private int size;
    private int words;
    private int status;
    /**
     * Transient: it is not written when serialized, so it reads back as 0 after deserialization.
     */
    private transient int tmpChapterIndex;
    /**
     * Also transient, so it comes back false after deserialization.
     */
    private transient boolean useAdvertRequest;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        // Falls back to name only when title is null. An empty title is still returned as it is.
        return title != null ? title : name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getSize() {
        return size;
    }

    public int getWords() {
        return words;
    }

    public int getStatus() {
        return status;
    }

    public int getTmpChapterIndex() {
        return tmpChapterIndex;
    }

    public void setTmpChapterIndex(int tmpChapterIndex) {
        this.tmpChapterIndex = tmpChapterIndex;
    }

    public boolean isUseAdvertRequest() {
        return useAdvertRequest;
    }

    public void setUseAdvertRequest(boolean useAdvertRequest) {
        this.useAdvertRequest = useAdvertRequest;
    }

    /** Chapters are ordered by their order in the book. */
    @Override
    public int compareTo(ChapterInfo other) {
        // Integer.compare cannot overflow the way subtracting two orders could. For example,
        // orders 3 and 7 give a negative result, so 3 sorts first. Equal orders compare as 0.
        return Integer.compare(order, other.order);
    }
}
