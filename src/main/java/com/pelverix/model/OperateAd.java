package com.pelverix.model;

import java.io.Serializable;

/** An operated ad (own banner or card): image, landing, weight among its slot, and its live period (fire to expire). */
public class OperateAd implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String img;
    private int weight;
    private String fire;
    private String expire;
    private LandAction land;
    private int tmpTotal;
    private int tmpAllTotal;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public int getWeight() {
        return weight;
    }

    public String getFire() {
        return fire;
    }

    public String getExpire() {
        return expire;
    }

    public LandAction getLand() {
        return land;
    }

    public String getRandomUrl() {
        return img;
    }

    /** The ad as an activity entry. */
    public Activity2 toHuoDongModel() {
        return new Activity2(id, img, name, land);
    }

    public int getTmpTotal() {
        return tmpTotal;
    }

    public void setTmpTotal(int tmpTotal) {
        this.tmpTotal = tmpTotal;
    }

    public int getTmpAllTotal() {
        return tmpAllTotal;
    }

    public void setTmpAllTotal(int tmpAllTotal) {
        this.tmpAllTotal = tmpAllTotal;
    }
}
