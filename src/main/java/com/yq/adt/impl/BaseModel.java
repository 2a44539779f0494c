/*
 * Base for ad event models that carry an optional map of string extras beside their abstract
 * network, id and type getters; the setters return the subclass type through T so calls can chain.
 */
package com.yq.adt.impl;

import com.yq.adt.Adv_Type;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseModel<T extends BaseModel> {
    /**
     * Stays null until a non-empty map or a non-blank pair is added.
     */
    private Map<String,String> extMap;
    public Map<String,String>getExtMap(){
        return extMap;
    }

    public abstract Adv_Type getAdv_Type();

    public abstract String getAdId();

    public abstract String getAdvType();

    /**
     * extMap会被加上若干字段
     * @param m 被添加的map项
     */
    public final T setExtMap(Map<String,String> m){
        // A null or empty map changes nothing. The first non-empty map is adopted by reference,
        // not copied, so later calls putAll into the caller's own map.
        if(m == null || m.size() == 0) return (T)this;
        if(extMap == null){
            extMap = m;
        }else {
            extMap.putAll(m);
        }
        return (T)this;
    }

    /**
     *添加单个元素
     * @param key key
     * @param value value
     */
    public final T put(String key,String value){
        // A blank key or value is dropped silently, so put("reason", " ") leaves the map
        // unchanged.
        if(key == null || key.trim().length() == 0
                ||value == null || value.trim().length() == 0){
            return (T) this;
        }
        if(extMap == null){
            extMap = new HashMap<>();
        }
        extMap.put(key,value);
        return (T)this;
    }

    public final String get(String key){
        if(key == null || key.trim().length() == 0){
            return null;
        }
        // A blank key or an absent or empty map gives null without a lookup.
        if(extMap == null|| extMap.size() == 0){
            return null;
        }
        return extMap.get(key);
    }
}
