/*
 * Pairs a list of book items with a list of special tags and an isEnd flag. The fields have no
 * setters, so values arrive through serialization or reflection.
 */
package com.pelverix.model;

import com.pelverix.model.BookItem;

import java.io.Serializable;
import java.util.List;

public class BookListWithTags implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Explicitly false until a loaded value replaces it.
	 */
	private boolean        isEnd = false;
	private List<BookItem>   books;
	private List<SpecialTag> tags;
	/**
	 * @return isEnd
	 */
	public boolean isEnd() {
		return isEnd;
	}
	/**
	 * @return books
	 */
	public List<BookItem> getBooks() {
		return books;
	}
	/**
	 * @return tags
	 */
	public List<SpecialTag> getTags() {
		return tags;
	}
}
