/*
 * Holds an invite card's image, title, description and landing target, and builds a fixed fallback
 * card. The factory fills every field with constant text and a landing of type 1 whose single
 * parameter is a link. This gives callers a usable card when no other config is at hand. All four
 * fields have setters, so a caller can change the card it gets back.
 */
package com.pelverix.model;

import java.io.Serializable;

public class ApprenticeInviteInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String img;
    private String title;
    private String desc;
    private LandInfo land;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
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

    public LandInfo getLand() {
        return land;
    }

    public void setLand(LandInfo land) {
        this.land = land;
    }

    /**
     * Builds a new object on every call, so changing one result never alters another.
     */
    public static ApprenticeInviteInfo getDefaultApprenticeConfigInfo(){
        ApprenticeInviteInfo m=new ApprenticeInviteInfo();
        m.setTitle("邀请朋友看书，一起赚现金红包");
        m.setImg("https://c.reader.example/images/welfare/hongbao.png");
        m.setDesc("每收1位徒弟，奖励50金豆");
        LandInfo landInfo=new LandInfo();
        landInfo.setLandType(1);
        landInfo.setParam1("https://h.reader.example/invite?hostsdk=fullscreen");
        // Kept in step with the one parameter filled just above.
        landInfo.setParamCount(1);
        m.setLand(landInfo);
        return m;
    }
}
