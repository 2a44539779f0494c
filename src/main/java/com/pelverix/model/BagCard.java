/*
 * A book bag offer of the store page, held as plain fields that each have a getter and a setter,
 * with no logic tying any two together.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;
import java.util.List;

/** A book bag offer of the store page. */
public class BagCard implements AdapterItem, Serializable {

    /**
     * A fixed id keeps serialized cards readable after the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String intro;
    private int bagIndex;
    private int bookCount;
    /**
     * currentCoin and originalCoin are stored independently; nothing here keeps one at or below
     * the other.
     */
    private int currentCoin;
    private int originalCoin;
    /**
     * Null until set; getCovers may return null.
     */
    private List<String> covers;
    /**
     * A raw long; this class sets no unit or time zone, and a new card holds 0.
     */
    private long endTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getBagIndex() {
        return bagIndex;
    }

    public void setBagIndex(int bagIndex) {
        this.bagIndex = bagIndex;
    }

    public int getBookCount() {
        return bookCount;
    }

    public void setBookCount(int bookCount) {
        this.bookCount = bookCount;
    }

    public int getCurrentCoin() {
        return currentCoin;
    }

    public void setCurrentCoin(int currentCoin) {
        this.currentCoin = currentCoin;
    }

    public int getOriginalCoin() {
        return originalCoin;
    }

    public void setOriginalCoin(int originalCoin) {
        this.originalCoin = originalCoin;
    }

    public List<String> getCovers() {
        return covers;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getCovers.
     */
    public void setCovers(List<String> covers) {
        this.covers = covers;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
