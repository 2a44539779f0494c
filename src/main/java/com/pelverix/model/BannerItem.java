/*
 * Describes one banner entry, with a title, click and cover URLs and a local image resource id. It
 * can be shown through the list adapter and serialized.
 */
package com.pelverix.model;

import com.pelverix.adapter.ListItemAdapter;
import app.device.DeviceInfo;

import java.io.Serializable;

public class BannerItem implements ListItemAdapter,Serializable{
    private static final long serialVersionUID = 1L;
    private int mFrom=0;//来源
    /**
     * Stays 0 unless set through serialization or reflection, since no setter exists here.
     */
    private int imgResId=0;
    private String title,clickUrl,coverUrl;
    public String getClickUrl() {
        return clickUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getImgResId() {
        return imgResId;
    }

    /**
     * Joins the app version code and the click URL with an underscore, e.g. version 42 and URL "u"
     * give "42_u". A null URL becomes the text "null".
     */
    public String getMsgId() {
        return DeviceInfo.getVersionCode()+"_"+getClickUrl();
    }
}
