/*
 * Stores one batch of read-time items whose upload failed, together with the uuid it was sent
 * under, the millisecond time it was recorded and the user id. ReadLogManager keeps a JSON list of
 * these on disk and retries them.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class ReadLogFailRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uuid;
	private List<ReadTimeItem> lst;
	private long sendDateTime;
	private String userId;
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public List<ReadTimeItem> getLst() {
		return lst;
	}
	public void setLst(List<ReadTimeItem> lst) {
		this.lst = lst;
	}
	public long getSendDateTime() {
		return sendDateTime;
	}
	public void setSendDateTime(long sendDateTime) {
		this.sendDateTime = sendDateTime;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	
	
}
