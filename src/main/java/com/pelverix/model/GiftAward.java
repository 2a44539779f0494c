/*
 * Read-only record of one gift award: the gift's icon and name, the nickname of the person who won
 * it and the award time. It can serve as an adapter item.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;

/**
* 送豆中奖信息模型
**/
public class GiftAward implements AdapterItem,Serializable{

    private static final long serialVersionUID = 1L;

    private String giftIcon;

    private String giftName;

    private String nickName;

    /**
     * The award time is kept as text, so any ordering or formatting is left to whoever displays
     * it.
     */
    private String awardTime;

    public String getGiftIcon() {
        return giftIcon;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAwardTime() {
        return awardTime;
    }
}
