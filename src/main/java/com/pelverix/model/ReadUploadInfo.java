/*
 * Carries book, chapter, distributor and hobby ids for a reading upload, and builds the request
 * parameter map from them.
 */
package com.pelverix.model;

import kit.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ReadUploadInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * -1 means no hobby id. buildUploadParams leaves the key out in that case.
	 */
	private int hobbyId=-1;

	private String bookId;

	private String chapterId;

    private String distributor;

	public String getBookId() {
		return bookId;
	}

	public String getChapterId() {
		return chapterId;
	}

    public int getHobbyId() {
        return hobbyId;
    }

	/**
	 * Adds only the values that are set: non-empty strings and a hobbyId other than -1. For
	 * example, bookId "b", an empty chapterId and hobbyId 2 give {book_id=b, hobbyId=2}.
	 */
	public Map<String, Object> buildUploadParams() {
		Map<String, Object> rltMap = new HashMap<>();
		if (StringUtil.isNotEmpty(bookId)) {
			rltMap.put("book_id", bookId);
		}
		if (StringUtil.isNotEmpty(chapterId)) {
			rltMap.put("chapter_id", chapterId);
		}
        if (StringUtil.isNotEmpty(distributor)) {
            rltMap.put("distributor_id", distributor);
        }
        if(hobbyId!=-1){
        
        	rltMap.put("hobbyId", hobbyId);
        }
		return rltMap;
	}

	/**
	 * True only for hobbyId 1, 2 or 22; -1 and any other value give false.
	 */
	public boolean hobbyIdIsValid(){
		if(hobbyId==1||hobbyId==2||hobbyId==22){
			return true;
		}else{
			return false;
		}
	}
}
