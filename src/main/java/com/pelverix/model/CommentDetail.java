/*
 * Bundles one book comment with its replies, the users who praised it and an isEnd flag.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class CommentDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	private BookComment comment;
	private List<Reply2> replys;
	private List<UserInfo2> praises;
	/**
	 * Only readable here; it holds whatever value was loaded.
	 */
	private boolean          isEnd;
	/**
	 * @return comment
	 */
	public BookComment getComment() {
		return comment;
	}
	/**
	 * @return replys
	 */
	public List<Reply2> getReplys() {
		return replys;
	}
	/**
	 * @return praises
	 */
	public List<UserInfo2> getPraises() {
		return praises;
	}
	/**
	 * @return isEnd
	 */
	public boolean isEnd() {
		return isEnd;
	}
}
