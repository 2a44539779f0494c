/*
 * An activity list entry holding an id, image URL, intro text and a LandInfo, all set only through
 * the four-argument constructor.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** An activity of the activity list. */
public class Activity2 implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String imgUrl;
    private String intro;
    private LandInfo land;

    /**
     * Leaves every field null; with no setters, each getter then returns null.
     */
    public Activity2() {
    }

    public Activity2(String id, String imgUrl, String intro, LandInfo land) {
        this.id = id;
        this.imgUrl = imgUrl;
        this.intro = intro;
        this.land = land;
    }

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getIntro() {
        return intro;
    }

    public LandInfo getLand() {
        return land;
    }
}
