/*
 * Holds one row of the conversation list: the IMUser plus its unread count, last-message label and
 * time, and pinned, sort-order and muted values, all set through plain setters with no checks,
 * each staying 0, false or null until set.
 */
package com.pelverix.im.domain;

public class ChatUserEntry {

	
	//头像，名称，未读数，最后一条消息，最后发送时间，是否置顶，是否消息提醒，
	
	//头像，名字
	private IMUser user;
	//未读数
	private int unreadCount;
	//最后发送时间
	private long lastTime;
	//是否置顶
	private boolean pinned;
	/**
	 * Stored independently of pinned; nothing here links the two.
	 */
	private int sortOrder;
	//是否消息提醒
	private boolean muted;
	//最后一条消息
	private String label;

	public ChatUserEntry(IMUser user){
		this.user = user;
	}

	public IMUser getUser(){
		return user;
	}


	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getUnreadCount() {
		return unreadCount;
	}
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
	public long getLastTime() {
		return lastTime;
	}
	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
	public boolean isPinned() {
		return pinned;
	}
	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}
	public int getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	public boolean isMuted() {
		return muted;
	}
	public void setMuted(boolean muted) {
		this.muted = muted;
	}
	
	
}
