/*
 * Carries one list of replies, typed as book comments, with an isEnd flag, as one loaded result.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class ReplyListResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean        isEnd;
	/**
	 * Holds BookComment objects, not Reply2, so callers read them as comments.
	 */
	private List<BookComment>   replies;
	/**
	 * @return isEnd
	 */
	public boolean isEnd() {
		return isEnd;
	}
	/**
	 * @return replies
	 */
	public List<BookComment> getReplies() {
		return replies;
	}
}
