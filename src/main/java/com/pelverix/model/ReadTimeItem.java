/*
 * Records one reading session as a book id, a read time in seconds and a start-time string, plus a
 * temporary total that has only a setter. ReadLogManager serializes lists of these to JSON.
 */
package com.pelverix.model;

import java.io.Serializable;

public class ReadTimeItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String bookId;
	private int readTime;
	private String startTime;
	private int tmpTotalTime;

	public int getReadTime() {
		return readTime;
	}

	public ReadTimeItem(String bookId, int readTime, String startTime)
    {
		this.bookId = bookId;
		this.readTime = readTime;
		this.startTime = startTime;
	}

	public ReadTimeItem(){
		
	}
	
	public void setTmpTotalTime(int t){
		this.tmpTotalTime = t;
	}
	
}
