/*
 * Selectable list option for adapters, carrying display text, an id, a business type, an extra
 * string and flags for an arrow and a selected state. The two-argument constructor leaves type at
 * 0 and showArraw at its true default, while the four-argument one sets both; text, extra1, arrow
 * and selection stay mutable afterwards.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;

public class OptionItem implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String text;

    private String extra1;

    private int id;

    /**
     * 业务类型
     */
    private int type;

    private boolean showArraw = true;

    private boolean selected = false;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public OptionItem(String text, int id) {
        super();
        this.id = id;
        this.text = text;
    }

    public OptionItem(int id, String text, int type, boolean showArraw) {
        super();
        this.id = id;
        this.text = text;
        this.type = type;
        this.showArraw = showArraw;
    }

    public boolean isShowArraw() {
        return showArraw;
    }

    public void setShowArraw(boolean showArraw) {
        this.showArraw = showArraw;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }
}
