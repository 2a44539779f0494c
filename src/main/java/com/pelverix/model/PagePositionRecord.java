/*
 * Describes a position or selected span inside a book chapter. It is stored as an ORMLite row in
 * the table _PageInfoPositionRecord, with rid as the id column, and also serves as an adapter list
 * item. A span is a chapter index plus a start point and an end point, each made of a showable
 * index and a character offset inside that showable; the page-start pair records where the
 * enclosing page begins. Book metadata, note texts and sync times sit beside the position.
 * itemType, clickType, showDivider and canScroll have no column, so they do not survive a save and
 * reload.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "_PageInfoPositionRecord")
public class PagePositionRecord implements AdapterItem,Serializable,Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0; it is one of the five values isEq compares and the first part of toStr.
	 */
	@DatabaseField(columnName = "chapterIndex")
	private int chapterIndex = 0;
	/**
	 * Start point of the span: the showable it begins in and, in the next field, the character
	 * offset within that showable. The end point below uses the same two-part form.
	 */
	@DatabaseField(columnName = "startShowableIndex")
	private int startShowableIndex = 0;
	@DatabaseField(columnName = "startIndexOfShowable")
	private int startIndexOfShowable = 0;
	@DatabaseField(columnName = "endShowableIndex")
	private int endShowableIndex = 0;
	@DatabaseField(columnName = "endIndexOfShowable")
	private int endIndexOfShowable = 0;
	/**
	 * Stays -1 unless it is set through the full or book constructor or setActionType; isEq does
	 * not compare it.
	 */
	@DatabaseField(columnName = "actionType")
	private int actionType = -1;
	/**
	 * The page-start pair takes no part in isEq and appears only in toStr's bracketed suffix.
	 */
	@DatabaseField(columnName = "pageStartShowableIndex")
	private int pageStartShowableIndex = 0;// 这一页从第几个Showable开始渲染
	@DatabaseField(columnName = "pageStartIndexOfShowable")
	private int pageStartIndexOfShowable = 0;// 这一页从Showable的第几个字符开始渲染


	private int itemType;

	/**
	 * The full constructor sets this field, but it has no column, so its value is lost on a save
	 * and reload.
	 */
	private int clickType = 0;

	private boolean showDivider = true;

	// 以下字段数据库表中，也有对应的字段
	@DatabaseField(columnName = "rid", id = true)
	private String rid;
	/**
	 * rid, declared just above, is the id column, so each row needs its own rid and records
	 * sharing one map to the same row.
	 */
	@DatabaseField(columnName = "bookId")
	private String bookId;
	@DatabaseField(columnName = "chapterTitle")
	private String chapterTitle;
	@DatabaseField(columnName = "originalText")
	private String originalText;
	@DatabaseField(columnName = "remarksText")
	private String remarksText;
	@DatabaseField(columnName = "createTime")
	private long createTime;
	@DatabaseField(columnName = "selectText")
	private String selectText;

	@DatabaseField(columnName = "bookTitle")
	private String bookTitle;
	@DatabaseField(columnName = "bookAuthor")
	private String bookAuthor;
	@DatabaseField(columnName = "bookCoverUrl")
	private String bookCoverUrl;
	@DatabaseField(columnName = "bookFrom")
	private String bookFrom;

	@DatabaseField(columnName = "extraInfo")
	private String extraInfo;
	@DatabaseField(columnName = "opState")
	private int opState;
	@DatabaseField(columnName = "lastModifyTime")
	private long lastModifyTime;
	@DatabaseField(columnName = "lastSyncTime")
	private long lastSyncTime;



	private boolean canScroll;

	/**
	 * ORMLite builds rows through this no-arg constructor, so the field initialisers supply the
	 * defaults for the non-persisted fields.
	 */
	public PagePositionRecord() {

	}

	/**
	 * Position-only record: rid, bookId and all text fields stay null, and actionType stays -1.
	 * chapterIndex is the fifth argument, after the four start/end values.
	 */
	public PagePositionRecord(int startShowableIndex, int startIndexOfShowable,
							  int endShowableIndex, int endIndexOfShowable, int chapterIndex,
							  int pageStartShowableIndex, int pageStartIndexOfShowable) {

		this.startShowableIndex = startShowableIndex;
		this.startIndexOfShowable = startIndexOfShowable;
		this.endShowableIndex = endShowableIndex;
		this.endIndexOfShowable = endIndexOfShowable;
		this.chapterIndex = chapterIndex;
		this.pageStartShowableIndex = pageStartShowableIndex;
		this.pageStartIndexOfShowable = pageStartIndexOfShowable;
	}

	/**
	 * Sets every persisted column plus clickType; canScroll, itemType and showDivider keep their
	 * defaults.
	 */
	public PagePositionRecord(String rid,String bookId, int chapterIndex,
			int startShowableIndex, int startIndexOfShowable,
			int endShowableIndex, int endIndexOfShowable, int actionType,
			int pageStartShowableIndex, int pageStartIndexOfShowable,
			String chapterTitle, String originalText, String remarksText,
			long createTime, String selectText, String bookTitle,
			String bookAuthor, String bookCoverUrl, String bookFrom,
			String extraInfo, int opState, long lastModifyTime,
			long lastSyncTime, int clickType) {

		this.rid = rid;
		this.bookId = bookId;
		this.chapterIndex = chapterIndex;
		this.startShowableIndex = startShowableIndex;
		this.startIndexOfShowable = startIndexOfShowable;
		this.endShowableIndex = endShowableIndex;
		this.endIndexOfShowable = endIndexOfShowable;
		this.actionType = actionType;
		this.pageStartShowableIndex = pageStartShowableIndex;
		this.pageStartIndexOfShowable = pageStartIndexOfShowable;
		this.chapterTitle = chapterTitle;
		this.originalText = originalText;
		this.remarksText = remarksText;
		this.createTime = createTime;
		this.selectText = selectText;
		this.bookTitle = bookTitle;
		this.bookAuthor = bookAuthor;
		this.bookCoverUrl = bookCoverUrl;
		this.bookFrom = bookFrom;
		this.extraInfo = extraInfo;
		this.opState = opState;
		this.lastModifyTime = lastModifyTime;
		this.lastSyncTime = lastSyncTime;
		this.clickType = clickType;
	}

	/**
	 * Builds a record from book and note data only: every position index stays 0, and canScroll is
	 * the only non-persisted field it sets.
	 */
	public PagePositionRecord(String rid, String bookId,
			String bookTitle, String bookAuthor,
			boolean canScroll,String remarksText,String originalText,int actionType,long createTime,String bookFrom) {
		this.rid = rid;
		this.bookId = bookId;
		this.bookTitle = bookTitle;
		this.bookAuthor = bookAuthor;
		this.canScroll = canScroll;
		this.remarksText=remarksText;
		this.originalText=originalText;
		this.actionType=actionType;
		this.createTime=createTime;
		this.bookFrom=bookFrom;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public int getStartShowableIndex() {
		return startShowableIndex;
	}

	public int getStartIndexOfShowable() {
		return startIndexOfShowable;
	}

	public int getEndShowableIndex() {
		return endShowableIndex;
	}

	public int getEndIndexOfShowable() {
		return endIndexOfShowable;
	}

	public void setStartShowableIndex(int startShowableIndex) {
		this.startShowableIndex = startShowableIndex;
	}

	public void setStartIndexOfShowable(int startIndexOfShowable) {
		this.startIndexOfShowable = startIndexOfShowable;
	}

	public void setEndShowableIndex(int endShowableIndex) {
		this.endShowableIndex = endShowableIndex;
	}

	public void setEndIndexOfShowable(int endIndexOfShowable) {
		this.endIndexOfShowable = endIndexOfShowable;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public int getPageStartShowableIndex() {
		return pageStartShowableIndex;
	}

	public void setPageStartShowableIndex(int pageStartShowableIndex) {
		this.pageStartShowableIndex = pageStartShowableIndex;
	}

	public int getPageStartIndexOfShowable() {
		return pageStartIndexOfShowable;
	}

	public void setPageStartIndexOfShowable(int pageStartIndexOfShowable) {
		this.pageStartIndexOfShowable = pageStartIndexOfShowable;
	}

	

	public String getChapterTitle() {
		return chapterTitle;
	}

	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}

	public String getOriginalText() {
		return originalText;
	}

	public void setOriginalText(String originalText) {
		this.originalText = originalText;
	}

	public String getRemarksText() {
		return remarksText;
	}

	public void setRemarksText(String remarksText) {
		this.remarksText = remarksText;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	
	public String getSelectText() {
		return selectText;
	}

	public void setSelectText(String selectText) {
		this.selectText = selectText;
	}

	/**
	 * Two records match when their chapter and both start and end points agree; rid, bookId, the
	 * page-start pair, actionType and the texts are ignored. A null argument throws
	 * NullPointerException.
	 */
	public boolean isEq(PagePositionRecord other) {
		boolean sameStartShowable = this.startShowableIndex == other.getStartShowableIndex();
		boolean sameStartIndex = this.startIndexOfShowable == other.getStartIndexOfShowable();
		boolean sameEndShowable = this.endShowableIndex == other.getEndShowableIndex();
		boolean sameEndIndex = this.endIndexOfShowable == other.getEndIndexOfShowable();
		boolean sameChapter = this.chapterIndex == other.getChapterIndex();
		return sameStartShowable && sameStartIndex && sameEndShowable && sameEndIndex && sameChapter;
	}

	/**
	 * Gives chapter-startShowable-endShowable-startOffset-endOffset followed by
	 * [pageStartShowable,pageStartOffset], with both showable indexes before both offsets.
	 * Example: chapter 3, start (2,10), end (5,40) and page start (2,0) give "3-2-5-10-40[2,0]".
	 */
	public String toStr() {
		String str = this.getChapterIndex() + "-"
			+ this.getStartShowableIndex() + "-"
			+ this.getEndShowableIndex() + "-"	
			+ this.getStartIndexOfShowable() + "-"
			+ this.getEndIndexOfShowable();
		str += "[" + this.getPageStartShowableIndex() + ","
			+ this.getPageStartIndexOfShowable() + "]";
		return str;
	}

	
	/**
	 * Shallow copy through Object.clone: primitives are copied and String fields are shared, which
	 * is enough because String is immutable. On an exception the trace is printed and null is
	 * returned.
	 */
	@Override
	public PagePositionRecord clone() {
		PagePositionRecord clone=null;
		try {
			clone=(PagePositionRecord) super.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clone;
	}

	public String getBookTitle() {
		return bookTitle;
	}

	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}

	public String getBookAuthor() {
		return bookAuthor;
	}

	public void setBookAuthor(String bookAuthor) {
		this.bookAuthor = bookAuthor;
	}

	public String getBookCoverUrl() {
		return bookCoverUrl;
	}

	public void setBookCoverUrl(String bookCoverUrl) {
		this.bookCoverUrl = bookCoverUrl;
	}

	public String getExtraInfo() {
		return extraInfo;
	}
	

	public String getBookFrom() {
		return bookFrom;
	}

	public void setBookFrom(String bookFrom) {
		this.bookFrom = bookFrom;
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

	public int getClickType() {
		return clickType;
	}

	public void setClickType(int clickType) {
		this.clickType = clickType;
	}

	public long getLastSyncTime() {
		return lastSyncTime;
	}

	public void setLastSyncTime(long lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}

	public boolean isCanScroll() {
		return canScroll;
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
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
