package com.pelverix.model;

import java.io.Serializable;

/** The card a book was shown in (tag name, data source and the card), carried to its detail. */
public class SendMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tagName;
    private int tagDataSource;
    private BookTag2 card;

    public SendMessage(String tagName, int tagDataSource, BookTag2 card) {
        this.tagName = tagName;
        this.tagDataSource = tagDataSource;
        this.card = card;
    }

    public String getTagName() {
        return tagName;
    }

    public int getTagDataSource() {
        return tagDataSource;
    }

    public BookTag2 getCard() {
        return card;
    }
}
