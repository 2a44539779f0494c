/*
 * Carries two lists of discussions, a hot list and a regular list, plus an isEnd flag.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class DiscussListResult implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Kept apart from discusss, so each list can be empty or null on its own.
	 */
	private List<Discuss>   hotDiscusss;
	private List<Discuss>   discusss;
	private boolean        isEnd;
	/**
	 * @return hotDiscusss
	 */
	public List<Discuss> getHotDiscusss() {
		return hotDiscusss;
	}
	/**
	 * @return discusss
	 */
	public List<Discuss> getDiscusss() {
		return discusss;
	}
	/**
	 * @return isEnd
	 */
	public boolean isEnd() {
		return isEnd;
	}
	
}
