/*
 * Represents a reply with its author, content, date string and the user of the floor it answers.
 * It can also turn the date into milliseconds.
 */
package com.pelverix.model;

import kit.DateUtil2;

import java.io.Serializable;

public class Reply2 implements Serializable {

	private static final long serialVersionUID = 1L;
	private String  id;
	private UserInfo2 user;
	private String  content;
	private String  date;
	private UserInfo2 floorUser ;
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @return user
	 */
	public UserInfo2 getUser() {
		// Returns a fresh empty UserInfo2 when no user is set. The fallback is not stored.
		return user==null?new UserInfo2():user;
	}
	/**
	 * @return content
	 */
	public String getContent() {
		return content;
	}
	/**
	 * @return date
	 */
	public String getDate() {
		return date;
	}
	/**
	 * @return floorUser
	 */
	public UserInfo2 getFloorUser() {
		// Same fallback as getUser: a missing floor user yields a new empty object on each call.
		return floorUser==null?new UserInfo2():floorUser;
		
	}

	/**
	 * Parses the date string in the yyyy-MM-dd HH:mm:ss pattern through DateUtil2.
	 */
	public long getDateMills() {
		return DateUtil2.getMillonsByDateStr(getDate(), "yyyy-MM-dd HH:mm:ss");
	}

}
