/*
 * ORMLite-mapped row of table _bk_extra_info, keyed by a book id, that holds the book's free
 * chapter count.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "_bk_extra_info")
public class BookExtraInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * This is the primary key (id = true) and it is not generated, so it must be set through
	 * setBookId before the row is stored.
	 */
	@DatabaseField(columnName = "bookId", id = true)
	private String bookId;
	
	/**
	 * 免费章节数
	 */
	@DatabaseField(columnName = "freeCount")
	private int freeCount;

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public int getFreeCount() {
		return freeCount;
	}

	public void setFreeCount(int freeCount) {
		this.freeCount = freeCount;
	}
	
	
	
}
