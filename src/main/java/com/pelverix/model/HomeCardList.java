/*
 * Groups a list of entrance icons with a list of banner cards. Both lists are returned as stored,
 * or null when absent.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class HomeCardList implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<EntranceIcon> icons;

    private List<BannerCard> cards;

    public List<EntranceIcon> getIcons() {
        return icons;
    }

    public List<BannerCard> getCards() {
        return cards;
    }
}
