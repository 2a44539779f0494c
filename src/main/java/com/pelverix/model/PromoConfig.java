package com.pelverix.model;

import java.io.Serializable;

/**
 * There are only getters, so every field keeps its default (null strings, 0 ints) unless
 * deserialization fills it.
 */
public class PromoConfig implements Serializable {

    private   static final long serialVersionUID = 1L;
    private String id;
    private String url;
    private int    limit;
    private int    defineValue;
    private String fire;
    private String expire;
    
    

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return the limit
     */
    public int getLimit() {
        return limit;
    }

    /**
     * @return the defineValue
     */
    public int getDefineValue() {
        return defineValue;
    }

    /**
     * @return the fire
     */
    public String getFire() {
        return fire;
    }

    /**
     * @return the expire
     */
    public String getExpire() {
        return expire;
    }

}
