/*
 * Book entry for adapter lists, holding an id, title, description, cover URL, a count and a
 * cartoon flag. It offers an empty constructor and a five-value constructor.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;

/**
 * 书籍信息
 */
public class BookInfo implements AdapterItem,Serializable{

	private static final long serialVersionUID = 1L;

	private String BookId;
	private String BookDesc;
	private String BookTitle;
	private String BookCoverURL;
	/**
	 * Count and BookDesc are set only through the five-argument constructor and have no getter in
	 * this class.
	 */
	private int Count;
	
	
	/**
	 * 是否是漫画
	 */
	private boolean isCartoon;
	
	/**
	 * Leaves every field null, 0 or false.
	 */
	public BookInfo(){}
	
	/**
	 * Fills every field except isCartoon, which stays false until setCartoon is called. The
	 * arguments are stored as given, so null values stay null.
	 */
	public BookInfo(String bookId, String bookDesc, String bookTitle,
			String bookCoverURL, int count) {
		super();
		BookId = bookId;
		BookDesc = bookDesc;
		BookTitle = bookTitle;
		BookCoverURL = bookCoverURL;
		Count = count;
	}

	/**
	 * 获取书籍ID
	 * 
	 * @return 书籍ID
	 */
	public String getBookId() {
		return BookId;
	}

	/**
	 * 设置书籍ID
	 * 
	 * @param bookId
	 *            书籍ID
	 */
	public void setBookId(String bookId) {
		BookId = bookId;
	}

	/**
	 * 获取标题
	 * 
	 * @return 标题
	 */
	public String getBookTitle() {
		return BookTitle;
	}

	/**
	 * 设置标题
	 * 
	 * @param bookTitle
	 *            标题
	 */
	public void setBookTitle(String bookTitle) {
		BookTitle = bookTitle;
	}

	/**
	 * 获取封面URL
	 * 
	 * @return 封面URL
	 */
	public String getBookCoverURL() {
		return BookCoverURL;
	}

	/**
	 * 设置封面URL
	 * 
	 * @param bookCoverURL
	 *            封面URL
	 */
	public void setBookCoverURL(String bookCoverURL) {
		BookCoverURL = bookCoverURL;
	}

	/**
	 * Returns the isCartoon field. Its setter is setCartoon.
	 */
	public boolean isCartoon() {
		return isCartoon;
	}

	public void setCartoon(boolean isCartoon) {
		this.isCartoon = isCartoon;
	}

	
	
}
