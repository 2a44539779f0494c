/*
 * Identifies a conversation by id and numeric chat type so it can serve as a map or set key;
 * category and attributes ride along but affect neither equality nor hashing, so changing them
 * never moves a key.
 */
package com.pelverix.im.domain;

import com.pelverix.im.ConversationCategory;

import java.util.Map;

public class ConversationKey{
	private String conversationId;
	private int chatType;
	private ConversationCategory category;
	private Map<String,String> attributes;
	
	public ConversationKey(String conversationId, int chatType) {
		super();
		this.conversationId = conversationId;
		this.chatType = chatType;
	}

	public String getConversationId() {
		return conversationId;
	}
	public int getChatType() {
		return chatType;
	}
	
	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}
	
	public ConversationCategory getCategory() {
		return category;
	}

	public void setCategory(ConversationCategory category) {
		this.category = category;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ConversationKey that = (ConversationKey) o;

		if (!conversationId.equals(that.getConversationId())) return false;
		return (chatType == that.getChatType());

	}

	@Override
	public int hashCode() {
		// conversationId must be non-null or equals and hashCode throw NullPointerException; for
		// id "a" (hash 97) and chatType 1 the result is 3*97+1 = 292.
		int result = conversationId.hashCode();
		result = 3 * result + chatType;
		return result;
	}

}
