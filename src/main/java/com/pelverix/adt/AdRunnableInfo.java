package com.pelverix.adt;

import java.util.List;

/**
 * The ads of one priority group, tried in list order.
 */
public class AdRunnableInfo {
    private final String pri;
    private final List<AdvItem> itemLst;

    public AdRunnableInfo(String pri, List<AdvItem> itemLst) {
        this.pri = pri;
        this.itemLst = itemLst;
    }

    public String getPri() {
        return pri;
    }

    public List<AdvItem> getItemLst() {
        return itemLst;
    }
}
