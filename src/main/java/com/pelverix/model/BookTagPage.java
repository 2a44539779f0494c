/*
 * One page of BookTag2 entries plus the isEnd flag; neither field has a setter.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class BookTagPage implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<BookTag2> bookTags;

	private boolean isEnd;

	public List<BookTag2> getBookTags() {
		return bookTags;
	}

	public boolean isEnd() {
		return isEnd;
	}
}
