/*
 * Wraps a card object with a title and an int source code. At construction a BookTag2 card is
 * replaced by its getSimpleClone() result, any other card is kept as given, and a null card leaves
 * card null.
 */
package com.pelverix.model;

public class TempCard {
    private String title;
    private int from;
    private Object card;

    public String getTitle() {
        return title;
    }

    public int getFrom() {
        return from;
    }


    public TempCard() {

    }

    public TempCard(String title, int from, Object card) {
        this.title = title;
        this.from = from;
        if (card != null) {
            if (card instanceof BookTag2) {
                this.card = ((BookTag2) card).getSimpleClone();
            } else {
                this.card = card;
            }
        }
    }

    public static TempCard getInstance(String title, int from, Object card) {
        return new TempCard(title, from, card);
    }

    /**
     * When from is 2 the title gets a dg_ prefix, e.g. abc becomes dg_abc; any other value returns
     * the title unchanged.
     */
    public String getSendFromTitle() {
        if (from == 2) {
            return "dg_" + title;
        }
        return title;
    }

    public Object getCard() {
        return card;
    }
}
