/*
 * Adapter item carrying a reply count, a praise count and a ClickType that starts at 0. Only the
 * two counts can be set in this class.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;

public class ReplyPraiseStats implements AdapterItem,Serializable{

	private static final long serialVersionUID = 1L;
	private int ReplyCount;
	private int PraiseCount;
	private int ClickType = 0;
	public void setReplyCount(int replyCount) {
		ReplyCount = replyCount;
	}
	public void setPraiseCount(int praiseCount) {
		PraiseCount = praiseCount;
	}

	
	
}
