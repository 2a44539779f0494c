/*
 * Holds one AdPositionList per ad slot plus an updateTime that decides validity. getEmptyInstance
 * builds a config in which every slot has a list with no positions, so callers can read any slot
 * without a null check. The static getAdvTypeBy helpers fetch the current config from UserManager
 * and run a weighted pick on one slot through AdPositionList.calc. When no config is available
 * they fall back to an empty result.
 */
package ad.model;

import com.pelverix.util.UserManager;

import java.io.Serializable;

public class AdConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 unless set; isValid needs it to have at least ten decimal digits, so an instance
     * from getEmptyInstance is never valid.
     */
    private long updateTime;

    /**
     * kaiPin, kaiPin2 and kaiPin3 are independent slots, each with its own list and accessors;
     * nothing here links them.
     */
    private AdPositionList kaiPin;

    private AdPositionList kaiPin2;

    private AdPositionList kaiPin3;

    /**
     * 视频页
     */
    private AdPositionList videoPage;


    /**
     * 广告页
     */
    private AdPositionList page;

    private AdPositionList videoReward;

    private AdPositionList videoPageC2C;

    private AdPositionList imagePageC2C;

    private AdPositionList videoFreeReadReward;

    private AdPositionList banner;

    private AdPositionList readTopBanner;

    private AdPositionList chapterEnd;

    /**
     * Of the bookCity_* and bookShelf* slots, only bookCity_banner, bookCity_card and bookShelfMF
     * are read by the static helpers below; the rest are reached through their getters.
     */
    private AdPositionList bookCity_banner;

    private AdPositionList bookCity_notice;

    private AdPositionList bookCity_card;

    private AdPositionList bookShelfBD;

    private AdPositionList bookShelfBanner;

    private AdPositionList bookShelfMF;

    private AdPositionList chapterContent;

    private AdPositionList bookSearch_result;

    private AdPositionList bookDetail;

    /**
     * This is the slot that getAdvTypeByClassifyDetail picks from.
     */
    private AdPositionList bookListAd;

    private AdPositionList welfareVideo;

    private AdPositionList signVideo;

    /**
     * videoFreeTime and readFullScreenVideo keep their accessors next to the field; these are
     * plain get and set with no checks.
     */
    private AdPositionList videoFreeTime;
    public AdPositionList getVideoFreeTime() {
        return videoFreeTime;
    }
    public void setVideoFreeTime(AdPositionList videoFreeTime) {
        this.videoFreeTime = videoFreeTime;
    }

    private AdPositionList readFullScreenVideo;
    public AdPositionList getReadFullScreenVideo() {
        return readFullScreenVideo;
    }
    public void setReadFullScreenVideo(AdPositionList readFullScreenVideo) {
        this.readFullScreenVideo = readFullScreenVideo;
    }

    /**
     * 签到补签视频广告
     */
    private AdPositionList signRepairVideo;

    public AdPositionList getSignRepairVideo() {
        return signRepairVideo;
    }

    public void setSignRepairVideo(AdPositionList signRepairVideo) {
        this.signRepairVideo = signRepairVideo;
    }

    /**
     * Like every other slot, this one is given an empty list by getEmptyInstance, although its
     * accessors sit at the end of the class.
     */
    private AdPositionList videoDownChapter;

    public AdPositionList getKaiPin() {
        return kaiPin;
    }

    public void setKaiPin(AdPositionList kaiPin) {
        this.kaiPin = kaiPin;
    }

    public AdPositionList getBanner() {
        return banner;
    }

    public void setBanner(AdPositionList banner) {
        this.banner = banner;
    }

    public AdPositionList getChapterEnd() {
        return chapterEnd;
    }

    public void setChapterEnd(AdPositionList chapterEnd) {
        this.chapterEnd = chapterEnd;
    }

    public AdPositionList getPage() {
        return page;
    }

    public void setPage(AdPositionList page) {
        this.page = page;
    }

    public AdPositionList getBookDetail() {
        return bookDetail;
    }

    public void setBookDetail(AdPositionList bookDetail) {
        this.bookDetail = bookDetail;
    }

    public AdPositionList getBookCity_banner() {
        return bookCity_banner;
    }

    public void setBookCity_banner(AdPositionList bookCity_banner) {
        this.bookCity_banner = bookCity_banner;
    }

    public AdPositionList getBookCity_notice() {
        return bookCity_notice;
    }

    public void setBookCity_notice(AdPositionList bookCity_notice) {
        this.bookCity_notice = bookCity_notice;
    }

    public AdPositionList getBookCity_card() {
        return bookCity_card;
    }

    public void setBookCity_card(AdPositionList bookCity_card) {
        this.bookCity_card = bookCity_card;
    }

    public AdPositionList getBookShelfBD() {
        return bookShelfBD;
    }

    public void setBookShelfBD(AdPositionList bookShelfBD) {
        this.bookShelfBD = bookShelfBD;
    }

    public AdPositionList getBookShelfMF() {
        return bookShelfMF;
    }

    public void setBookShelfMF(AdPositionList bookShelfMF) {
        this.bookShelfMF = bookShelfMF;
    }

    public AdPositionList getBookShelfBanner() {
        return bookShelfBanner;
    }

    public void setBookShelfBanner(AdPositionList bookShelfBanners) {
        this.bookShelfBanner = bookShelfBanners;
    }

    public AdPositionList getChapterContent() {
        return chapterContent;
    }

    public void setChapterContent(AdPositionList chapterContent) {
        this.chapterContent = chapterContent;
    }

    public AdPositionList getBookSearch_result() {
        return bookSearch_result;
    }

    public void setBookSearch_result(AdPositionList bookSearch_result) {
        this.bookSearch_result = bookSearch_result;
    }

    public AdPositionList getReadTopBanner() {
        return readTopBanner;
    }

    public void setReadTopBanner(AdPositionList readTopBanner) {
        this.readTopBanner = readTopBanner;
    }

    public AdPositionList getBookListAd() {
        return bookListAd;
    }

    public void setBookListAd(AdPositionList bookListAd) {
        this.bookListAd = bookListAd;
    }

    public AdPositionList getWelfareVideo() {

        return welfareVideo;
    }

    public AdPositionList getSignVideo() {
        return signVideo;
    }

    public void setSignVideo(AdPositionList signVideo) {
        this.signVideo = signVideo;
    }

    public void setWelfareVideo(AdPositionList welfareVideo) {
        this.welfareVideo = welfareVideo;
    }

    /**
     * Creates a config in which every AdPositionList slot is a new, empty list and updateTime
     * stays 0. Reading a slot from a fresh empty instance gives a non-null list, and calc on it
     * yields Adv_Type.none with no position, because getAdvPosList returns null for a list with no
     * entries.
     */
    public static AdConfig getEmptyInstance() {
        AdConfig ac = new AdConfig();
        ac.setKaiPin(new AdPositionList());
        ac.setKaiPin2(new AdPositionList());
        ac.setKaiPin3(new AdPositionList());
        ac.setVideoPage(new AdPositionList());
        ac.setVideoPageC2C(new AdPositionList());
        ac.setImagePageC2C(new AdPositionList());
        ac.setVideoReward(new AdPositionList());
        ac.setVideoFreeReadReward(new AdPositionList());

        ac.setBanner(new AdPositionList());
        ac.setReadTopBanner(new AdPositionList());
        ac.setChapterEnd(new AdPositionList());
        ac.setPage(new AdPositionList());
        ac.setChapterContent(new AdPositionList());

        ac.setBookShelfBanner(new AdPositionList());
        ac.setBookShelfMF(new AdPositionList());
        ac.setBookShelfBD(new AdPositionList());

        ac.setBookCity_banner(new AdPositionList());
        ac.setBookCity_card(new AdPositionList());
        ac.setBookCity_notice(new AdPositionList());

        ac.setBookDetail(new AdPositionList());
        ac.setBookSearch_result(new AdPositionList());
        ac.setBookListAd(new AdPositionList());

        ac.setWelfareVideo(new AdPositionList());
        ac.setSignVideo(new AdPositionList());
        ac.setVideoFreeTime(new AdPositionList());
        ac.setReadFullScreenVideo(new AdPositionList());
        ac.setSignRepairVideo(new AdPositionList());
        // Any slot field added to this class must also be set here, so that its getter on the
        // empty instance returns a list instead of null.
        ac.setVideoDownChapter(new AdPositionList());

        return ac;
    }

    public AdPositionList getKaiPin2() {
        return kaiPin2;
    }

    public void setKaiPin2(AdPositionList kaiPin2) {
        this.kaiPin2 = kaiPin2;
    }

    public AdPositionList getVideoPage() {
        return videoPage;
    }

    public void setVideoPage(AdPositionList videoPage) {
        this.videoPage = videoPage;
    }

    public AdPositionList getVideoReward() {
        return videoReward;
    }

    public AdPositionList getVideoFreeReadReward() {
        return videoFreeReadReward;
    }

    public void setVideoFreeReadReward(AdPositionList videoFreeReadReward) {
        this.videoFreeReadReward = videoFreeReadReward;
    }

    public void setVideoReward(AdPositionList videoReward) {
        this.videoReward = videoReward;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Requires a positive updateTime of at least ten decimal digits. For example, 999999999 has
     * nine digits and fails, while 1000000000 passes. A negative value already fails the first
     * test, so the digit count never sees a minus sign.
     */
    public boolean isValid() {
        return this.updateTime > 0 && String.valueOf(updateTime).length() >= 10;
    }

    /**
     * Weighted pick for the bookCity_banner slot. With no config from UserManager it returns
     * CalcResult.empty(), meaning Adv_Type.none and a null position. Otherwise the slot list must
     * be non-null, as getEmptyInstance ensures.
     */
    public static AdPositionList.CalcResult getAdvTypeByBookCityBanner() {
        // Fetched anew on each call rather than kept in a field.
        AdConfig ac = UserManager.getAdConfig();
        if (ac == null) {
            return AdPositionList.CalcResult.empty();
        }
        return ac.getBookCity_banner().calc();
    }

    /**
     * Same pattern as above, for the bookCity_card slot.
     */
    public static AdPositionList.CalcResult getAdvTypeByBookCityCard() {
        AdConfig ac = UserManager.getAdConfig();
        if (ac == null) {
            return AdPositionList.CalcResult.empty();
        }
        return ac.getBookCity_card().calc();
    }

    /**
     * Same pattern, for the bookShelfMF slot; the bookShelfBD and bookShelfBanner slots are not
     * consulted.
     */
    public static AdPositionList.CalcResult getAdvTypeByBookShelf() {
        AdConfig ac = UserManager.getAdConfig();
        if (ac == null) {
            return AdPositionList.CalcResult.empty();
        }
        return ac.getBookShelfMF().calc();
    }

    /**
     * Same pattern, for the bookListAd slot.
     */
    public static AdPositionList.CalcResult getAdvTypeByClassifyDetail() {
        AdConfig ac = UserManager.getAdConfig();
        if (ac == null) {
            return AdPositionList.CalcResult.empty();
        }
        return ac.getBookListAd().calc();
    }

    public AdPositionList getVideoPageC2C() {
        return videoPageC2C;
    }

    public void setVideoPageC2C(AdPositionList videoPageC2C) {
        this.videoPageC2C = videoPageC2C;
    }

    public AdPositionList getImagePageC2C() {
        return imagePageC2C;
    }

    public void setImagePageC2C(AdPositionList imagePageC2C) {
        this.imagePageC2C = imagePageC2C;
    }

    public AdPositionList getKaiPin3() {
        return kaiPin3;
    }

    public void setKaiPin3(AdPositionList kaiPin3) {
        this.kaiPin3 = kaiPin3;
    }

    public AdPositionList getVideoDownChapter() {
        return videoDownChapter;
    }

    public void setVideoDownChapter(AdPositionList videoDownChapter) {
        this.videoDownChapter = videoDownChapter;
    }
}
