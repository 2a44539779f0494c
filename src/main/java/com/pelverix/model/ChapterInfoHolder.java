/*
 * Extends the land chapter item with a list of item holders describing chapter info, and it stays
 * serializable.
 */
package com.pelverix.model;

import com.pelverix.holder.ItemHolder;

import java.io.Serializable;
import java.util.List;

public class ChapterInfoHolder extends LandChapterItem implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Can be replaced as a whole through its setter; it is null until then.
	 */
	private List<ItemHolder> chapterInfoList;

	/**
	 * @return the chapterInfoList
	 */
	public List<ItemHolder> getChapterInfoList() {
		return chapterInfoList;
	}

	/**
	 * @param chapterInfoList the chapterInfoList to set
	 */
	public void setChapterInfoList(List<ItemHolder> chapterInfoList) {
		this.chapterInfoList = chapterInfoList;
	}

}
