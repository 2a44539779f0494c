/*
 * Describes one payment option shown as a list item: its PayType, label text, icon int and the
 * list of PayConfig2 amounts it offers. Type, text and icon are fixed by the three-argument
 * constructor, while levels is attached later.
 */
package com.pelverix.model;

import recharge.PayConfig2;
import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.pay.PayType;

import java.io.Serializable;
import java.util.List;

public class PayItem implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;
    private PayType type;
    private String text;
    private int icon;

    /**
     * 面额列表
     */
    private List<PayConfig2> levels;

    public String getText() {
        return text;
    }

    public PayType getType() {
        return type;
    }

    public int getIcon() {
        return icon;
    }

    public PayItem(PayType type, String text, int icon) {
        this.type = type;
        this.text = text;
        this.icon = icon;
    }

    /**
     * Leaves type and text null and icon 0 with no setter to change them; only levels can be
     * filled in later.
     */
    public PayItem()
    {

    }

    public List<PayConfig2> getLevels() {
        return levels;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show here too.
     */
    public void setLevels(List<PayConfig2> levels) {
        this.levels = levels;
    }
}
