/*
 * Describes one home-page item, either content with an image and landing info or an ad slot marked
 * by advType, optionally backed by a live ad view or an OperateAd. buildId gives each item a key:
 * the OperateAd id when one is attached, otherwise an MD5 of the image string.
 */
package com.pelverix.model;

import com.google.gson.annotations.SerializedName;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.yq.adt.Adv_Type;

import java.io.Serializable;

import kit.Md5Util;

public class HomeItem implements Serializable {

    private static final long serialVersionUID = 1l;

    /**
     * Gson reads this field from either the img or the icon key and writes it under img.
     */
    @SerializedName(alternate = {"icon"}, value = "img")
    private String img;

    private String title;

    private int weight;

    private int order;

    private LandInfo land;

    private int locImgId;

    /**
     * Transient: Java serialization drops the ad view, so a deserialized item holds null here
     * while advType survives.
     */
    private transient NativeExpressADView nativeExpressADView;

    /**
     * Defaults to Adv_Type.none, so items never marked as ads read as none rather than null.
     */
    private Adv_Type advType = Adv_Type.none;

    private OperateAd operateAd;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public LandInfo getLand() {
        return land;
    }

    public void setLand(LandInfo land) {
        this.land = land;
    }

    public int getOrder() {
        return order;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLocImgId() {
        return locImgId;
    }

    public Adv_Type getAdvType() {
        return advType;
    }

    public void setAdvType(Adv_Type advType) {
        this.advType = advType;
    }

    public NativeExpressADView getNativeExpressADView() {
        return nativeExpressADView;
    }

    public void setNativeExpressADView(NativeExpressADView nativeExpressADView) {
        this.nativeExpressADView = nativeExpressADView;
    }

    public OperateAd getOperateAd() {
        return operateAd;
    }

    public void setOperateAd(OperateAd operateAd) {
        this.operateAd = operateAd;
    }

    public int getWeight() {
        return weight;
    }

    public String buildId() {
        if (operateAd != null) {
            return operateAd.getId();
        }
        return Md5Util.toMd5(img);
    }

    private String bgColor;

    public String getBgColor() {
        return bgColor;
    }
}
