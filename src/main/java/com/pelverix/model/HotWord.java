/*
 * Holds one search hot word with its image, landing target, display index and request id, and
 * turns itself into an upload parameter map. Only the index can be changed after creation.
 */
package com.pelverix.model;

import kit.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HotWord implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;

    private String img;

    private LandInfo land;

    private int index;

    private String requestId;

    /**
     * Despite its name, this returns the title field.
     */
    public String getWords() {
        return title;
    }

    public LandInfo getLandModel(){
        return land;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getImg() {
        return img;
    }

    /**
     * Title is always put, even when null. The land type is added only when land is set, and
     * trace_info only when requestId is non-empty. For example, title "abc" with land type 2 and
     * no request id gives {title=abc, land=2}. The declared return type is Object, but the value
     * is a HashMap.
     */
    public Object getUploadParams(){
        Map<String,Object> params=new HashMap<>();
        params.put("title",title);
        if(land!=null){
            params.put("land",land.getLandType());
        }
        if(StringUtil.isNotEmpty(requestId)){
            params.put("trace_info",requestId);
        }
        return params;
    }

}
