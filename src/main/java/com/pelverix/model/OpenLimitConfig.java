/*
 * Holds limits on how many books can be opened by self or by others and a popup interval. Each
 * value is read from either of two JSON key names.
 */
package com.pelverix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OpenLimitConfig implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Gson accepts "maxCountBySelf" or "sxBookNum" on input and writes "maxCountBySelf" on output.
     */
    @SerializedName(value = "maxCountBySelf", alternate = "sxBookNum")
    private  int maxCountBySelf;
    /**
     * Gson accepts "maxCountByOther" or "otherBookNum" on input.
     */
    @SerializedName(value = "maxCountByOther", alternate = "otherBookNum")
    private  int maxCountByOther;
    /**
     * Gson accepts "popupInterval" or "intervalMinitus" on input.
     */
    @SerializedName(value = "popupInterval", alternate = "intervalMinitus")
    private  int popupInterval;

    public int getPopupInterval() {
        return popupInterval;
    }

    public int getMaxCountBySelf() {
        return maxCountBySelf;
    }

    public int getMaxCountByOther() {
        return maxCountByOther;
    }
}
