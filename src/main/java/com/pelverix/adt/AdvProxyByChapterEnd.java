/*
 * Configures AdvProxyByChapterPageV2 with the position list from AdConfig's getBookSearch_result
 * and builds tt and gdt ads with ADUtil's chapter ad factories. Each ad also gets load_mode set to
 * 1, applied after the parent's extras. ignore accepts gdt and tt sources with no AdTestConfig
 * override, so test flags do not change the result here.
 */
package com.pelverix.adt;

import ad.model.AdConfig;
import ad.model.AdPosition;
import ad.model.AdPositionList;

import app.stat.PageKey;

import android.app.Activity;
import android.os.Bundle;

import com.pelverix.util.UserManager;
import com.yq.adt.ADRunnable;
import com.yq.adt.ADUtil;
import com.yq.adt.Adv_Type;

/**
 * 章节末尾广告
 */

public class AdvProxyByChapterEnd extends AdvProxyByChapterPageV2 {

    public AdvProxyByChapterEnd(Activity act, String posId, PageKey pageKey) {
        super(act, posId, pageKey);
    }

    @Override
    public String getTAG() {
        return AdvProxyByChapterEnd.class.getSimpleName();
    }

    @Override
    protected AdPositionList getAdvPosLst() {
        AdConfig adConfig = UserManager.getAdConfig();
        // No AdConfig means no position list, so null is returned.
        if (adConfig == null) {
            return null;
        }
        return adConfig.getBookSearch_result();
    }

    @Override
    protected void setCustomExtra(ADRunnable ad) {
        super.setCustomExtra(ad);
        if (ad != null) {
            // A null ad is skipped, and the bundle is applied only after the parent's extras.
            Bundle bundle = new Bundle();
            bundle.putInt("load_mode", 1);
            ad.setExtra(bundle);
        }
    }

    @Override
    protected ADRunnable createAdByTT(String item_pos_content_id, String posId) {
        // These are the same chapter ad factories the book-list proxy uses, with the activity from
        // wrAct and null as the last argument.
        return ADUtil.getChapterADForTT(wrAct.get(), item_pos_content_id, posId, null);
    }

    @Override
    protected ADRunnable createAdByGdT(String item_pos_content_id, String posId) {
        return ADUtil.getChapterADForGDT(wrAct.get(), item_pos_content_id, posId, null);
    }

    @Override
    protected boolean ignore(AdPosition adp) {
        if (adp == null) {
            return true;
        }
        String adv_source = adp.getAdv_type_name();
        boolean isGdt = Adv_Type.gdt.name().equalsIgnoreCase(adv_source);
        boolean isTt = Adv_Type.tt.name().equalsIgnoreCase(adv_source);
        // A null or unrecognised source name fails both checks, so the position is ignored.
        return (!isGdt) && (!isTt);
    }
}
