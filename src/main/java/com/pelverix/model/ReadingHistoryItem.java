/*
 * One reading-history entry for a book. It holds id, name, author, cover, primary category,
 * chapter title and last reading time, plus a reading permission flag that is set after
 * construction.
 */
package com.pelverix.model;

public class ReadingHistoryItem {

	private String bookId;
	private String bookName;
	private String bookCover;
	private String primaryCategory;
	private boolean isCanReading;//表示是否有权限阅读
	private long lastReadingTime;
	private String bookAuthor;
	private String chapterTitle;
	
	/**
	 * readingTime arrives as a string and goes through Long.parseLong, so "1500" becomes 1500L. A
	 * null or non-numeric value throws NumberFormatException and no item is created.
	 */
	public ReadingHistoryItem(String bookId,String bookName,String bookAuthor,String bookCover, String readingTime,String primaryCategory,String chapterTitle){
		this.bookId = bookId;
		this.bookName = bookName;
		this.bookAuthor = bookAuthor;
		this.bookCover = bookCover;
		this.primaryCategory = primaryCategory;
		this.chapterTitle = chapterTitle;
		this.lastReadingTime = Long.parseLong(readingTime);
	}

	public String getBookId() {
		return bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public String getBookCover() {
		return bookCover;
	}

	public long getLastReadingTime() {
		return lastReadingTime;
	}

	/**
	 * isCanReading has only this setter in the class and stays false until it is called.
	 */
	public void setCanReading(boolean isCanReading) {
		this.isCanReading = isCanReading;
	}

	public String getPrimaryCategory() {
		return primaryCategory;
	}

	public void setPrimaryCategory(String primaryCategory) {
		this.primaryCategory = primaryCategory;
	}

	public String getChapterTitle() {
		return chapterTitle;
	}
	
	/**
	 * True only when primaryCategory is exactly "1". A null category gives false rather than an
	 * exception, because the literal is the receiver.
	 */
	public boolean isExitSelf(){
		return "1".equals(primaryCategory);
	}
	
	@Override
	public String toString() {
		// Includes only name, time and author, for example
		// BookName=X:LastReadingTime=1500:bookAuthor=Y.
		return "BookName=" + bookName + ":LastReadingTime=" + lastReadingTime + ":bookAuthor=" + bookAuthor;
	}
	
	
}
