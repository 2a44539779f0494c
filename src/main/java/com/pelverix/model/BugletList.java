/*
 * Holds the notice lines and the selected one; selItem is set apart from lst, so nothing here
 * ensures it belongs to the list.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;
import java.util.List;

/** The notice lines of the store page and the one shown. */
public class BugletList implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private List<Buglet> lst;
    private Buglet selItem;

    public List<Buglet> getLst() {
        return lst;
    }

    public void setLst(List<Buglet> lst) {
        this.lst = lst;
    }

    public Buglet getSelItem() {
        return selItem;
    }

    public void setSelItem(Buglet selItem) {
        this.selItem = selItem;
    }
}
