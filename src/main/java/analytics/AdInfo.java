/*
 * Holds the details of one ad event (base URL, ad id, position, numeric type and origin) as a
 * serializable value, built through create or the setters. A static helper also turns position
 * keys into display labels.
 */
package analytics;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AdInfo implements Serializable
{

    private static final long serialVersionUID = 1L;
    
    private String baseUrl;
    private Map<String, Object> map;
    private String adId;
    private String adPosition;
    private int adType;
    private String whereFrom;
    
    /**
     * Fills only the four given fields; whereFrom and map stay null until set some other way.
     */
    public static AdInfo create(String baseUrl, String adId,
            String adPosition, int adType)
    {
        AdInfo ai = new AdInfo();
        ai.setBaseUrl(baseUrl);
        ai.setAdId(adId);
        ai.setAdPosition(adPosition);
        ai.setAdType(adType);
        return ai;
    }
    
    public String getBaseUrl()
    {
        return baseUrl;
    }
    public void setBaseUrl(String baseUrl)
    {
        this.baseUrl = baseUrl;
    }
    public Map<String, Object> getMap()
    {
        return map;
    }
    public String getAdId()
    {
        return adId;
    }
    public void setAdId(String adId)
    {
        this.adId = adId;
    }
    public String getAdPosition()
    {
        return adPosition;
    }
    public void setAdPosition(String adPosition)
    {
        this.adPosition = adPosition;
    }
    public int getAdType()
    {
        return adType;
    }
    public void setAdType(int adType)
    {
        this.adType = adType;
    }
    
    /**
     * Only type 0 reads as "Click"; every other value, such as 1 or 5, reads as "View".
     */
    public String getAdTypeDesc(){
        return this.getAdType()==0?"Click":"View";
    }
    
    
    /**
     * The lookup is rebuilt on each call. A null or unknown key comes back unchanged, so "Foo"
     * returns "Foo" and null returns null. Known keys return their Chinese label.
     */
    public static String getAdvPosText(String advPos){
        Map<String,String> map =new HashMap<String,String>();
        map.put("ReadBanner", "阅读页底部banner");
        map.put("ReadMenuAd", "阅读页菜单弹框");
        map.put("BookSelfSuspensiontAd", "主页右下角悬浮icon");
        map.put("Content2ScreenAd", "阅读页插屏大图");
        map.put("TodayFreeAd", "书架书封");
        map.put("BookShelfBannerAd", "书架banner");
        map.put("KaiPin", "开屏广告");
        return (advPos!=null&&map.containsKey(advPos))?map.get(advPos):advPos;
    }

    public String getWhereFrom()
    {
        return whereFrom;
    }

    public void setWhereFrom(String whereFrom)
    {
        this.whereFrom = whereFrom;
    }
    
    
}
