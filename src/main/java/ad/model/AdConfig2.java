/*
 * Turns a list of per-slot ad entries into an AdConfig whose AdPositionList objects hold the
 * positions for each slot, and also carries a show/open flag pair and a list of OperateAd items.
 * toAdvPosResult walks configs in order and maps each entry's numeric source to an Adv_Type name.
 * It skips closed entries and routes the rest by numeric position into the matching list through
 * bindValue. After that loop, in debug mode, one of four static test checks can append fixed extra
 * positions for a single ad network. ab_test_ad_platform is static, so every instance shares the
 * same test selection.
 */
package ad.model;

import com.core.sdk.core.Logger;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.OperateAd;
import com.yq.adt.ADStyle;
import com.yq.adt.Adv_Type;

import app.device.DeviceInfo;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AdConfig2 implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = AdConfig2.class.getSimpleName();

    /**
     * Shared test selector read by the is_test_* checks: 1 picks GDT, 2 TT, 3 Baidu and 4 the API
     * network. At its initial value 0 none of those checks pass. Because it is an AtomicInteger,
     * each get sees the latest stored value from any thread.
     */
    private static final AtomicInteger ab_test_ad_platform = new AtomicInteger(0);

    private boolean isShow, isOpen;
    private List<AdInfo> configs;
    private List<OperateAd> operateAds;

    /**
     * True only when both flags are true; setResult always writes them together.
     */
    public boolean isResult() {
        return isShow && isOpen;
    }

    /**
     * Sets both flags to the same value, so after setResult(true) isResult returns true and after
     * setResult(false) it returns false.
     */
    public void setResult(boolean isOpen) {
        this.isOpen = isOpen;
        this.isShow = isOpen;
    }

    /**
     * A null or empty configs list logs an error and the loop adds nothing, though debug test
     * entries can still be appended afterwards. Each open entry goes into at most one list,
     * because every position check compares the one value against distinct numbers. Positions with
     * no branch, such as 15, 16 or 23, are dropped silently.
     */
    public AdConfig toAdvPosResult() {
        AdConfig advPosResult = AdConfig.getEmptyInstance();
        int size = 0;
        if (this.configs != null) {
            size = this.configs.size();
        }
        if (size == 0) {
            Logger.e(TAG, "toAdvPosResult(),configs is empty");
        }
        for (int i = 0; i < size; i++
                ) {
            AdInfo ad = this.configs.get(i);
            // Source mapping: 0 gdt, 1 bai_du, 2 tt, 5 sig_mob, and 7 and 9 both api_magic_mobile.
            // Any other source keeps none but is still bound if its position matches.
            String adType = Adv_Type.none.name();
            if (ad.getAdSource() == 0) {
                adType = Adv_Type.gdt.name();
            } else if (ad.getAdSource() == 1) {
                adType = Adv_Type.bai_du.name();
            } else if (ad.getAdSource() == 2) {
                adType = Adv_Type.tt.name();
            } else if (ad.getAdSource() == 5) {
                adType = Adv_Type.sig_mob.name();
            } else if (ad.getAdSource() == 7 || ad.getAdSource() == 9) {
                adType = Adv_Type.api_magic_mobile.name();
            }
            // The position object is built before the open check, so a closed entry creates one
            // that is then discarded.
            AdPosition adPosition = new AdPosition(ad.getWeight(), ad.getAppId(), ad.getAdId(), adType, ad.getPri());
            // Closed entries are skipped without logging and never reach any list.
            if (!ad.isOpen()) {
                continue;
            }
            // Logs every open entry at error level before routing it. The checks below form
            // separate if chains (0 to 2, then 3 to 17, then single ifs), but since an entry has
            // one position value, at most one branch binds it.
            Logger.e(TAG, "adType=" + adType + ",adId=" + ad.getAdId() + ",pri=" + ad.getPri());
            //开屏Vertical
            if (ad.getAdPosition() == 0) {
                // Position 0 gets size type 1; position 35 further down uses size type 3 for the
                // third splash list.
                adPosition.setKpSizeType(1);
                bindValue(ad, advPosResult.getKaiPin(), adPosition);
            }
            //列表底部广告
            else if (ad.getAdPosition() == 1) {
                bindValue(ad, advPosResult.getBanner(), adPosition);
            }
            //章末回顾页
            else if (ad.getAdPosition() == 2) {
                bindValue(ad, advPosResult.getChapterEnd(), adPosition);
            }
            //阅读界面(C2C)
            if(ad.getAdPosition()==3){
                bindValue(ad,advPosResult.getImagePageC2C(),adPosition);
            }
            //底部广告
            else if (ad.getAdPosition() == 4) {
                bindValue(ad, advPosResult.getChapterContent(), adPosition);
            }
            //书架底部广告(百度)
            else if (ad.getAdPosition() == 5) {
                bindValue(ad, advPosResult.getBookShelfBD(), adPosition);
            }
            //书架底部广告(蜜蜂)
            else if (ad.getAdPosition() == 6) {
                bindValue(ad, advPosResult.getBookShelfMF(), adPosition);
            }
            ///书架底部广告Banner
            else if (ad.getAdPosition() == 7) {
                bindValue(ad, advPosResult.getBookShelfBanner(), adPosition);
            }
            //书城banner广告
            else if (ad.getAdPosition() == 8) {
                bindValue(ad, advPosResult.getBookCity_banner(), adPosition);
            }
            //书城notice广告
            else if (ad.getAdPosition() == 9) {
                bindValue(ad, advPosResult.getBookCity_notice(), adPosition);
            }
            //书城card广告
            else if (ad.getAdPosition() == 10) {
                bindValue(ad, advPosResult.getBookCity_card(), adPosition);
            }
            //书籍详情
            else if (ad.getAdPosition() == 11) {
                bindValue(ad, advPosResult.getBookDetail(), adPosition);
            }
            else if (ad.getAdPosition() == 12) {
                bindValue(ad, advPosResult.getReadTopBanner(), adPosition);
            }
            else if (ad.getAdPosition() == 13) {
                bindValue(ad, advPosResult.getBookListAd(), adPosition);
            }else if(ad.getAdPosition()==14){
                bindValue(ad,advPosResult.getBookSearch_result(),adPosition);
            }

            else if (ad.getAdPosition() == 17) {
                // Positions 17 and 27 both feed the page list and are told apart only by style: 17
                // horizontal, 27 vertical. Example: source 2 at position 17 becomes a tt entry
                // with READER_PAGE_HORIZONTAL in getPage().
                adPosition.setAdStyle(ADStyle.READER_PAGE_HORIZONTAL);
                bindValue(ad, advPosResult.getPage(), adPosition);
            }
            if (ad.getAdPosition() == 18) {
                bindValue(ad, advPosResult.getVideoPage(), adPosition);
            }
            if (ad.getAdPosition() == 19) {
                bindValue(ad, advPosResult.getVideoReward(), adPosition);
            }

            if(ad.getAdPosition()==20){
                bindValue(ad,advPosResult.getKaiPin2(),adPosition);
            }

            if(ad.getAdPosition()==21){
                bindValue(ad,advPosResult.getVideoFreeReadReward(),adPosition);
            }

            if(ad.getAdPosition()==22){
                bindValue(ad,advPosResult.getVideoPageC2C(),adPosition);
            }

            if(ad.getAdPosition()==24){
                bindValue(ad,advPosResult.getWelfareVideo(),adPosition);
            }
            if(ad.getAdPosition()==28){
                bindValue(ad,advPosResult.getSignVideo(),adPosition);
            }

            if(ad.getAdPosition()==27){
                adPosition.setAdStyle(ADStyle.READER_PAGE_VERTICAL);
                bindValue(ad, advPosResult.getPage(), adPosition);
            }

            if(ad.getAdPosition()==30){
                bindValue(ad,advPosResult.getVideoFreeTime(),adPosition);
            }

            if(ad.getAdPosition()==31){
                bindValue(ad,advPosResult.getSignRepairVideo(),adPosition);
            }

            if(ad.getAdPosition()==34){
                bindValue(ad,advPosResult.getReadFullScreenVideo(),adPosition);
            }

            if(ad.getAdPosition()==35){
                // Size type 3 matches the one given to the debug API entry added to the same
                // kaiPin3 list below.
                adPosition.setKpSizeType(3);
                bindValue(ad,advPosResult.getKaiPin3(),adPosition);
            }

            if(ad.getAdPosition()==36){
                bindValue(ad,advPosResult.getVideoDownChapter(),adPosition);
            }

        }
        //添加api广告
        if (is_test_api_adv()&&DeviceInfo.getAppType()==28) {
            // Debug only: with selector 4 and app type 28, three fixed api_magic_mobile entries of
            // weight 555 are appended. Two are page entries, vertical and horizontal, with
            // priority 4001, and one is a kaiPin3 entry with size type 3 and priority 4002. They
            // add to the positions the loop bound rather than replacing them.
            AdPosition api_kp=new AdPosition(555,"YOUR_API_APP_ID","YMD", Adv_Type.api_magic_mobile.name(),4001);
            api_kp.setAdStyle(ADStyle.READER_PAGE_VERTICAL);
            // Null is passed for the AdInfo because these entries have no backing config;
            // bindValue only checks adPosition.
            bindValue((AdInfo) null,advPosResult.getPage(),api_kp);

            AdPosition api_kp2=new AdPosition(555,"YOUR_API_APP_ID","XYZ",Adv_Type.api_magic_mobile.name(),4001);
            api_kp2.setAdStyle(ADStyle.READER_PAGE_HORIZONTAL);
            bindValue((AdInfo) null,advPosResult.getPage(),api_kp2);

            AdPosition api_kp3=new AdPosition(555,"YOUR_API_APP_ID","XXL",Adv_Type.api_magic_mobile.name(),4002);
            api_kp3.setKpSizeType(3);
            bindValue((AdInfo) null,advPosResult.getKaiPin3(),api_kp3);
        }
        //添加GDT广告
        if (is_test_gdt_adv()) {
            // Selector 1 adds one GDT page entry: vertical with priority 3001 for app type 28,
            // otherwise horizontal with priority 3002.
            if(DeviceInfo.getAppType()==28){
                AdPosition gdt_banner_vertical = new AdPosition(555, "YOUR_APP_ID_1", "YOUR_GDT_AD_ID_1", Adv_Type.gdt.name(), 3001);
                gdt_banner_vertical.setAdStyle(ADStyle.READER_PAGE_VERTICAL);
                bindValue((AdInfo) null, advPosResult.getPage(), gdt_banner_vertical);
            }else{
                AdPosition gdt_banner_vertical2 = new AdPosition(555, "YOUR_GDT_APP_ID", "YOUR_GDT_AD_ID_2", Adv_Type.gdt.name(), 3002);
                gdt_banner_vertical2.setAdStyle(ADStyle.READER_PAGE_HORIZONTAL);
                bindValue((AdInfo) null, advPosResult.getPage(), gdt_banner_vertical2);
            }
        }
        //添加TT广告
        if (is_test_tt_adv()) {
            // Selector 2 with app type 28 adds TT entries to the banner, videoDownChapter and a
            // vertical page slot. Any other app type gets only a horizontal page entry.
            if(DeviceInfo.getAppType()==28){
                AdPosition tt_kp = new AdPosition(555, "YOUR_TT_APP_ID", "YOUR_TT_AD_ID_1", Adv_Type.tt.name(), 2001);
                bindValue((AdInfo) null, advPosResult.getBanner(), tt_kp);

                AdPosition tt_video=new AdPosition(555,"YOUR_TT_APP_ID","YOUR_TT_AD_ID_2",Adv_Type.tt.name(),2002);
                bindValue((AdInfo)null,advPosResult.getVideoDownChapter(),tt_video);

            AdPosition tt_page = new AdPosition(555, "YOUR_TT_APP_ID", "YOUR_TT_AD_ID_3", Adv_Type.tt.name(), 2004);
            tt_page.setAdStyle(ADStyle.READER_PAGE_VERTICAL);
            bindValue((AdInfo) null, advPosResult.getPage(), tt_page);
            }else{
                AdPosition tt_page_horizontal = new AdPosition(555, "YOUR_APP_ID_1", "YOUR_TT_AD_ID_4", Adv_Type.tt.name(), 2003);
                tt_page_horizontal.setAdStyle(ADStyle.READER_PAGE_HORIZONTAL);
                bindValue((AdInfo) null, advPosResult.getPage(), tt_page_horizontal);
            }
        }
        //添加百度广告
        if (is_test_baidu_adv()) {
            // Selector 3 adds the same three Baidu slots in both branches: kaiPin, banner and a
            // horizontal page entry. Only the app and ad ids differ, with priorities 1001 to 1003
            // for app type 28 versus 1004 to 1006 otherwise.
            if(DeviceInfo.getAppType()==28){
                AdPosition bd_kp = new AdPosition(555, "YOUR_BAIDU_APP_ID_1", "YOUR_BAIDU_AD_ID_1", Adv_Type.bai_du.name(), 1001);
                bindValue((AdInfo) null, advPosResult.getKaiPin(), bd_kp);
                AdPosition bd_banner = new AdPosition(555, "YOUR_BAIDU_APP_ID_1", "YOUR_BAIDU_AD_ID_2", Adv_Type.bai_du.name(), 1002);
                bindValue((AdInfo) null, advPosResult.getBanner(), bd_banner);

                AdPosition bd_page_horizontal = new AdPosition(555, "YOUR_BAIDU_APP_ID_1", "YOUR_BAIDU_AD_ID_3", Adv_Type.bai_du.name(), 1003);
                bd_page_horizontal.setAdStyle(ADStyle.READER_PAGE_HORIZONTAL);
                bindValue((AdInfo) null, advPosResult.getPage(), bd_page_horizontal);
            }else{
                AdPosition bd_kp = new AdPosition(555, "YOUR_BAIDU_APP_ID_2", "YOUR_BAIDU_AD_ID_4", Adv_Type.bai_du.name(), 1004);
                bindValue((AdInfo) null, advPosResult.getKaiPin(), bd_kp);

                AdPosition bd_banner = new AdPosition(555, "YOUR_BAIDU_APP_ID_2", "YOUR_BAIDU_AD_ID_5", Adv_Type.bai_du.name(), 1005);
                bindValue((AdInfo) null, advPosResult.getBanner(), bd_banner);

                AdPosition bd_page_horizontal = new AdPosition(555, "YOUR_BAIDU_APP_ID_2", "YOUR_BAIDU_AD_ID_6", Adv_Type.bai_du.name(), 1006);
                bd_page_horizontal.setAdStyle(ADStyle.READER_PAGE_HORIZONTAL);
                bindValue((AdInfo) null, advPosResult.getPage(), bd_page_horizontal);
            }
        }
        return advPosResult;
    }

    /**
     * Each is_test_* check needs debug mode plus one distinct selector value, so at most one of
     * the four is true at a time.
     */
    public static boolean is_test_api_adv(){
        return GlobalConfig.isDebugModel()&&ab_test_ad_platform.get()==4;
    }

    public static boolean is_test_gdt_adv() {
        return GlobalConfig.isDebugModel() && ab_test_ad_platform.get() == 1;
    }

    public static boolean is_test_tt_adv() {
        return GlobalConfig.isDebugModel() && ab_test_ad_platform.get() == 2;
    }

    public static boolean is_test_baidu_adv() {
        return GlobalConfig.isDebugModel() && ab_test_ad_platform.get() == 3;
    }

    /**
     * A null adPosition returns early. Any exception from addAdvPos, including a
     * NullPointerException when posList is null, is logged and swallowed, so one bad slot does not
     * stop the rest of toAdvPosResult.
     */
    private void bindValue(AdInfo ad, AdPositionList posList, AdPosition adPosition) {

        if (adPosition == null) {
            return;
        }
        try {
            posList.addAdvPos(adPosition);
        } catch (Exception err) {
            Logger.e(TAG, "err:", err);
        }

    }

    /**
     * Returns the stored list as is, which may be null; toAdvPosResult never reads it.
     */
    public List<OperateAd> getOperateAds() {
        return operateAds;
    }
}
