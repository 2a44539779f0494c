package com.yq.adt.impl;

import android.app.Activity;

/**
 * GDT ad on a reader page: the same card as the mid-chapter ad.
 */
public class ReaderPageForGDT extends ChapterMiddleForGDT {

    ReaderPageForGDT(Activity act, String appId, String adId) {
        super(act, appId, adId);
    }

    @Override
    public String getTAG() {
        return ReaderPageForGDT.class.getSimpleName();
    }
}
