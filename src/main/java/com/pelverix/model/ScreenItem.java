/*
 * Describes one screen entry: id, name, image list, landing target, expire and fire values as
 * text, duration, weight, type, source and a temporary total. Only tmpTotal has a setter, so it is
 * the one field that can change after creation. isAdvert derives a yes-or-no answer from the
 * source number.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class ScreenItem implements Serializable {

    private static final long serialVersionUID = 1L;


    private String id;

    private String name;

    private List<String> images;

    private LandInfo land;

    private String expire;

    private String fire;

    private float duration;

    private int weight;

    private int screenType;

    private int tmpTotal;

    private int screenSource;

    public float getDuration() {
        return duration;
    }

    public int getScreenType() {
        return screenType;
    }

    public String getId() {
        return id;
    }

    public String getFire() {
        return fire;
    }

    public String getExpire() {
        return expire;
    }

    public LandInfo getLand() {
        return land;
    }

    public List<String> getImages() {
        return images;
    }

    public int getTmpTotal() {
        return tmpTotal;
    }

    public void setTmpTotal(int tmpTotal) {
        this.tmpTotal = tmpTotal;
    }

    public int getWeight() {
        return weight;
    }

    public String getName() {
        return name;
    }

    /**
     * True only when screenSource is exactly 1; 0, the default, and every other value count as not
     * an advert.
     */
    public boolean isAdvert(){
        return screenSource == 1;
    }

}
