/*
 * Vertical-scroll variant of AdvProxyByChapterPageV2 for reader pages. It forwards a position
 * index to the parent's four-argument constructor and keeps the parent's position list and ad
 * factories. It adds an ad_style extra of ADStyle.READER_PAGE_VERTICAL to each non-null ad,
 * applied after the parent's extras. ignore accepts gdt, tt, bai_du and api_magic_mobile sources,
 * or only one of them when an AdTestConfig test flag is on.
 */
package com.pelverix.adt;

import adconfig.AdTestConfig;
import ad.model.AdPosition;

import app.stat.PageKey;

import android.app.Activity;
import android.os.Bundle;

import com.yq.adt.ADRunnable;
import com.yq.adt.ADStyle;
import com.yq.adt.Adv_Type;

/**
 * 上下滑动广告的广告服务
 */

public class AdvProxyByChapterPageVer extends AdvProxyByChapterPageV2 {

    public AdvProxyByChapterPageVer(Activity act, String itemPosAndSourceName, PageKey pageKey, int posIndex) {
        // posIndex is forwarded unchanged; this class does not read it itself.
        super(act, itemPosAndSourceName, pageKey, posIndex);
    }

    @Override
    public String getTAG() {
        return AdvProxyByChapterPageVer.class.getSimpleName();
    }

    @Override
    protected void setCustomExtra(ADRunnable ad) {
        super.setCustomExtra(ad);
        if (ad != null) {
            // The style constant is set after super.setCustomExtra, so this bundle follows the
            // parent's in the setExtra calls.
            Bundle bundle = new Bundle();
            bundle.putInt("ad_style", ADStyle.READER_PAGE_VERTICAL);
            ad.setExtra(bundle);
        }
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
        boolean isApiMagic = Adv_Type.api_magic_mobile.name().equalsIgnoreCase(adv_source);
        // Test flags are tried in the order gdt, tt, baidu, api; for example, with the tt and api
        // flags both on, only tt positions pass.
        if (AdTestConfig.is_test_gdt_adv()) {
            return !isGdt;
        }
        if (AdTestConfig.is_test_tt_adv()) {
            return !isTt;
        }
        if (AdTestConfig.is_test_baidu_adv()) {
            return !isBaidu;
        }
        if (AdTestConfig.is_test_api_adv()) {
            return !isApiMagic;
        }
        // Outside test mode, any of the four source names is kept, compared without case, and
        // everything else is skipped.
        return !isGdt
                && !isTt
                && !isBaidu
                && !isApiMagic;
    }

}
