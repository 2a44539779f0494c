/*
 * Read-only result for an author's books: the AuthorInfo, a total count, one loaded batch of Book
 * entries, a paging end flag and the featured book's ID.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class AuthorBooks implements Serializable {

	private static final long serialVersionUID = 1L;

	private AuthorInfo author;

	private int totalBooks;

	private List<Book> books;

	private boolean isEnd;// 上拉加载时是否已到底部

	private String masterBookId;// 主推书籍

	public AuthorInfo getAuthor() {
		return author;
	}

	public int getTotalBooks() {
		return totalBooks;
	}

	public List<Book> getBooks() {
		return books;
	}

	public boolean isEnd() {
		return isEnd;
	}

	public String getMasterBookId() {
		return masterBookId;
	}

}
