package com.soltebex.pay.order;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The Class WXOrderInfo.
 */
public class WXOrderInfo implements Serializable {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;
    /** The order map. */
    private static Map<String, WXOrderInfo> orderMap = new HashMap<String, WXOrderInfo>();

    /** The wx order id. */
    private String wxOrderId;
    /** The sx order id. */
    private String sxOrderId;
    /** The product name. */
    private String productName;
    /** The product price. */
    private float productPrice;
    /** The product type. */
    private int productType = 1;
    /** The gold number. */
    private int goldNumber;
    /** The page from. */
    private String pageFrom;// 来源页面
    /** The pay status. */
    private int payStatus;// 支付状态
    /** The status. */
    private boolean status = false;
    /** The from url. */
    private String fromUrl;
    /** The uid. */
    private String uid;

    /** The Constant ORDER_LOCK. */
    private static final Object ORDER_LOCK = new Object();

    /**
     * Instantiates a new wX order info.
     */
    public WXOrderInfo() {
    }

    /**
     * Instantiates a new wX order info.
     *
     * @param wxOrderId
     *            the wx order id
     * @param sxOrderId
     *            the sx order id
     * @param productName
     *            the product name
     * @param productPrice
     *            the product price
     * @param productType
     *            the product type
     */
    public WXOrderInfo(String wxOrderId, String sxOrderId, String productName, float productPrice, int productType) {

        this.wxOrderId = wxOrderId;
        this.sxOrderId = sxOrderId;
        this.productName = productName;
        this.productPrice = productPrice;
        // The field initializer makes productType 1, but this constructor always overwrites it.
        // The default of 1 holds only for objects built with the no-argument constructor.
        this.productType = productType;
    }

    /**
     * Checks if is status.
     *
     * @return true, if is status
     */
    public boolean isStatus() {
        return status;
    }

    /**
     * Sets the status.
     *
     * @param status
     *            the new status
     */
    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * Gets the from url.
     *
     * @return the from url
     */
    public String getFromUrl() {
        return fromUrl;
    }

    /**
     * Sets the from url.
     *
     * @param fromUrl
     *            the new from url
     */
    public void setFromUrl(String fromUrl) {
        this.fromUrl = fromUrl;
    }

    /**
     * Gets the wx order id.
     *
     * @return the wx order id
     */
    public String getWxOrderId() {
        return wxOrderId;
    }

    /**
     * Sets the wx order id.
     *
     * @param wxOrderId
     *            the new wx order id
     */
    public void setWxOrderId(String wxOrderId) {
        this.wxOrderId = wxOrderId;
    }

    /**
     * Gets the sx order id.
     *
     * @return the sx order id
     */
    public String getSxOrderId() {
        return sxOrderId;
    }

    /**
     * Sets the sx order id.
     *
     * @param sxOrderId
     *            the new sx order id
     */
    public void setSxOrderId(String sxOrderId) {
        this.sxOrderId = sxOrderId;
    }

    /**
     * Gets the product name.
     *
     * @return the product name
     */
    public String getProductName() {
        return productName;
    }

    /**
     * Sets the product name.
     *
     * @param productName
     *            the new product name
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Gets the product price.
     *
     * @return the product price
     */
    public float getProductPrice() {
        return productPrice;
    }

    /**
     * Sets the product price.
     *
     * @param productPrice
     *            the new product price
     */
    public void setProductPrice(float productPrice) {
        this.productPrice = productPrice;
    }

    /**
     * Gets the pay status.
     *
     * @return the pay status
     */
    public int getPayStatus() {
        return payStatus;
    }

    /**
     * Sets the pay status.
     *
     * @param payStatus
     *            the new pay status
     */
    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    /**
     * Gets the product type.
     *
     * @return the product type
     */
    public int getProductType() {
        return productType;
    }

    /**
     * Sets the product type.
     *
     * @param productType
     *            the new product type
     */
    public void setProductType(int productType) {
        this.productType = productType;
    }

    /**
     * Gets the gold number.
     *
     * @return the gold number
     */
    public int getGoldNumber() {
        return goldNumber;
    }

    /**
     * Sets the gold number.
     *
     * @param goldNumber
     *            the new gold number
     */
    public void setGoldNumber(int goldNumber) {
        this.goldNumber = goldNumber;
    }

    /**
     * Gets the uid.
     *
     * @return the uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * Sets the uid.
     *
     * @param userId
     *            the new uid
     */
    public void setUid(String userId) {
        this.uid = userId;
    }

    /**
     * Gets the page from.
     *
     * @return the page from
     */
    public String getPageFrom() {
        return pageFrom;
    }

    /**
     * Sets the page from.
     *
     * @param pageFrom
     *            the new page from
     */
    public void setPageFrom(String pageFrom) {
        this.pageFrom = pageFrom;
    }

    /**
     * Adds the order to map.
     *
     * @param info
     *            the info
     */
    public static void addOrderToMap(WXOrderInfo info) {
        // orderMap is static and this class never removes entries, so every added order stays for
        // the life of the process. Being static, the map is not written when an order is
        // serialized, so a deserialized order is absent from it until added again.
        synchronized (ORDER_LOCK) {
            // Keyed by wxOrderId, so adding a second order with the same id replaces the first. A
            // null id is stored under the null key but can never be read back, since the lookup
            // rejects empty ids.
            orderMap.put(info.getWxOrderId(), info);
        }
    }

    /**
     * Gets the wx order info by wx order id.
     *
     * @param wxOrderId
     *            the wx order id
     * @return the wx order info by wx order id
     */
    public static WXOrderInfo getWxOrderInfoByWxOrderId(String wxOrderId) {
        // TextUtils.isEmpty is true for both null and "", so either one gives null before the map
        // is read.
        if (TextUtils.isEmpty(wxOrderId)) {
            return null;
        }
        // Also returns null for an id that was never added, so callers cannot tell an empty id
        // from an unknown one.
        synchronized (ORDER_LOCK) {
            return orderMap.get(wxOrderId);
        }
    }

    /**
     * Gets the serial version UID.
     *
     * @return the serial version UID
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

}
