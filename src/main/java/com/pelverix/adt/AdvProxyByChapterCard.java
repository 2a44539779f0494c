/*
 * Configures AdvProxyByChapterPageV2 for chapter content cards. Its positions come from AdConfig's
 * getChapterContent list, and ads are built by ADUtil's chapter-middle factories for the tt, gdt
 * and bd hooks. ignore accepts gdt and tt sources only. When an AdTestConfig test flag is on, it
 * narrows to a single source, with gdt tested before tt.
 */
package com.pelverix.adt;

import ad.model.AdConfig;
import adconfig.AdTestConfig;
import ad.model.AdPosition;
import ad.model.AdPositionList;

import app.stat.PageKey;

import android.app.Activity;

import com.pelverix.util.UserManager;
import com.yq.adt.ADRunnable;
import com.yq.adt.ADUtil;
import com.yq.adt.Adv_Type;

public class AdvProxyByChapterCard extends AdvProxyByChapterPageV2 {

    public AdvProxyByChapterCard(Activity act, String posId, PageKey pageKey) {
        super(act, posId, pageKey);
    }

    @Override
    public String getTAG() {
        return AdvProxyByChapterCard.class.getSimpleName();
    }

    @Override
    protected AdPositionList getAdvPosLst() {
        AdConfig adConfig = UserManager.getAdConfig();
        // If no AdConfig is loaded, the position list is null.
        if (adConfig == null) {
            return null;
        }
        return adConfig.getChapterContent();
    }

    @Override
    protected ADRunnable createAdByTT(String item_pos_content_id, String posId) {
        // Each factory passes the activity from wrAct, the content and position ids, and null as
        // the last argument.
        return ADUtil.getChapterMiddleADForTT(wrAct.get(), item_pos_content_id, posId, null);
    }

    @Override
    protected ADRunnable createAdByGdT(String item_pos_content_id, String posId) {
        return ADUtil.getChapterMiddleADForGDT(wrAct.get(), item_pos_content_id, posId, null);
    }

    @Override
    protected ADRunnable createAdByBD(String item_pos_content_id, String posId) {
        // Uses the bd chapter-middle builder with the same argument pattern as the tt and gdt
        // factories.
        return ADUtil.getChapterMiddleADForBD(wrAct.get(), item_pos_content_id, posId, null);
    }

    @Override
    protected boolean ignore(AdPosition adp) {
        if (adp == null) {
            return true;
        }
        String adv_source = adp.getAdv_type_name();
        boolean isGdt = Adv_Type.gdt.name().equalsIgnoreCase(adv_source);
        boolean isTt = Adv_Type.tt.name().equalsIgnoreCase(adv_source);
        // Example: with only the tt test flag on, a gdt position returns true here and is skipped.
        if (AdTestConfig.is_test_gdt_adv()) {
            return !isGdt;
        }
        if (AdTestConfig.is_test_tt_adv()) {
            return !isTt;
        }
        // Outside test mode, a position is kept only if its source name equals gdt or tt, ignoring
        // case.
        return (!isGdt) && (!isTt);
    }
}
