/*
 * Carries one ad from a platform runnable to the reader UI. The three constructor values are
 * fixed; the rest are set afterwards and stay null or zero until then. getAdPlatform gives the
 * platform's int, which Adv_Type.intValueOf maps back. destroy clears only the view list, extra
 * and placement, so the text fields remain readable after it.
 */
package com.yq.adt;

import android.view.View;

import java.util.List;

/**
 * One filled ad, in platform-neutral form. imageUrl doubles as the key under which the producing
 * runnable keeps the platform's own ad object.
 */
public class NativeAdResponse {
    private final String imageUrl;
    private final String adId;
    /**
     * A null platform is stored as none, so getAdPlatform never throws and returns 0 for it.
     */
    private final Adv_Type adPlatform;

    private String title, desc, icon, logoUrl;
    /** 1 = app download ad, 0 = other. */
    private int advType;
    /**
     * Defaults to horizontal (1), so a response whose style is never set still matches a
     * reader-page style rather than the absent value 0.
     */
    private int advStyle = ADStyle.READER_PAGE_HORIZONTAL;
    private List<String> imgUrlLst;
    private List<View> viewList;
    private String ranId;
    private String uuidKey;
    /**
     * Placement within a text page; null until set and again after destroy.
     */
    private AdvertSmallItem advItem;
    private Object extra;

    public NativeAdResponse(String imageUrl, String adId, Adv_Type adPlatform) {
        this.imageUrl = imageUrl;
        this.adId = adId;
        this.adPlatform = adPlatform == null ? Adv_Type.none : adPlatform;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAdId() {
        return adId;
    }

    /**
     * Returns the int, not the enum; a gdt response gives 1.
     */
    public int getAdPlatform() {
        return adPlatform.getValue();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public int getAdvType() {
        return advType;
    }

    public void setAdvType(int advType) {
        this.advType = advType;
    }

    public int getAdvStyle() {
        return advStyle;
    }

    public void setAdvStyle(int advStyle) {
        this.advStyle = advStyle;
    }

    public List<String> getImgUrlLst() {
        return imgUrlLst;
    }

    public void setImgUrlLst(List<String> imgUrlLst) {
        this.imgUrlLst = imgUrlLst;
    }

    public List<View> getViewList() {
        return viewList;
    }

    public void setViewList(List<View> viewList) {
        this.viewList = viewList;
    }

    public String getRanId() {
        return ranId;
    }

    public void setRanId(String ranId) {
        this.ranId = ranId;
    }

    public String getUuidKey() {
        return uuidKey;
    }

    public void setUuidKey(String uuidKey) {
        this.uuidKey = uuidKey;
    }

    public AdvertSmallItem getAdvItem() {
        return advItem;
    }

    public void setAdvItem(AdvertSmallItem advItem) {
        this.advItem = advItem;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    /**
     * Drops the views and data this response holds.
     */
    public void destroy() {
        // Only references are dropped here; nothing is released in the views or the extra object
        // themselves.
        viewList = null;
        extra = null;
        advItem = null;
    }
}
