/*
 * Category entry for adapter lists. Its id and name are set in the constructor. imgResourceId,
 * bgColor and desc start at 0, 0 and an empty string, and this class has no accessors for them.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;

import java.io.Serializable;

public class Category implements AdapterItem, Serializable {

	private static final long serialVersionUID = 1L;
	private int ID;
	private String Name;

	private int imgResourceId = 0;

	private int bgColor = 0;

	private String desc = "";

	public int getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	/**
	 * 分类
	 * 
	 * @param id
	 *            ID
	 * @param name
	 *            名称
	 */
	public Category(int id, String name) {
		super();
		this.ID = id;
		this.Name = name;
	}

}
