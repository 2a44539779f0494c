/*
 * Represents a discussion post with its author, content, creation date, reply and praise counts
 * and a display-only divider flag. The counts and the flag can be changed locally after loading.
 */
package com.pelverix.model;

import java.io.Serializable;

public class Discuss implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private UserInfo2 user;
	private String content;
	private String createDate;
	private int    replyNum;
	private int    pariseNum;

	/**
	 * Starts true, including when other fields are loaded.
	 */
	private boolean showDivider=true;
	/**
	 * @return id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @return user
	 */
	public UserInfo2 getUser() {
		
		// Returns a new empty UserInfo2 when no user is set. That object is not stored, so each
		// such call gives a fresh one, and changes made to it are not kept.
		return user==null?new UserInfo2():user;
	}
	/**
	 * @return content
	 */
	public String getContent() {
		return content;
	}
	/**
	 * @return createDate
	 */
	public String getCreateDate() {
		return createDate;
	}
	/**
	 * @return replyNum
	 */
	public int getReplyNum() {
		return replyNum;
	}

	/**
	 * Lets the reply count be changed locally after a reply is added or removed.
	 */
	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}

	public int getPariseNum() {
		return pariseNum;
	}

	public void setPariseNum(int pariseNum) {
		this.pariseNum = pariseNum;
	}

	public boolean isShowDivider() {
		return showDivider;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

    private String chapterId;

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }
}
