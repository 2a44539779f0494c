/*
 * Holds one list of books plus an isEnd flag, with no setters, so values arrive only through
 * serialization or reflection.
 */
package com.pelverix.model;


import java.io.Serializable;
import java.util.List;

public class BookListResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean          isEnd;
	private List<Book>   books;
	/**
	 * @return isEnd
	 */
	public boolean isEnd() {
		return isEnd;
	}
	/**
	 * @return books
	 */
	public List<Book> getBooks() {
		return books;
	}
}
