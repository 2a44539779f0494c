package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/** The chapters a purchase unlocked, with their texts. */
public class PurchaseResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ChapterContent2> contentlist;

    public List<ChapterContent2> getContentlist() {
        return contentlist;
    }
}
