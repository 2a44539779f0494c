/*
 * Holds one batch of GiftAward records together with an isEnd flag; both are read-only through
 * getters.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * 打赏页数据模型
 */
public class AwardRecordPage implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<GiftAward> awardRecords;

	private boolean isEnd;

	public List<GiftAward> getAwardRecords() {
		return awardRecords;
	}

	public boolean isEnd() {
		return isEnd;
	}
}
