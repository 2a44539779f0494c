/*
 * Adapter item for one hobby category, holding an id string, a name, its ChannelItem3 list and a
 * settable VIP flag.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;
import java.util.List;

public class HobbyCategory implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private List<ChannelItem3> cats;

    private boolean isChecked = false;

    private boolean isVip = false;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ChannelItem3> getCats() {
        return cats;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    /**
     * Parses id as an int; a null, empty or non-numeric id makes parseInt throw and falls back to
     * 2, so "7" gives 7 and "abc" gives 2.
     */
    public int getHobbyIdByTypename() {
        try {
            return Integer.parseInt(id);
        } catch (Exception e) {
            return 2;
        }
    }
}
