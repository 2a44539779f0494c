/*
 * Pairs a book ID with a count, and num is held as a String, not a number.
 */
package com.pelverix.model;

import java.io.Serializable;

public class BookCountInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bookID;

	private String num;

	public String getBookID() {
		return bookID;
	}

	public String getNum() {
		return num;
	}

}
