/*
 * Specialises AdvProxyByChapterPageV2 for the bookshelf cover slot, using the position list from
 * AdConfig's getBookShelfMF. It overrides the tt, gdt and bd factory hooks with ADUtil's
 * book-cover builders, so each accepted source gets a cover-style ad. ignore keeps gdt, tt and
 * bai_du positions, or only one source when an AdTestConfig test flag is set.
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

public class AdvProxyByBookShelfCover extends AdvProxyByChapterPageV2 {

    public AdvProxyByBookShelfCover(Activity act, String posId, PageKey pageKey) {
        super(act, posId, pageKey);
    }

    @Override
    public String getTAG() {
        return AdvProxyByBookShelfCover.class.getSimpleName();
    }

    @Override
    protected AdPositionList getAdvPosLst() {
        AdConfig adConfig = UserManager.getAdConfig();
        // Null AdConfig yields a null position list.
        if (adConfig == null) {
            return null;
        }
        return adConfig.getBookShelfMF();
    }

    @Override
    protected ADRunnable createAdByTT(String item_pos_content_id, String posId) {
        // The three factories share one pattern: the activity from wrAct, the content id, the
        // position id, and null as the last argument.
        return ADUtil.getTTBookCover(wrAct.get(), item_pos_content_id, posId, null);
    }

    @Override
    protected ADRunnable createAdByGdT(String item_pos_content_id, String posId) {
        return ADUtil.getGDTBookCover(wrAct.get(), item_pos_content_id, posId, null);
    }

    @Override
    protected ADRunnable createAdByBD(String item_pos_content_id, String posId) {
        // Handles bai_du positions, which ignore accepts in this class.
        return ADUtil.getBDBookCover(wrAct.get(), item_pos_content_id, posId, null);
    }

    @Override
    protected boolean ignore(AdPosition adp) {
        if (adp == null) {
            return true;
        }
        String adv_source = adp.getAdv_type_name();
        boolean isGdt = Adv_Type.gdt.name().equalsIgnoreCase(adv_source);
        boolean isTt = Adv_Type.tt.name().equalsIgnoreCase(adv_source);
        boolean isBaidu = Adv_Type.bai_du.name().equalsIgnoreCase(adv_source);
        // Test flags are tried in the order gdt, tt, baidu; for example, with only the baidu flag
        // on, a gdt position returns true and is skipped.
        if (AdTestConfig.is_test_gdt_adv()) {
            return !isGdt;
        }
        if (AdTestConfig.is_test_tt_adv()) {
            return !isTt;
        }
        if (AdTestConfig.is_test_baidu_adv()) {
            return !isBaidu;
        }
        // Example: a source of "TT" is kept because case is ignored, while "api_magic_mobile" is
        // skipped.
        return !isGdt && !isTt && !isBaidu;
    }
}
