/*
 * One configured ad position with a weight, ids, a priority and an Adv_Type name; addAdvPos
 * accepts it only when isValid holds. The constructor passes both ids through
 * StringUtil.replaceTrim_R_N, and getAdId applies it to adId again on every read.
 */
package ad.model;

import kit.StringUtil;

import java.io.Serializable;

public class AdPosition implements Serializable {

    private static final long serialVersionUID = 1L;

    private int weight;

    private String appId;

    private String adId;

    private int adStyle;

    /**
     * 开屏广告的尺寸 1-全屏 3-半屏
     */
    private int kpSizeType;

    private int pri;

    private String adv_type_name;

    public int getPri()
    {
        return pri;
    }

    public int getWeight()
    {
        return weight;
    }

    public String getAppId()
    {
        return appId;
    }

    public String getAdId()
    {
        // Writes the processed value back into the field, so this getter changes state and isValid
        // checks the processed id.
        adId=StringUtil.replaceTrim_R_N(adId);
        return adId;
    }

    public AdPosition()
    {
    }

    public AdPosition(int weight, String appId, String adId, String adv_type_name,int pri) {
        this.weight = weight;
        this.appId = StringUtil.replaceTrim_R_N(appId);
        this.adId = StringUtil.replaceTrim_R_N(adId);
        this.adv_type_name = adv_type_name;
        this.pri=pri;
    }

    /**
     * All three conditions must hold, so a position with weight 0, or with an empty appId or adId,
     * is rejected.
     */
    public boolean isValid() {
        boolean hasAppId = StringUtil.isNotEmpty(this.getAppId());
        boolean hasAdId = StringUtil.isNotEmpty(this.getAdId());
        boolean hasWeight = this.weight>0;
        return hasAppId && hasAdId && hasWeight;
    }

    public String getAdv_type_name() {
        return adv_type_name;
    }

    public int getAdStyle() {
        return adStyle;
    }

    public void setAdStyle(int adStyle) {
        this.adStyle = adStyle;
    }

    public int getKpSizeType() {
        return kpSizeType;
    }

    /**
     * Maps kpSizeType to a label: 1 gives 全屏 and 3 gives 半屏, while any other value gives a
     * fallback; for example, 2 gives unknown_2.
     */
    public String getKpSizeTypeDesc(){
        String ntString="unknown_"+ kpSizeType;
        if(kpSizeType==1){
            ntString="全屏";
        }else if(kpSizeType==3){
            ntString="半屏";
        }
        return ntString;
    }

    public void setKpSizeType(int kpSizeType) {
        this.kpSizeType = kpSizeType;
    }
}
