package com.pelverix.model;

/** The chapters a purchase unlocked, with their texts: a ChapterContentResponse under this name. */
public class PurchaseResult extends ChapterContentResponse {

    private static final long serialVersionUID = 1L;
}
