/*
 * Persists a reading bookmark through ORMLite in the "_bookmark" table, keyed by uuid. It stores
 * the book, chapter, position values, title, description, an operation state and a modification
 * time. Two extra fields, itemType and showDivider, carry no column annotation, so they live only
 * in memory for list display. Rows can be built empty for ORMLite, from a uuid alone, or with
 * every stored column at once.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Maps this class to the "_bookmark" table for ORMLite.
 */
@DatabaseTable(tableName = "_bookmark")
public class BookmarkItem implements AdapterItem,Serializable {
	private static final long serialVersionUID = 1L;
	
	@DatabaseField(columnName = "bookId")
	private String bookId;
	
	@DatabaseField(columnName = "chapterIndex")
	private int chapterIndex;

	/**
	 * Stored as a float column, next to the chapter index, to locate the mark within that chapter.
	 */
	@DatabaseField(columnName="scale")
	private float scale;
	
	/**
	 * Primary key column. No setter exists, so it is fixed by a constructor or by ORMLite when it
	 * loads a row.
	 */
	@DatabaseField(columnName="uuid",id=true)
	private String uuid;
	
	@DatabaseField(columnName="title")
	private String title;
	
	/**
	 * The -1 default applies to the database column. An object made with the no-arg constructor
	 * still holds 0 here until it is set.
	 */
	@DatabaseField(columnName = "showableIndex",defaultValue="-1")
	private int showableIndex;
	
	/**
	 * Same pattern as showableIndex: the column default is -1, while a new Java object starts at
	 * 0.
	 */
	@DatabaseField(columnName = "indexOfShowable",defaultValue="-1")
	private int indexOfShowable;
	
	@DatabaseField(columnName = "descStr")
	private String descStr;

	/**
	 * Persisted as a plain int; this class gives it no meaning beyond get and set.
	 */
	@DatabaseField(columnName = "opState")
	private int opState;

	/**
	 * Persisted as a long and set only through the setter or the full constructor.
	 */
	@DatabaseField(columnName = "lastModifyTime")
	private long lastModifyTime;

	/**
	 * Not annotated, so it is never stored; after a load it is 0 until it is set.
	 */
	private int itemType;

	/**
	 * Not stored; it starts true on every new or loaded object.
	 */
	private boolean showDivider=true;

	/**
	 * @return the bookId
	 */
	public String getBookId() {
		return bookId;
	}

	/**
	 * @param bookId the bookId to set
	 */
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	/**
	 * @return the chapterIndex
	 */
	public int getChapterIndex() {
		return chapterIndex;
	}

	/**
	 * @param chapterIndex the chapterIndex to set
	 */
	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	/**
	 * @return the scale
	 */
	public float getScale() {
		return scale;
	}

	/**
	 * @param scale the scale to set
	 */
	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * @return the uuid
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the showableIndex
	 */
	public int getShowableIndex() {
		return showableIndex;
	}

	/**
	 * @param showableIndex the showableIndex to set
	 */
	public void setShowableIndex(int showableIndex) {
		this.showableIndex = showableIndex;
	}

	/**
	 * @return the indexOfShowable
	 */
	public int getIndexOfShowable() {
		return indexOfShowable;
	}

	/**
	 * @param indexOfShowable the indexOfShowable to set
	 */
	public void setIndexOfShowable(int indexOfShowable) {
		this.indexOfShowable = indexOfShowable;
	}

	/**
	 * @return the descStr
	 */
	public String getDescStr() {
		return descStr;
	}

	/**
	 * @param descStr the descStr to set
	 */
	public void setDescStr(String descStr) {
		this.descStr = descStr;
	}
	
	/**
	 * Sets only the key and leaves every other field at its Java default.
	 */
	public BookmarkItem(String uuid) {
		super();
		this.uuid = uuid;
	}

    /**
     * No-arg constructor that ORMLite needs to build objects before it fills fields from a row.
     */
    public BookmarkItem() {
    }

    public int getOpState() {
        return opState;
    }

    public void setOpState(int opState) {
        this.opState = opState;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    /**
     * Fills every persisted column in one call. The display-only itemType stays 0 and showDivider
     * stays true.
     */
    public BookmarkItem(String uuid, String bookId, int chapterIndex, float scale, String title, int showableIndex, int indexOfShowable, String descStr, int opState, long lastModifyTime) {
        this.uuid = uuid;
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
        this.scale = scale;
        this.title = title;
        this.showableIndex = showableIndex;
        this.indexOfShowable = indexOfShowable;
        this.descStr = descStr;
        this.opState = opState;
        this.lastModifyTime = lastModifyTime;
    }

	public boolean isShowDivider() {
		return showDivider;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
}
