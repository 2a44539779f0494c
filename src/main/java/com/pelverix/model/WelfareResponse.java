/*
 * Gson model for the welfare response: the JSON items array maps to WelfareGroup entries, each a
 * named group holding its own Welfare list.
 */
package com.pelverix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 福利中心 - 完成你的湖北 主单元数据
 */

public class WelfareResponse implements Serializable {

    /**
     * 内部构造单元数据
     */
    public static class WelfareGroup{
        /**
         * SerializedName ties each field to its JSON key, so renaming the Java field keeps the
         * mapping.
         */
        @SerializedName("name")
        private String name;

        @SerializedName("welfares")
        private List<Welfare> welfares;

        public String getName() {
            return name;
        }

        public List<Welfare> getWelfares() {
            return welfares;
        }
    }


    private static final long serialVersionUID = 1L;

    @SerializedName("items")
    private List<WelfareGroup> items;

    public List<WelfareGroup> getItems() {
        return items;
    }
}
