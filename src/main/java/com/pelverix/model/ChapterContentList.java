package com.pelverix.model;

/** Chapter texts of a reply: a PurchaseResult under this name. */
public class ChapterContentList extends PurchaseResult {

    private static final long serialVersionUID = 1L;
}
