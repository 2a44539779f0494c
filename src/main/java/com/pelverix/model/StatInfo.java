package com.pelverix.model;

import java.io.Serializable;

/**
 * Carries statistics context for a row: a source code, a tab name and a tag name.
 */
public class StatInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private int from; //1:默认渠道 2 dg渠道
	private String tabName;
	private String tagName;


	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	/**
	 * With from 2 and tagName "x" this returns "dg_x", and a null tagName gives "dg_null"; any
	 * other from returns tagName unchanged.
	 */
	public String getSendFromTitle(){
		return from==2?"dg_"+this.tagName:this.tagName;
	}

	public boolean isDG(){
		return from==2;
	}

}
