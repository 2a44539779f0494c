/*
 * Holds one book's reading position and progress as an ORMLite row keyed by bookID, plus working
 * fields that are neither stored in the table nor serialized. Many setters and getters are aliases
 * that read or write the same few fields: setChapter, setParagraphIndex and setReadPercent change
 * exactly what setChapterIndex, setStartShowable and setTotalPercent change. setLastReadDate keeps
 * the text date and its millisecond column in step. copy gives an independent record because every
 * field is a primitive or an immutable String.
 */
package com.pelverix.core;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Where a reader stands in a book: the chapter, and inside it the first showable of the page and
 * the character offset in that showable (comics: the picture and its scroll offset), with the
 * progress figures that go to the server. One row per book.
 */
@DatabaseTable(tableName = "_book_read_record")
public class ReadRecord implements Serializable, Cloneable {

    /**
     * Fixed version id, so serialized records read back as long as the class stays compatible
     * under Java serialization's rules.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primary key (id = true), so a book has at most one row, and id-based calls such as
     * queryForId find the record by the book's id.
     */
    @DatabaseField(id = true, columnName = "bookID")
    private String bookID;

    @DatabaseField
    private String userId;

    /**
     * Index of the chapter in the book; getChapter and setChapter read and write this same field.
     */
    @DatabaseField
    private int chapterIndex;

    @DatabaseField
    private String chapterTitle;

    /** Index of the page's first showable in the chapter. */
    @DatabaseField
    private int startShowable;

    /** Character offset of the page's start inside that showable. */
    @DatabaseField
    private int startIndexOfShowable;

    @DatabaseField
    private int pageIndex;

    /** Comics: the picture in the chapter, its scroll offset and the reading direction (1 vertical). */
    @DatabaseField
    private int itemIndex;

    @DatabaseField
    private int offset;

    @DatabaseField
    private int orientation;

    /**
     * Also read and written through getReadPosition and setReadPosition.
     */
    @DatabaseField
    private int position;

    /** Progress through the whole book and through the chapter, in percent. */
    @DatabaseField
    private float totalPercent;

    @DatabaseField
    private float perInChapter;

    /**
     * Text form of the last read time, parsed with the pattern yyyy-MM-dd HH:mm:ss in
     * setLastReadDate.
     */
    @DatabaseField
    private String lastReadDate;

    /** lastReadDate in millis: ReadRecordDao orders and reads history by this column. */
    @DatabaseField
    private long lastReadDate_millis;

    @DatabaseField
    private int isDelLogically;

    @DatabaseField
    private int recordType;

    private transient boolean fromStart;
    private transient String tag;
    private transient boolean pendingTrim;
    private transient int keepCount;
    private transient int trimOffset;

    /**
     * No-argument constructor that ORMLite uses to build records from table rows.
     */
    public ReadRecord() {
    }

    /**
     * Sets only the id; chapter, offsets and percents stay 0 and the dates stay null and 0.
     */
    public static ReadRecord create(String bookId) {
        ReadRecord record = new ReadRecord();
        record.setBookId(bookId);
        return record;
    }

    /**
     * Calls create unchanged, as do the other factories down to forBook.
     */
    public static ReadRecord fromBookId(String bookId) {
        return create(bookId);
    }

    public static ReadRecord createForBook(String bookId) {
        return create(bookId);
    }

    public static ReadRecord createDefault(String bookId) {
        return create(bookId);
    }

    public static ReadRecord createRecord(String bookId) {
        return create(bookId);
    }

    public static ReadRecord forBook(String bookId) {
        return create(bookId);
    }

    /**
     * super.clone copies every field, transient ones included, and all of them are primitives or
     * Strings, so changing the copy never changes the original. The class implements Cloneable, so
     * the catch only meets the checked signature.
     */
    public ReadRecord copy() {
        try {
            return (ReadRecord) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getBookId() {
        return bookID;
    }

    public void setBookId(String bookId) {
        this.bookID = bookId;
    }

    /**
     * Same as setBookId: both spellings write bookID.
     */
    public void setBookID(String bookId) {
        this.bookID = bookId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getChapter() {
        return chapterIndex;
    }

    public void setChapter(int chapter) {
        this.chapterIndex = chapter;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public int getStartShowable() {
        return startShowable;
    }

    public void setStartShowable(int startShowable) {
        this.startShowable = startShowable;
    }

    /**
     * Writes startShowable, just as setShowableIndex and setParagraphIndex do.
     */
    public void setPageStartShowableIndex(int index) {
        this.startShowable = index;
    }

    public void setShowableIndex(int index) {
        this.startShowable = index;
    }

    public void setParagraphIndex(int index) {
        this.startShowable = index;
    }

    /**
     * Returns startShowable, the index of the showable, not a character offset.
     */
    public int getParagraphOffset() {
        return startShowable;
    }

    public int getStartIndexOfShowable() {
        return startIndexOfShowable;
    }

    public void setStartIndexOfShowable(int startIndexOfShowable) {
        this.startIndexOfShowable = startIndexOfShowable;
    }

    /**
     * Writes startIndexOfShowable, just as setCharIndex does.
     */
    public void setPageStartIndexOfShowable(int index) {
        this.startIndexOfShowable = index;
    }

    public void setCharIndex(int index) {
        this.startIndexOfShowable = index;
    }

    public int getCharOffset() {
        return startIndexOfShowable;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getReadPosition() {
        return position;
    }

    public void setReadPosition(int position) {
        this.position = position;
    }

    public float getTotalPercent() {
        return totalPercent;
    }

    public void setTotalPercent(float totalPercent) {
        this.totalPercent = totalPercent;
    }

    /**
     * setReadPercent and setTotalProgress both write totalPercent, and getTotalProgress and
     * getReadProgress read it.
     */
    public void setReadPercent(float percent) {
        this.totalPercent = percent;
    }

    public void setTotalProgress(float percent) {
        this.totalPercent = percent;
    }

    public float getTotalProgress() {
        return totalPercent;
    }

    public float getReadProgress() {
        return totalPercent;
    }

    public float getPerInChapter() {
        return perInChapter;
    }

    public void setPerInChapter(float perInChapter) {
        this.perInChapter = perInChapter;
    }

    /**
     * Writes perInChapter, the same as setPerInChapter.
     */
    public void setChapterProgress(float percent) {
        this.perInChapter = percent;
    }

    public String getLastReadDate() {
        return lastReadDate;
    }

    /**
     * The text is stored whatever it holds; the millis column changes only when the text parses
     * with the pattern below.
     */
    public void setLastReadDate(String lastReadDate) {
        this.lastReadDate = lastReadDate;
        try {
            // When parsing throws IllegalArgumentException, lastReadDate_millis keeps its earlier
            // value, so the text and the millis can then name different times.
            this.lastReadDate_millis = kit.DateUtil2.getMillonsByDateStr(lastReadDate, "yyyy-MM-dd HH:mm:ss");
        } catch (IllegalArgumentException e) {
            // not a date time: the order keeps the last one
        }
    }

    /**
     * Returns lastReadDate, the same as getLastReadDate.
     */
    public String getReadDate() {
        return lastReadDate;
    }

    public int getIsDelLogically() {
        return isDelLogically;
    }

    public void setIsDelLogically(int isDelLogically) {
        this.isDelLogically = isDelLogically;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public boolean isFromStart() {
        return fromStart;
    }

    public void setFromStart(boolean fromStart) {
        this.fromStart = fromStart;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isPendingTrim() {
        return pendingTrim;
    }

    public void setPendingTrim(boolean pendingTrim) {
        this.pendingTrim = pendingTrim;
    }

    public int getKeepCount() {
        return keepCount;
    }

    public void setKeepCount(int keepCount) {
        this.keepCount = keepCount;
    }

    public int getTrimOffset() {
        return trimOffset;
    }

    public void setTrimOffset(int trimOffset) {
        this.trimOffset = trimOffset;
    }
}
