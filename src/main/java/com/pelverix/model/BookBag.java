/*
 * Holds one book bag and converts it into a BagCard view model through toHotModelByBag, its only
 * public method.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

import kit.DateUtil2;

public class BookBag implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private int index;

    private String intro;

    private String title;

    private int num;

    private int goldNum;

    private String endTime;

    private List<String> urls;

    public BagCard toHotModelByBag() {
        BagCard bagCard = new BagCard();
        bagCard.setId(id);
        bagCard.setIntro(intro);
        bagCard.setBagIndex(index);
        bagCard.setTitle(title);
        bagCard.setBookCount(num);
        // The current price is fixed at 1 and the original price is that plus goldNum, so a
        // goldNum of 9 yields an original price of 10.
        bagCard.setCurrentCoin(1);
        bagCard.setOriginalCoin(bagCard.getCurrentCoin() + goldNum);
        bagCard.setCovers(urls);
        // A parse failure on endTime is printed and swallowed, so setEndTime is skipped while
        // every other card field is already filled.
        try {
            bagCard.setEndTime(DateUtil2.getMillonsByDateStr(endTime, "yyyy-MM-dd HH:mm:ss"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bagCard;

    }

}
