/*
 * Represents a chat user for the IM UI through IUser and for Gson and Java serialization, keyed by
 * username. equals and hashCode use only username and ignore nickname, avatar and the other
 * profile fields. Some getters store defaults as a side effect, so reading a user can change it.
 */
package com.pelverix.im.domain;

import android.text.TextUtils;

import com.cq.lanniser.imui.commons.models.IUser;
import com.google.gson.annotations.SerializedName;
import com.hyphenate.chat.EMContact;

import java.io.Serializable;

/**
 * 环信id, 昵称, 头像
 */
public class IMUser implements IUser,Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Gson reads the id from "id", or from "friendId" when that key is used instead.
	 */
	@SerializedName(value="id",alternate = {"friendId"})
	private String username;
	@SerializedName("nick")
	private String nickname;
	private String initialLetter;
	@SerializedName("icon")
	private String avatar;
	private String isMyPupil;
	private String joinedCircle;
	private boolean isFriend;
	private String flag;
	
	public IMUser(String username){
		this.username=username;
	}
	
	public IMUser(EMContact contact){
		this.username=contact.getUsername();
		this.nickname=contact.getNickname();
		// Avatar starts as "" here but stays null with the String constructor.
		avatar = "";
	}
	
	public String getInitialLetter() {
		// Lazily stores "#" on first read, so the field is non-null after this call.
		if(initialLetter == null) {
			setInitialLetter("#");
		}
		return initialLetter;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	public String getUsername() {
		return username;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public void setInitialLetter(String initialLetter) {
		this.initialLetter = initialLetter;
	}
	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getIsMyPupil() {
		return isMyPupil;
	}

	public void setIsMyPupil(String isMyPupil) {
		this.isMyPupil = isMyPupil;
	}

	public String getJoinedCircle() {
		return joinedCircle;
	}

	public void setJoinedCircle(String joinedCircle) {
		this.joinedCircle = joinedCircle;
	}

	public String getNickname() {
		return nickname;
	}
	
	
	
	@Override
	public int hashCode() {
		// Depends only on username, matching equals; a null username hashes to 0.
		return username == null ? 0 : username.hashCode()*17;
	}
	
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof IMUser)) {
			return false;
		}
		
		// A user with a null username equals nothing, not even itself.
		if(this.username == null) {
			return false;
		}
		return this.username.equals(((IMUser) o).getId());
	}
	
	
	
	@Override
	public String toString() {
		return nickname==null?this.username:nickname;
	}

	@Override
	public String getId() {
		return username;
	}

	@Override
	public String getDisplayName() {
		if (TextUtils.isEmpty(nickname)) {
			// Copies username into nickname when it is empty; afterwards toString returns the
			// username, whereas before it returned "" for an empty nickname.
			nickname = username;
		}
		return this.nickname;
	}

	@Override
	public String getAvatarFilePath() {
		return avatar;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
	
	
	
	
}
