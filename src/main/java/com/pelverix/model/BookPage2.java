package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of BookItem results plus the isEnd flag; neither field has a setter.
 */
public class BookPage2 implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<BookItem> books;

	private boolean isEnd;

	public boolean isEnd() {
		return isEnd;
	}

	public List<BookItem> getBooks() {
		return books;
	}
}
