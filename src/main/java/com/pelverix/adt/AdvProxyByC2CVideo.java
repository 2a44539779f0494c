/*
 * Binds AdvProxyByChapterPageV2 to the video-page C2C slot. Its positions come from AdConfig's
 * getVideoPageC2C list, and tt and gdt ads are built with ADUtil's video-page C2C factories.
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

public class AdvProxyByC2CVideo extends AdvProxyByChapterPageV2 {

    public AdvProxyByC2CVideo(Activity act, String posId, PageKey pageKey) {
        super(act, posId, pageKey);
    }

    @Override
    public String getTAG() {
        return AdvProxyByC2CVideo.class.getSimpleName();
    }

    @Override
    protected AdPositionList getAdvPosLst() {
        AdConfig adConfig = UserManager.getAdConfig();
        // A missing AdConfig gives a null position list.
        if (adConfig == null) {
            return null;
        }
        return adConfig.getVideoPageC2C();
    }

    @Override
    protected ADRunnable createAdByTT(String item_pos_content_id, String posId) {
        // The activity comes from the parent's wrAct, and null is passed as the last argument.
        return ADUtil.getVideoPageADC2CForTT(wrAct.get(), item_pos_content_id, posId, null);
    }

    @Override
    protected ADRunnable createAdByGdT(String item_pos_content_id, String posId) {
        return ADUtil.getVideoPageADC2CForGDT(wrAct.get(), item_pos_content_id, posId, null);
    }

    @Override
    protected boolean ignore(AdPosition adp) {
        if (adp == null) {
            return true;
        }
        String adv_source = adp.getAdv_type_name();
        boolean isGdt = Adv_Type.gdt.name().equalsIgnoreCase(adv_source);
        boolean isTt = Adv_Type.tt.name().equalsIgnoreCase(adv_source);
        // With both test flags on, only gdt positions survive because the gdt check returns first.
        if (AdTestConfig.is_test_gdt_adv()) {
            return !isGdt;
        }
        if (AdTestConfig.is_test_tt_adv()) {
            return !isTt;
        }
        // Case-insensitive match; any other source, or a null name, is ignored.
        return !isGdt && !isTt;
    }
}
