/*
 * Mid-chapter TT card ad that relies on ReaderPageForTTMode for loading and showing, adding only
 * its log tag and the page-card layout.
 */
package com.yq.adt.impl;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

public class ChapterMiddleForTT extends ReaderPageForTTMode {

    public ChapterMiddleForTT(Activity act, String appId, String adId) {
        super(act, appId, adId);
    }

    @Override
    protected String getTAG() {
        return ChapterMiddleForTT.class.getSimpleName();
    }

    @Override
    public View getAdvertEntityView(View convertView, Object obj) {
        // Inflates for any obj, with no type check.
        LayoutInflater li = LayoutInflater.from(getAct());
        return li.inflate(R.layout.layout_adv_for_tt_page_card, null);
    }
}
