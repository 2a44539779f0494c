/*
 * Carries a list of book tags, a separate list of recommendation tags and an isEnd flag, all
 * read-only here.
 */
package com.pelverix.model;

import recommend.RecommendTag;

import java.io.Serializable;
import java.util.List;

public class BookTagsResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<BookTag> bookTags;
	/**
	 * Uses a separate type from bookTags, so the two lists are filled and read independently.
	 */
	private List<RecommendTag> bookRecommendTags;
	private boolean          isEnd;
	public List<BookTag> getBookTags() {
		return bookTags;
	}
	/**
	 * @return bookRecommendTags
	 */
	public List<RecommendTag> getBookRecommendTags() {
		return bookRecommendTags;
	}
	/**
	 * @return isEnd
	 */
	public boolean isEnd() {
		return isEnd;
	}
}
