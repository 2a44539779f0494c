/*
 * ORMLite-mapped row of table _book_group: a named group with an optional tag id, usable as an
 * adapter item. The database assigns groupId on insert. bookCount lives only in memory.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "_book_group")
public class BookGroup implements AdapterItem, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * With generatedId, the database assigns the id on create. A group built with the name-only
	 * constructor keeps groupId 0 until then.
	 */
	@DatabaseField(columnName = "groupId", generatedId = true)
	private int groupId;

	/**
	 * The column is declared not null, so a group with a null name cannot be stored.
	 */
	@DatabaseField(canBeNull = false, columnName = "groupName")
	private String groupName;
	
	/**
	 * 标签ID
	 */
	@DatabaseField(columnName = "tagId")
	private String tagId;

	/**
	 * Has no DatabaseField, so ORMLite neither stores nor loads it. It can only be set, through
	 * setBookCount.
	 */
	private int bookCount;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public BookGroup() {
		super();
	}

	public BookGroup(int groupId, String groupName) {
		super();
		this.groupId = groupId;
		this.groupName = groupName;
	}

	public BookGroup(String groupName) {
		super();
		this.groupName = groupName;
	}

	/**
	 * 克隆一份自己,注意，跟大多数克隆方法不同,不进行深度克隆
	 * 
	 * @return 组对象
	 */
	public BookGroup cloneSlef() {
		// Copies only the id and name. In the copy, tagId is null and bookCount is 0.
		return new BookGroup(groupId, getGroupName());
	}

	public void setBookCount(int bookCount) {
		this.bookCount = bookCount;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

}
