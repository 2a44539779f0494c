/*
 * Adapter item for one VIP recharge choice, filled through setters or the three-argument
 * constructor. getLevelName falls back to a label derived from dayNum when no name is set, and
 * getPrimaryKey joins dayNum with productId.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;
import kit.StringUtil;

public class VipRechargeItem implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String levelName;

    /**
     * 会员天数
     */
    private int dayNum;

    /**
     * 会员价格
     */
    private float newPrice;

    private String productId;

    private String annotation;

    private int configType;

    private String type;

    private String orderType;

    public boolean isNowPAY() {
        // Compares type to NowPay ignoring case; a null type yields false, since
        // equalsIgnoreCase(null) returns false.
        return "NowPay".equalsIgnoreCase(this.type);
    }

    public VipRechargeItem() {
        super();
    }

    /**
     * Leaves levelName, annotation, type and orderType null and configType zero.
     */
    public VipRechargeItem(int dayNum, float newPrice, String productId) {
        super();
        this.dayNum = dayNum;
        this.newPrice = newPrice;
        this.productId = productId;
    }

    public String getLevelName() {
        // When StringUtil.isEmpty reports levelName empty, a dayNum of 0 gives the fixed label
        // 连续包月. Other values give whole months by integer division, so 90 gives 3个月 and 45 gives
        // 1个月.
        return StringUtil.isEmpty(levelName) ? dayNum == 0 ? "连续包月" : dayNum / 30 + "个月" : levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public int getDayNum() {
        return dayNum;
    }

    public void setDayNum(int dayNum) {
        this.dayNum = dayNum;
    }

    public float getNewPrice() {
        return newPrice;
    }

    public void setNewPrice(float newPrice) {
        this.newPrice = newPrice;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getAnnotation() {
        return annotation;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public String getPrimaryKey() {
        // Uses the same day-count-plus-product-ID text key as VipProduct.getPrimaryKey, so 30 and
        // p1 give 30p1.
        return dayNum + productId;
    }

    public int getConfigType() {
        return configType;
    }

    public void setConfigType(int configType) {
        this.configType = configType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

}
