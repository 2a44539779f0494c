/*
 * Adapts AdvProxyByReadingBanner to the bookshelf banner slot, whose positions come from
 * AdConfig's bookshelf banner list. Each ad gets KEY_BANNER_READING_TYPE set to 1, applied after
 * the parent's extras. ignore keeps gdt, tt and bai_du positions. When an AdTestConfig test flag
 * is on, only that one source is kept, and the flags are checked in the order gdt, tt, baidu.
 */
package com.pelverix.adt;

import ad.model.AdConfig;
import adconfig.AdTestConfig;
import ad.model.AdPosition;
import ad.model.AdPositionList;

import app.stat.PageKey;

import android.app.Activity;
import android.os.Bundle;

import com.pelverix.util.UserManager;
import com.yq.adt.ADRunnable;
import com.yq.adt.Adv_Type;

public class AdvProxyByBookShelfBanner extends AdvProxyByReadingBanner {

    public AdvProxyByBookShelfBanner(Activity act, String posId, PageKey pageKey) {
        super(act, posId, pageKey);
    }

    @Override
    public String getTAG() {
        return AdvProxyByBookShelfBanner.class.getSimpleName();
    }

    @Override
    protected AdPositionList getAdvPosLst() {
        AdConfig adConfig = UserManager.getAdConfig();
        if (adConfig == null) {
            // Without an AdConfig, null is returned as the position list.
            return null;
        }
        return adConfig.getBookShelfBanner();
    }

    @Override
    protected void setCustomExtra(ADRunnable ad) {
        super.setCustomExtra(ad);
        // ad is used here without a null check, so callers must pass a non-null ad.
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_BANNER_READING_TYPE", 1);
        ad.setExtra(bundle);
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
        // The first test flag that is on decides; for example, with both the gdt and tt flags on,
        // a tt position is ignored because the gdt check returns first.
        if (AdTestConfig.is_test_gdt_adv()) {
            return !isGdt;
        }
        if (AdTestConfig.is_test_tt_adv()) {
            return !isTt;
        }
        if (AdTestConfig.is_test_baidu_adv()) {
            return !isBaidu;
        }
        // Outside test mode, gdt, tt and bai_du sources are kept and every other source name is
        // skipped.
        return !isGdt && !isTt && !isBaidu;
    }
}
