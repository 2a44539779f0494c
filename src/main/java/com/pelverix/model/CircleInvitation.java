/*
 * Bundles a Circle, the IMUser list tied to it, an isInvitation flag and a Notice; all four are
 * read-only, and nothing in the class assigns them.
 */
package com.pelverix.model;

import com.pelverix.im.domain.IMUser;

import java.io.Serializable;
import java.util.List;

/**
 * 圈组邀请
 */
public class CircleInvitation implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private Circle circle;
	
	private List<IMUser> users;
	
	private boolean isInvitation;
	
	private Notice notice;

	public Circle getCircle() {
		return circle;
	}

	public List<IMUser> getUsers() {
		return users;
	}

	public boolean isInvitation() {
		return isInvitation;
	}

	/**
	 * 获取公告
	 * @return
	 */
	public Notice getNotice() {
		return notice;
	}

}
