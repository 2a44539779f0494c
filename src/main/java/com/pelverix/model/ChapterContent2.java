/*
 * Holds one online chapter's text as read and cached: the chapter ID and its content string. It
 * also keeps the coins recorded as used and a user id, and, for a cartoon, a list of BookPage
 * entries next to the page JSON in content.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/** The text of an online chapter (for a cartoon the JSON of its pages), as read and cached. */
public class ChapterContent2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ID;
    private String content;
    private int selfUsedCoin;
    private String selfUserId;
    /**
     * Kept apart from content, and nothing here keeps the two in step. A caller that sets one must
     * update the other itself.
     */
    private List<BookPage> cartoonList;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSelfUsedCoin() {
        return selfUsedCoin;
    }

    public void setSelfUsedCoin(int selfUsedCoin) {
        this.selfUsedCoin = selfUsedCoin;
    }

    public String getSelfUserId() {
        return selfUserId;
    }

    public void setSelfUserId(String selfUserId) {
        this.selfUserId = selfUserId;
    }

    public List<BookPage> getCartoonList() {
        return cartoonList;
    }

    public void setCartoonList(List<BookPage> cartoonList) {
        this.cartoonList = cartoonList;
    }
}
