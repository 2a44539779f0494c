/*
 * Per-book reading record that maps each user ID to an int progress.
 */
package com.pelverix.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 阅读记录实体
 */
public class ReadRecord2 {
	
	private String bookId;
	
	private Map<String, Integer> recordMap=new HashMap<String, Integer>();

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public Map<String, Integer> getRecordMap() {
		return recordMap;
	}

	public void setRecordMap(Map<String, Integer> recordMap) {
		// A null or empty map is ignored and the current one is kept, so this setter cannot clear
		// the records.
		if(recordMap!=null&&recordMap.size()!=0){
			this.recordMap=recordMap;
		}
	}
	
	public int getProgress(String userId){
		// A missing user ID reads as 0 progress.
		return recordMap.containsKey(userId)?recordMap.get(userId):0;
	}
	
	
	
}
