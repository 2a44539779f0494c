/*
 * Specialises AdvProxyByChapterPageV2 for the book-list ad slot. It reads its position list from
 * the current AdConfig and builds tt and gdt ads with ADUtil's chapter ad factories. Each ad also
 * gets a bundle with load_mode set to 1, applied after the parent's extras. ignore keeps only
 * positions whose source is gdt or tt.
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

public class AdvProxyByBookLst extends AdvProxyByChapterPageV2 {

    public AdvProxyByBookLst(Activity act, String posId, PageKey pageKey) {
        super(act, posId, pageKey);
    }

    @Override
    public String getTAG() {
        return AdvProxyByBookLst.class.getSimpleName();
    }

    @Override
    protected AdPositionList getAdvPosLst() {
        // With no AdConfig loaded there is no position list, so null is returned.
        AdConfig adConfig = UserManager.getAdConfig();
        if (adConfig == null) {
            return null;
        }
        return adConfig.getBookListAd();
    }

    @Override
    protected void setCustomExtra(ADRunnable ad) {
        super.setCustomExtra(ad);
        if (ad != null) {
            // This runs after super.setCustomExtra, so this bundle is passed to setExtra after the
            // parent's call.
            Bundle bundle = new Bundle();
            bundle.putInt("load_mode", 1);
            ad.setExtra(bundle);
        }
    }

    @Override
    protected ADRunnable createAdByTT(String item_pos_content_id, String posId) {
        // Both factories take the activity from the parent's wrAct and pass null as the last
        // argument.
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
        // Names are compared without case, so "GDT" is kept; a null source name matches neither
        // check and the position is ignored.
        return !isGdt && !isTt;
    }
}
