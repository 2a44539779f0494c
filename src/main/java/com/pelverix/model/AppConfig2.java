/*
 * Holds app-wide settings as a Serializable set of int, long and String fields, each preset to a
 * default by its initializer. setLastUpdateTime is the only setter, so any value other than these
 * defaults has to be written without setters, for example by field-level deserialization. Callers
 * read values straight through the getters, which return the stored fields.
 */
package com.pelverix.model;

import java.io.Serializable;

public class AppConfig2 implements Serializable {
    /**
     * Fixed at 1L so stored serialized copies stay readable while the field layout stays
     * compatible; changing it makes previously written instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Default 20, against 5 for chapterCacheBy3g; both are returned unchanged by their getters.
     */
    private int chapterCacheByWifi = 20;

    private int chapterCacheBy3g = 5;

    /**
     * Evaluates to 30 × 60 × 1000 = 1,800,000 ms, i.e. 30 minutes; the cast makes the product a
     * long from the first factor on.
     */
    private long bookCacheTime = (long) 30 * 60 * 1000;

    //是否显示安装下载任务的flag
    private int showInstallTask = 0;

    /**
     * Starts at 0L and has a setter but no getter in this class.
     */
    private long lastUpdateTime = 0L;

    private int cdnOpened = 0;

    private String cdnPre = "d1";
    //是否开启磁盘存储
    private int openDiskGuaHao = 1;

    private int maxShareCount = 5;

    private int a1_intent = 1;

    private int a2 = 1;
    //阅读页广告
    private int a3 = 1;

    //闪频广告
    private int a4 = 1;

    private int a6 = 0;

    private int a7 = 1;


    private String a9 = "";

    //男生热门频道
    private String manHotFlag = "0,1";

    //女生热门频道
    private String womanHotFlag = "0,1";

    //出版热门频道
    private String publishHotFlag = "0,3,5";

    private long a11 = 0L;

    private int a12 = 1;

    private int a13 = 1;

    private int a14 = 0;

    private int a15 = 1;

    private int a16 = 30;

    //缓存的总本数
    private int a17 = 3000;

    private int a18 = 1;

    private int a19 = 1;

    private int a20 = 20;

    //推广
    private int a21 = 1;
    //分享的配置文件标题
    private String a22 = "";

    private int a23 = 5;

    private int a24 = 9;

    private int a25 = 15;

    private int a26 = 25;

    private int a27 = 5;

    private int a27a = 5;

    private int a28 = 0;

    //重试次数
    private int a29 = 30;

    private int a30 = 1;

    private int a01 = 1;

    private int a02 = 3;

    //vip试用天数
    private int a03 = 1;

    //圈子显示下拉加载显示item
    private int a04 = 4;

    //修复失败补偿金币数量
    private int repairGold = 25;

    //是否显示更多惊喜。
    private int showVipMoreMeal = 0;
    //是否显示vip按钮(书籍详情)
    private int showBookDetailVipBtn = 1;

    //是否使用华为TTS
    private int useHuawei = 1;

    //添加主流量标签
    private int addMainFlowTab=1;

    public int getChapterCacheByWifi() {
        return chapterCacheByWifi;
    }
    public int getChapterCacheBy3g(){
        return chapterCacheBy3g;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getBookCacheTime(){
        return bookCacheTime;
    }



    public int getShowInstallTask() {
        return showInstallTask;
    }


    public int getCdnOpened() {
        return cdnOpened;
    }

    public String getCdnPre() {
        return cdnPre;
    }

    public int getOpenDiskGuaHao() {
        return openDiskGuaHao;
    }

    public int getMaxShareCount() {
        return 1;
    }

    public int getA2(){
        return a2;
    }

    public int getA3() {
        return a3;
    }

    public int getA4() {
        return a4;
    }

    public int getA6() {
        return a6;
    }

    public int getA7() {
        return a7;
    }

    public int getRepairGold() {
        return repairGold;
    }

    /**
     * Returns the raw comma-separated text, default "0,1"; splitting and parsing it into numbers
     * is left to the caller, as for the woman and publish variants below.
     */
    public String getManHotFlag() {
        return manHotFlag;
    }

    public String getWomanHotFlag() {
        return womanHotFlag;
    }

    public String getPublishHotFlag() {
        return publishHotFlag;
    }

    public int getA12() {
        return a12;
    }

    public int getAddMainFlowTab() {
        return addMainFlowTab;
    }

    public int getA13() {
        return a13;
    }

    public int getA15() {
        return a15;
    }

    public int getA16() {
        return a16;
    }

    public int getA17() {
        return a17;
    }

    public int getA18() {
        return a18;
    }

    public String getA22() {
        return a22;
    }

    public int getA01() {
        return a01;
    }

    public int getA02() {
        return a02;
    }

    public int getA03() {
        return a03;
    }

    public int getA04() {
        return a04;
    }

    public int getA30() {
        return a30;
    }

    /** Most full-screen video prompts a day in the reader; 0 turns them off. */
    private int toast_full_video_count;

    public int getToast_full_video_count() {
        return toast_full_video_count;
    }
}
