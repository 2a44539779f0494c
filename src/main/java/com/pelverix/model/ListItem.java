/*
 * Wraps one list row: a view-type number, a generic data payload, optional StatInfo, an
 * ItemCallback for row actions, and a string map of extras created on first use.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kit.StringUtil;

public class ListItem<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private int itemViewType;

	private StatInfo stat;

	private T data;

	private ItemCallback ccb;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public int getItemViewType() {
		return itemViewType;
	}

	public ListItem(int itemViewType) {
		this.itemViewType = itemViewType;
	}

	public ListItem(int itemViewType, T data) {
		this.itemViewType = itemViewType;
		this.data = data;
	}

	public StatInfo getStat() {
		return stat;
	}

	/**
	 * Returns this so the call can be chained right after construction.
	 */
	public ListItem<T> setStat(StatInfo stat) {
		this.stat = stat;
		return this;
	}

	private Map<String, String> extraMap;

	/**
	 * A key or value that StringUtil.isEmpty rejects is dropped without effect; the map is created
	 * on the first accepted entry, and a repeated key replaces the earlier value.
	 */
	public void put(String key, String json) {
		if (StringUtil.isEmpty(key) || StringUtil.isEmpty(json)) {
			return;
		}
		if (extraMap == null) {
			extraMap = new HashMap<String, String>();
		}
		extraMap.put(key, json);
	}

	public ItemCallback getCcb() {
		return ccb;
	}

	public void setCcb(ItemCallback ccb) {
		this.ccb = ccb;
	}


	public interface ItemCallback {

		boolean onReadBtnClick(StatInfo stat, Book book, int row,Object data);

		void callback(Book book,int row,int status,StatInfo statInfo);

	}

}
