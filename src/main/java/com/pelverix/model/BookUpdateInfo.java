package com.pelverix.model;

import java.io.Serializable;

/**
 * Update timestamps for one book.
 */
public class BookUpdateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String	bookId;
	
	/**
	 * Milliseconds. NewBookUpdateInfo.toOldModel stores 0 here when no time string was given.
	 */
	private long lastUpdateDate;
	
	/**
	 * Milliseconds, with 0 when the source time string was empty. It is set separately from
	 * lastUpdateDate.
	 */
	private long chapterUpdateDate;

	private int  lastChapterCount;
	
	


	/**
	 * @return the bookId
	 */
	public String getBookId() {
		return bookId;
	}

	/**
	 * @param bookId the bookId to set
	 */
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	/**
	 * @return the lastUpdateDate
	 */
	public long getLastUpdateDate() {
		return lastUpdateDate;
	}

	/**
	 * @param lastUpdateDate the lastUpdateDate to set
	 */
	public void setLastUpdateDate(long lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	/**
	 * @return the chapterUpdateDate
	 */
	public long getChapterUpdateDate() {
		return chapterUpdateDate;
	}

	/**
	 * @param chapterUpdateDate the chapterUpdateDate to set
	 */
	public void setChapterUpdateDate(long chapterUpdateDate) {
		this.chapterUpdateDate = chapterUpdateDate;
	}

	/**
	 * @return the lastChapterCount
	 */
	public int getLastChapterCount() {
		return lastChapterCount;
	}

	/**
	 * @param lastChapterCount the lastChapterCount to set
	 */
	public void setLastChapterCount(int lastChapterCount) {
		this.lastChapterCount = lastChapterCount;
	}
	

}
