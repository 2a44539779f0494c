/*
 * Binds AdvProxyByChapterPageV2 to the image-page C2C slot. Its positions come from AdConfig's
 * getImagePageC2C list, and tt and gdt ads are built with ADUtil's image-page C2C factories.
 * ignore accepts only gdt and tt sources. When a matching AdTestConfig test flag is on, it keeps
 * just that one source, with the gdt flag checked first.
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

public class AdvProxyByC2CNoraml extends AdvProxyByChapterPageV2 {

    public AdvProxyByC2CNoraml(Activity act, String posId, PageKey pageKey) {
        super(act, posId, pageKey);
    }

    @Override
    public String getTAG() {
        return AdvProxyByC2CNoraml.class.getSimpleName();
    }

    @Override
    protected AdPositionList getAdvPosLst() {
        AdConfig adConfig = UserManager.getAdConfig();
        // When no AdConfig is available, null is returned as the position list.
        if (adConfig == null) {
            return null;
        }
        return adConfig.getImagePageC2C();
    }

    @Override
    protected ADRunnable createAdByTT(String item_pos_content_id, String posId) {
        // Both factories take the activity from the parent's wrAct and pass null as the last
        // argument.
        return ADUtil.getImagePageADC2CForTT(wrAct.get(), item_pos_content_id, posId, null);
    }

    @Override
    protected ADRunnable createAdByGdT(String item_pos_content_id, String posId) {
        return ADUtil.getImagePageADC2CForGDT(wrAct.get(), item_pos_content_id, posId, null);
    }

    @Override
    protected boolean ignore(AdPosition adp) {
        if (adp == null) {
            return true;
        }
        String adv_source = adp.getAdv_type_name();
        boolean isGdt = Adv_Type.gdt.name().equalsIgnoreCase(adv_source);
        boolean isTt = Adv_Type.tt.name().equalsIgnoreCase(adv_source);
        // If both test flags are on, the gdt check returns first, so only gdt positions pass.
        if (AdTestConfig.is_test_gdt_adv()) {
            return !isGdt;
        }
        if (AdTestConfig.is_test_tt_adv()) {
            return !isTt;
        }
        // A null or unknown source name fails both checks, so that position is ignored.
        return !isGdt && !isTt;
    }
}
