/*
 * Carries the data for one divider row: a Chinese display name, a count, an image and a
 * click-through url, plus a flag for drawing the divider line.
 */
package com.pelverix.model;

import java.io.Serializable;

public class DividerItem2 implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * 是否显示分割线
     */
    private boolean showDivider=true;
    /**
     * 中文名
     */
    private String nameCN;
    /**
     * 个数
     */
    private int size;
    /**
     * 图片
     */
    private String img;
    /**
     * 点击跳转url
     */
    private String url;


    /**
     * Leaves the strings null and size at zero, with only showDivider set.
     */
    public DividerItem2(){
    }

    public DividerItem2(String nameCN, int size, String img, String url) {
        this.nameCN = nameCN;
        this.size = size;
        this.img = img;
        this.url = url;
    }

    public String getNameCN() {
        return nameCN;
    }

    public int getSize() {
        return size;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }
    
    

}
