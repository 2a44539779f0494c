/*
 * Supplies reading-page banner ads, taking positions from the config's banner list and building
 * them through the TT, GDT or Baidu factories from ADUtil. The TT banner is built into
 * adContainer, so setAdContainer must run before a TT ad is created or null is passed instead.
 * Every created ad is tagged with a Bundle marking the reading banner type. ignore() keeps only
 * positions of those three networks, narrowed to one network while an AdConfig2 test flag is on.
 */
package com.pelverix.adt;

import ad.model.AdConfig;
import ad.model.AdConfig2;
import ad.model.AdPosition;
import ad.model.AdPositionList;

import app.stat.PageKey;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.core.sdk.core.Logger;
import com.pelverix.util.UserManager;
import com.yq.adt.ADFactory;
import com.yq.adt.ADRunnable;
import com.yq.adt.ADUtil;
import com.yq.adt.Adv_Type;

/**
 * 阅读页横幅广告代理
 */
public class AdvProxyByReadingBanner extends AdvProxyByChapterPageV2 {


    /**
     * Target view for TT banners only; the GDT and Baidu factories are not given it.
     */
    private ViewGroup adContainer;


    /**
     * Returns this so the call can be chained right after construction.
     */
    public AdvProxyByReadingBanner setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
        return this;
    }

    public AdvProxyByReadingBanner(Activity activity, String h5Url, PageKey page) {
        super(activity,h5Url, page);
    }

    @Override
    public String getTAG() {
        return AdvProxyByReadingBanner.class.getSimpleName();
    }

    @Override
    protected AdPositionList getAdvPosLst() {
        AdConfig adConfig = UserManager.getAdConfig();
        if (adConfig == null) {
            return null;
        }
        return adConfig.getBanner();
    }


    @Override
    protected void setCustomExtra(ADRunnable ar) {
        // The parent's extra setup runs first, then the ad gets a Bundle with
        // KEY_BANNER_READING_TYPE set to 1.
        super.setCustomExtra(ar);
        Bundle extra=new Bundle();
        extra.putInt("KEY_BANNER_READING_TYPE",1);
        ar.setExtra(extra);
    }

    @Override
    protected ADRunnable createAdByTT(String appID, String codeID) {
        ADFactory ttAdManager= ADUtil.getFactoryByTT();
        // A missing factory is logged and yields null, so this position produces no ad.
        if(ttAdManager==null){
            Logger.e(getTAG(),"createAdByTT(),factory is null");
            return null;
        }

        return ttAdManager.createBannerForTTReadingMode(wrAct.get(),appID,codeID,adContainer);
    }

    @Override
    protected ADRunnable createAdByGdT(String appID, String codeID) {

        ADFactory gdtADManager= ADUtil.getFactoryByGDT();

        if(gdtADManager==null){
            Logger.e(getTAG(),"createAdByGdT(),factory is null");
            return null;
        }

        return gdtADManager.createBannerForGDTReading(wrAct.get(),appID,codeID);
    }

    @Override
    protected ADRunnable createAdByBD(String appID, String codeID) {
        ADFactory baiduADManager=ADUtil.getFactoryByBaidu();
        if(baiduADManager==null){
            Logger.e(getTAG(),"createAdByBD(),factory is null");
            return null;
        }
        return baiduADManager.createBannerForBDReading(wrAct.get(),appID,codeID);
    }

    @Override
    protected boolean ignore(AdPosition adPos) {
        // A null position is always skipped.
        if(adPos==null) return true;
        String adType=adPos.getAdv_type_name();
        boolean good_gdt=Adv_Type.gdt.name().equalsIgnoreCase(adType);
        boolean good_tt= Adv_Type.tt.name().equalsIgnoreCase(adType);
        boolean good_bai_du= Adv_Type.bai_du.name().equalsIgnoreCase(adType);
        // Test flags are checked in the order gdt, tt, Baidu and the first one set wins: with both
        // gdt and tt flags on, a tt position is ignored and a gdt one kept.
        if(AdConfig2.is_test_gdt_adv()){
            return !good_gdt;
        }
        if(AdConfig2.is_test_tt_adv()){
            return !good_tt;
        }

        if(AdConfig2.is_test_baidu_adv()){
            return !good_bai_du;
        }

        // Without test flags a position survives if its type name matches gdt, tt or bai_du
        // ignoring case, so "TT" is kept and "sig_mob" ignored.
        return !good_gdt&&!good_tt&&!good_bai_du;
    }
}
