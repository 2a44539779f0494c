/*
 * Holds a chapter's id, text content and optional image pages, and converts them into a
 * ChapterContent2 for online reading.
 */
package com.pelverix.model;

import kit.GsonUtil;

import java.io.Serializable;
import java.util.List;

public class ChapterContent implements Serializable {
	private static final long serialVersionUID = 1L;
	private String chapterId;
	private String content;
	private List<BookPage> imgs;

	public String getContent() {
		return content;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public List<BookPage> getImgs() {
		return imgs;
	}

	/**
	 * Copies the id and the content. If the image list is non-empty, it also sets the image list
	 * and replaces the content with that list as Gson JSON. For example, two images turn the
	 * content into a JSON array of two objects, while a null or empty list keeps the text.
	 */
	public ChapterContent2 buildOnLineChapterContent() {
		ChapterContent2 result = new ChapterContent2();
		result.setID(this.getChapterId());
		result.setContent(this.getContent());

		if (this.getImgs() != null && this.getImgs().size() > 0) {
			result.setCartoonList(this.getImgs());
			result.setContent(GsonUtil.getGson().toJson(this.getImgs()));
		}

		return result;
	}
}
