/*
 * Holds what the reader knows about one laid-out page: its BaseContent lines, its rendered bitmap,
 * the position record (mark) and ReadRecord, book and chapter titles, layout metrics, start and
 * end flags, and advert state. Most members are plain getters and setters, and several getters are
 * aliases over one field. For example, isAdvert, isAdPage, hasAd, isInterstitial and isAdvertPage
 * all read advInserted, and five record getters all return mark. The only computed parts are the
 * text joined from lines of content type 1, and the speech queue that groups those lines into one
 * record per showable paragraph.
 */
package com.pelverix.core;

import android.graphics.Bitmap;

import com.pelverix.model.NoteMark;
import com.pelverix.model.PagePositionRecord;
import com.yq.adt.ADStyle;
import com.yq.adt.NativeAdResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import app.reader.BaseContent;

/**
 * One laid-out page: the lines on it, the rendered bitmap, where it starts and ends in the chapter
 * (the mark), the record to restore it, and the advert placed on it, if any.
 */
public class PageInfo {

    /**
     * Lines in page order. getContents, getPages and getPageLines all return this same list
     * object, so a caller's changes to it show up here.
     */
    private final ArrayList<BaseContent> contents = new ArrayList<BaseContent>();
    private final List<NoteMark> noteMarks = new ArrayList<NoteMark>();

    /**
     * The page as drawn; it is set from outside and only stored here.
     */
    private Bitmap bitmap;
    /**
     * The page's position in the chapter; each record getter below returns this one object.
     */
    private PagePositionRecord mark;
    private ReadRecord readRecord;

    private String chapterId;
    private String bookTitle;
    private String bookAuthor;
    private String chapterTitle;
    private String nextChapterTitle;

    /**
     * Read back through getTopOffset; the other metric fields are only stored by their setters.
     */
    private float textFontHeight;
    private int titleFontHeight;
    private float fontHeight;
    private float pageWidth;
    private int paddingLeft;
    private int paddingRight;
    private int titleBarHeight;
    private float readProgress;

    private boolean cut;
    private boolean hasTitle;
    private boolean atBookStart;
    private boolean atBookEnd;
    /**
     * Only the value 1 makes isFirstPage true.
     */
    private int firstPageFlag;
    private int lastPageFlag;

    /** Advert state: inserted ad page, 1 video used, 2 video ad item, 3 image ad item. */
    private boolean advInserted;
    private int videoStatus;
    private int advStartY;
    private boolean needPlaceAdv;
    private int adPosition;
    private NativeAdResponse adResponse;

    public ArrayList<BaseContent> getContents() {
        return contents;
    }

    public ArrayList<BaseContent> getPages() {
        return contents;
    }

    public ArrayList<BaseContent> getPageLines() {
        return contents;
    }

    /** The text of the page's lines, joined. */
    public String getContentText() {
        // Only lines of type 1 with non-null content are joined; other types are left out.
        StringBuilder sb = new StringBuilder();
        for (BaseContent bc : contents) {
            if (bc.getContentType() == 1 && bc.getContent() != null) {
                sb.append(bc.getContent());
            }
        }
        return sb.toString();
    }

    public String getPageContent() {
        return getContentText();
    }

    public String getPreviewText() {
        // Removes every ideographic space (U+3000), which is used for full-width indentation, then
        // trims the ends.
        return getContentText().replace("\u3000", "").trim();
    }

    /**
     * One record per paragraph piece on the page, in reading order, for speech: each spans the
     * piece's characters and carries its text.
     */
    public LinkedBlockingQueue<PagePositionRecord> getSpeechQueue() {
        LinkedBlockingQueue<PagePositionRecord> queue = new LinkedBlockingQueue<PagePositionRecord>();
        PagePositionRecord cur = null;
        StringBuilder text = null;
        for (BaseContent bc : contents) {
            if (bc.getContentType() != 1 || bc.getContent() == null) {
                continue;
            }
            // A new record starts whenever the showable index changes; consecutive lines of the
            // same paragraph extend the current record.
            if (cur == null || cur.getStartShowableIndex() != bc.getShowableIndex()) {
                if (cur != null) {
                    cur.setOriginalText(text.toString());
                    queue.add(cur);
                }
                // The record's start comes from the first line of its paragraph; its end is
                // overwritten by each further line of the same paragraph.
                cur = new PagePositionRecord(bc.getShowableIndex(), bc.getStartIndexOfShowable(),
                        bc.getShowableIndex(), bc.getEndIndexOfShowable(), bc.getChapterIndex(),
                        bc.getShowableIndex(), bc.getStartIndexOfShowable());
                text = new StringBuilder();
            }
            // For example, lines of showable 4 (characters 0 to 20), showable 4 (21 to 40), then
            // showable 5 (0 to 15) give two records: 4 from 0 to 40 carrying both lines' text,
            // then 5 from 0 to 15.
            cur.setEndIndexOfShowable(bc.getEndIndexOfShowable());
            text.append(bc.getContent());
        }
        // Flushes the last open record; with no type-1 lines the queue comes back empty.
        if (cur != null) {
            cur.setOriginalText(text.toString());
            queue.add(cur);
        }
        return queue;
    }

    public LinkedBlockingQueue<PagePositionRecord> getPositionRecords() {
        return getSpeechQueue();
    }

    public void addNoteMark(NoteMark mark) {
        noteMarks.add(mark);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setMark(PagePositionRecord mark) {
        this.mark = mark;
    }

    public PagePositionRecord getPageRange() {
        return mark;
    }

    public PagePositionRecord getPagePosition() {
        return mark;
    }

    public PagePositionRecord getStartRecord() {
        return mark;
    }

    public PagePositionRecord getLastRecord() {
        return mark;
    }

    public PagePositionRecord getChapter() {
        return mark;
    }

    public ReadRecord getReadRecord() {
        return readRecord;
    }

    public void setReadRecord(ReadRecord readRecord) {
        this.readRecord = readRecord;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public String getNextChapterTitle() {
        return nextChapterTitle;
    }

    public void setNextChapterTitle(String nextChapterTitle) {
        this.nextChapterTitle = nextChapterTitle;
    }

    public void setTextFontHeight(float textFontHeight) {
        this.textFontHeight = textFontHeight;
    }

    public void setTitleFontHeight(int titleFontHeight) {
        this.titleFontHeight = titleFontHeight;
    }

    public void setFontHeight(float fontHeight) {
        this.fontHeight = fontHeight;
    }

    /** Height of a text line, used for selection rectangles. */
    public float getTopOffset() {
        return textFontHeight;
    }

    public void setPageWidth(float pageWidth) {
        this.pageWidth = pageWidth;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public int getLeftOffset() {
        // Left and right offsets are the paddings given through setPaddingLeft and
        // setPaddingRight.
        return paddingLeft;
    }

    public int getRightOffset() {
        return paddingRight;
    }

    public int getTitleBarHeight() {
        return titleBarHeight;
    }

    public void setTitleBarHeight(int titleBarHeight) {
        this.titleBarHeight = titleBarHeight;
    }

    public void setReadProgress(float readProgress) {
        this.readProgress = readProgress;
    }

    public boolean isCut() {
        return cut;
    }

    public void setCut(boolean cut) {
        this.cut = cut;
    }

    public void setHasTitle(boolean hasTitle) {
        this.hasTitle = hasTitle;
    }

    /** A page that opens a chapter with its title. */
    public boolean isChapterPage() {
        return hasTitle;
    }

    public void setAtBookStart(boolean atBookStart) {
        this.atBookStart = atBookStart;
    }

    public void setAtBookEnd(boolean atBookEnd) {
        this.atBookEnd = atBookEnd;
    }

    public void setFirstPageFlag(int firstPageFlag) {
        this.firstPageFlag = firstPageFlag;
    }

    public boolean isFirstPage() {
        return firstPageFlag == 1;
    }

    public void setLastPageFlag(int lastPageFlag) {
        this.lastPageFlag = lastPageFlag;
    }

    public void setAdvInserted(boolean advInserted) {
        this.advInserted = advInserted;
    }

    /** The page shows an advert placed between the chapter's text. */
    public boolean isAdvert() {
        return advInserted;
    }

    public boolean isAdPage() {
        return advInserted;
    }

    public boolean hasAd() {
        return advInserted;
    }

    public boolean isInterstitial() {
        return advInserted;
    }

    public boolean isAdvertPage() {
        return advInserted;
    }

    public boolean isSpecialPage() {
        // A page with no lines counts as special even when no advert was inserted.
        return advInserted || contents.isEmpty();
    }

    public int getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(int videoStatus) {
        this.videoStatus = videoStatus;
    }

    public boolean isVideo() {
        return videoStatus == 2;
    }

    public boolean isRewardPage() {
        return videoStatus == 1;
    }

    public boolean isFullScreen() {
        // Needs both an inserted advert and video status 2, whereas isVideo checks the status
        // alone.
        return advInserted && videoStatus == 2;
    }

    public void setAdvStartY(int advStartY) {
        this.advStartY = advStartY;
    }

    public int getChapterCardTop() {
        // The card's top is the y that was stored through setAdvStartY.
        return advStartY;
    }

    public void setNeedPlaceAdv(boolean needPlaceAdv) {
        this.needPlaceAdv = needPlaceAdv;
    }

    public boolean isNeedChapterCard() {
        return needPlaceAdv;
    }

    public boolean isChapterCardEnabled() {
        // Stays false while advStartY is 0 or negative, even when a card is wanted.
        return needPlaceAdv && advStartY > 0;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public NativeAdResponse getAdResponse() {
        return adResponse;
    }

    public void setAdResponse(NativeAdResponse adResponse) {
        this.adResponse = adResponse;
    }

    public NativeAdResponse getNativeAd() {
        return adResponse;
    }

    public NativeAdResponse getAdData() {
        return adResponse;
    }

    public boolean isVerticalAd() {
        // False when no advert response is set; otherwise it compares the response's style with
        // the vertical reader-page style.
        return adResponse != null && adResponse.getAdvStyle() == ADStyle.READER_PAGE_VERTICAL;
    }
}
