/*
 * Holds one recommended book as a serializable adapter item whose fields are only read through
 * getters, apart from the time field, which also has a setter. Its one piece of logic,
 * buildParamsMap, turns the book id, request id and replace type into a request parameter map.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kit.StringUtil;

public class BookRecommend implements AdapterItem, Serializable
{

    private static final long serialVersionUID = 1L;

    private String bookId;
    private String title;
    private int readPeopleCount;

    private String bookCover;
    private String bookName;

    private String recommendTxt;
    private int subscript;
    private List<String> categories;

    private List<String> tags;
    private String expire;
    private float bookScore;
    private String requestId;
    private String time;
    private int replaceType;


    public String getBookId()
    {
        return bookId;
    }

    public String getTitle()
    {
        return title;
    }

    public int getReadPeopleCount()
    {
        return readPeopleCount;
    }

    public String getBookCover()
    {
        return bookCover;
    }

    public String getBookName()
    {
        return bookName;
    }

    public String getRecommendTxt()
    {
        return recommendTxt;
    }

    public int getSubscript()
    {
        return subscript;
    }

    public List<String> getCategories()
    {
        return categories;
    }

    public List<String> getTags()
    {
        return tags;
    }

    public String getExpire()
    {
        return expire;
    }

    public float getBookScore()
    {
        return bookScore;
    }


    public String getRequestId()
    {
        return requestId;
    }

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

    /**
     * Builds a new map on each call. book_id and repeat are always put, even when the id is null.
     * trace_info is added only when StringUtil.isNotEmpty accepts the request id, so an empty or
     * null request id leaves that key absent rather than blank.
     */
    public Map<String, Object> buildParamsMap(){
        Map<String,Object> map=new HashMap<>();
        map.put("book_id",getBookId());
        if(StringUtil.isNotEmpty(getRequestId())) {
            map.put("trace_info", getRequestId());
        }
        map.put("repeat", getReplaceType());
        return map;
    }

    public int getReplaceType() {
        return replaceType;
    }
}
