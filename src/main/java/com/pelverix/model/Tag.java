/*
 * A tag with an id, a name, a parent category that is itself a Tag, and an item type, which is the
 * only settable field. buildUploadParams turns the tag into a parameter map.
 */
package com.pelverix.model;

import kit.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Tag implements Serializable{
    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private Tag category;

    private int itemType=0;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Tag getCategory() {
        return category;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Title is always put, even when null. The id is added only when non-empty, and the category
     * only when set, as the Tag object itself rather than its id. For example, a tag named "x"
     * with no id or category gives {title=x}.
     */
    public Map<String,Object> buildUploadParams(){
        Map<String,Object> params=new HashMap<>();
        params.put("title",name);
        if(StringUtil.isNotEmpty(id)){
            params.put("id",id);
        }
        if(category!=null){
            params.put("category",category);
        }
        return params;
    }

}
