/*
 * Holds one page of CardItem lists in three groups (fixed, today activity, more wonderful) plus an
 * isEnd flag, all exposed only through getters.
 */
package ad.model;

import app.response.CardItem;

import java.io.Serializable;
import java.util.List;

public class CardPage implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<CardItem> fixedCards;
    private List<CardItem> todayActivityCards;
    private List<CardItem> moreWonderfulCards;
    /**
     * Getters return the stored references unchanged, so any of the lists may be null.
     */
    private boolean isEnd;

    public boolean isEnd() {
        return isEnd;
    }

    public List<CardItem> getFixedCards() {
        return fixedCards;
    }

    public List<CardItem> getTodayActivityCards() {
        return todayActivityCards;
    }

    public List<CardItem> getMoreWonderfulCards() {
        return moreWonderfulCards;
    }
}
