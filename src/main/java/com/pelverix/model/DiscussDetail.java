/*
 * Bundles one discussion with its replies, the users who praised it and an isEnd flag, with no
 * setters here.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class DiscussDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	private Discuss discuss;
	private List<Reply2> replys;
	private List<UserInfo2> praises;
	/**
	 * Holds the loaded value, or false when none is loaded.
	 */
	private boolean          isEnd;
	/**
	 * @return discuss
	 */
	public Discuss getDiscuss() {
		return discuss;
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
