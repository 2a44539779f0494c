/*
 * Persists a purchase record through ORMLite in the "_buy_record" table, with start and end
 * chapter texts and a creation time. The class can also be shown as an adapter item.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 购买记录
 */
@DatabaseTable(tableName = "_buy_record")
public class BuyRecord2
		implements AdapterItem,Serializable {
	private static final long serialVersionUID = 1L;

    /**
     * Starts null until it is set by loading or reflection.
     */
    @DatabaseField(columnName = "startChapterText")
    private String           startChapterText = null;

	@DatabaseField(columnName = "endChapterText")
	private String           endChapterText = null;



	/**
	 * Stamped with the current time in milliseconds when the object is built. ORMLite then
	 * overwrites it with the stored value when it loads a row.
	 */
	@DatabaseField(columnName = "createTime")
	private long             createTime     = System.currentTimeMillis();

	/**
	 * The no-arg constructor ORMLite uses when it creates objects from rows.
	 */
	public BuyRecord2() {
		super();
	}
}
