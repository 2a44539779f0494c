/*
 * Describes an album entry on top of the fields inherited from BookCategory. It adds an id, a
 * name, a cover image and boolean flags for VIP, empty, hot, cartoon and a hidden base line, all
 * false by default. Each flag has its own plain getter and setter, and no method reads two fields
 * together, so the flags are independent of each other.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;

/**
 * 专辑模型<br>
 */
public class ChannelItem3 extends BookCategory {

    private static final long serialVersionUID = 1L;

    private String channelName;

    /**
     * 专辑ID
     */
    private String id;
    /**
     * 专辑名称
     */
    private String name;
    /**
     * 封面图片
     */
    private String img;

    /**
     * 是否单列表模式
     */
    private  boolean isSinglePicture  = false;
    /**
     * 是否显示大图
     */
    private  boolean isPicture  = false;

    /**
     * 是否vip,true:vip,false:非
     */
    private  boolean isVip      = false;
    /**
     * 是否显示空,true:显示空,false:非
     */
    private  boolean isNull     = false;
    /**
     * 是否热点,true:热点,false:非
     */
    private  boolean isHot      = false;
    /**
     * 是否漫画,true:漫画,false:非
     */
    private  boolean isCartoon  = false;
    /**
     * 屏蔽布局下边的灰线
     * */
    private boolean hideBaseLine=false;

    /**
     * The BookCategory constructor runs before this class's field initializers, so the false
     * defaults here are applied after anything the parent sets up.
     */
    public ChannelItem3() {
        super();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * There is no setter for img, so the cover keeps whatever value the object was built with.
     */
    public String getImg() {
        return img;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean isVip) {
        this.isVip = isVip;
    }

    public boolean isNull() {
        return isNull;
    }

    public void setNull(boolean isNull) {
        this.isNull = isNull;
    }

    public boolean isHot() {
        return isHot;
    }

    public void setHot(boolean isHot) {
        this.isHot = isHot;
    }

    public boolean isCartoon() {
        return isCartoon;
    }

    public void setCartoon(boolean isCartoon) {
        this.isCartoon = isCartoon;
    }

    /**
     * The channel name can be written here, but this class has no getter for it.
     */
    public void setChannelName(String cn) {
        this.channelName = cn;
    }

    public boolean isHideBaseLine() {
        return hideBaseLine;
    }

    public void setHideBaseLine(boolean hideBaseLine) {
        this.hideBaseLine = hideBaseLine;
    }
}
