/*
 * Holds a group's id, name, avatar, member count, red packet count and status; status alone has a
 * setter. No serialVersionUID is declared, so Java derives one from the class shape.
 */
package com.pelverix.model;

import java.io.Serializable;

public class GroupInfo implements Serializable{

	private String id;

	private String name;
	private String avatar;

	private int members;

	private int redPackets;
	private int status;

	public void setStatus(int status) {
		this.status = status;
	}

	public int getMembers() {
		return members;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public int getRedPackets() {
		return redPackets;
	}

	public int getStatus() {
		return status;
	}

	public String getAvatar() {
		return avatar;
	}
}
