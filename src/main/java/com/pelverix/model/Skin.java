/*
 * Describes a selectable skin: id, description, text and background colors, an applied flag, and a
 * rounded background drawable built once in the constructor. Only the applied flag changes later.
 * The drawable copies bgColor when it is built, so a different color needs a new Skin.
 */
package com.pelverix.model;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class Skin {

    private boolean apply=false;

    private final String skinId;

    private String desc;

    private Drawable skin;

    private int bgColor;

    private int textColor;

    public Skin(boolean apply, String skinId, String desc, int bgColor,int textColor,int radiusSize) {
        this.apply = apply;
        this.skinId = skinId;
        this.desc = desc;
        // bgColor must be assigned before buildGradientDrawable runs, because that method reads
        // the field. Building the drawable first would give it color 0.
        this.bgColor=bgColor;
        this.textColor=textColor;
        this.skin=buildGradientDrawable(radiusSize);
    }

    public boolean isApply() {
        return apply;
    }

    public String getSkinId() {
        return skinId;
    }

    public void setApply(boolean apply) {
        this.apply = apply;
    }

    public String getDesc() {
        return desc;
    }

    public int getTextColor() {
        return textColor;
    }

    public Drawable getSkin() {
        return skin;
    }

    /**
     * 构建一个带描边的圆角纯色背景
     * */
    private Drawable buildGradientDrawable(int radiusSize){
        // The corner radius comes straight from the argument in pixels. The stroke is 1 pixel wide
        // in a fixed color.
        GradientDrawable gradientDrawable=new GradientDrawable();
        gradientDrawable.setCornerRadius(radiusSize);
        gradientDrawable.setStroke(1, Color.parseColor("#dddddd"));
        gradientDrawable.setColor(bgColor);
        return gradientDrawable;
    }
}
