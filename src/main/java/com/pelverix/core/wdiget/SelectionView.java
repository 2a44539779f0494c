/*
 * Paints translucent highlight rectangles over the text lines of the page held in pageInfo,
 * measuring text with textPaint. Two kinds of request drive it: reDraw stores a selection record
 * that may span several lines, and reDrawForYunYin queues single-line records. onDraw gives queued
 * records priority, drawing only the newest, and keeps it in lastTmp so one later frame not
 * requested by those methods paints it again. setPageInfo and setTextPaint must be called before
 * any highlight is drawn, since both drawing paths dereference those fields.
 */
package com.pelverix.core.wdiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.core.sdk.core.Logger;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.PageInfo;
import com.pelverix.model.PagePositionRecord;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

import app.reader.BaseContent;

public class SelectionView extends View {

	private String TAG = SelectionView.class.getSimpleName();

	private PageInfo pageInfo;

	private Paint textPaint;

	/**
	 * Selection set by reDraw; while null, onDraw draws no multi-line selection.
	 */
	PagePositionRecord tmpRecord = null;

	/**
	 * Last queued record drawn, repainted once by the next frame not requested through reDraw or
	 * reDrawForYunYin, then cleared.
	 */
	PagePositionRecord lastTmp = null;

	RectF selectionRect = new RectF();

	private Paint tmpPaint;

	private boolean forceReDraw = false;

	/**
	 * Concurrent deque filled by reDrawForYunYin and drained by onDraw.
	 */
	Queue<PagePositionRecord> que = new LinkedBlockingDeque<PagePositionRecord>();

	public SelectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectionView(Context context) {
		super(context);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Cleared only after super.draw has run onDraw, so during onDraw the flag still tells
		// whether this frame came from reDraw or reDrawForYunYin.
		forceReDraw = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// queued single-line highlights take priority over the selection
		PagePositionRecord tmp = null;
		// All queued records are taken in one pass; only the newest is drawn.
		if ((tmp = que.poll()) != null) {
			PagePositionRecord next;
			while ((next = que.poll()) != null) {
				tmp = next;
			}
			drawForYunYin(canvas, tmp);
			lastTmp = tmp;
			return;
		}
		if (tmpRecord == null) {
			if (forceReDraw == false) {
				if (lastTmp != null) {
					drawForYunYin(canvas, lastTmp);
					lastTmp = null;
				}
			}
			return;
		}
		int startIndex = tmpRecord.getStartShowableIndex();
		int endIndex = tmpRecord.getEndShowableIndex();
		ArrayList<BaseContent> tmpPageList = pageInfo.getPages();
		for (int i = startIndex; i <= endIndex; i++) {
			try {
				BaseContent tmpCon = tmpPageList.get(i);
				String tmpContent = tmpCon.getContent();
				float top = tmpCon.getRawStartY();
				// The rectangle's height equals the top offset, e.g. line start 200 with top
				// offset 40 gives 200 to 240.
				float bottom = pageInfo.getTopOffset() + top;
				float left = 0;
				float right = 0;
				// One-line selection: each edge is the left margin plus the measured prefix plus
				// one padding per gap, e.g. margin 20, prefix "abc" measuring 30, padding 2 gives
				// 20+30+2*2=54.
				if (startIndex == endIndex) {
					String startString = tmpContent.substring(0,
							tmpRecord.getStartIndexOfShowable());
					String endString = tmpContent.substring(0,
							tmpRecord.getEndIndexOfShowable());
					left = pageInfo.getLeftOffset()
							+ textPaint.measureText(startString)
							+ (startString.length() - 1)
							* tmpCon.getAvgWordPadding();
					right = pageInfo.getLeftOffset()
							+ textPaint.measureText(endString)
							+ (endString.length() - 1)
							* tmpCon.getAvgWordPadding();
				} else {
					// A record whose start line comes after its end line draws nothing.
					if (startIndex >= endIndex) {
						return;
					}
					// First line runs from the start offset to the end of the line.
					if (i == startIndex) {
						String tmpString = tmpContent.substring(0,
								tmpRecord.getStartIndexOfShowable());
						left = pageInfo.getLeftOffset()
								+ textPaint.measureText(tmpString)
								+ (tmpString.length() - 1)
								* tmpCon.getAvgWordPadding();
						right = pageInfo.getLeftOffset()
								+ textPaint.measureText(tmpContent)
								+ (tmpContent.length() - 1)
								* tmpCon.getAvgWordPadding();
					} else if (i == endIndex) {
						String tmpString = tmpContent.substring(0,
								tmpRecord.getEndIndexOfShowable());
						left = pageInfo.getLeftOffset();
						right = pageInfo.getLeftOffset()
								+ textPaint.measureText(tmpString)
								+ (tmpString.length() - 1)
								* tmpCon.getAvgWordPadding();
					} else if (i >= endIndex) {
						right = 0;
					} else {
						// Lines in between are covered across their full measured width.
						left = pageInfo.getLeftOffset();
						right = pageInfo.getLeftOffset()
								+ textPaint.measureText(tmpContent)
								+ (tmpContent.length() - 1)
								* tmpCon.getAvgWordPadding();
					}
				}
				selectionRect.set(left, top, right, bottom);

				if (tmpPaint == null) {
					initTmpPaint();
				}
				canvas.drawRect(selectionRect, tmpPaint);

			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, "绘制选中的文字的时候出错！");
				break;
			}
		}
	}

	private void initTmpPaint() {
		tmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tmpPaint.setAntiAlias(true);
		tmpPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		tmpPaint.setTextAlign(Paint.Align.LEFT);
		// Alpha 100 of 255 keeps the text under the highlight visible.
		tmpPaint.setARGB(100, 82, 155, 255);
	}

	/**
	 * Matches lines by their showable index, not by list position, and covers every line equal to
	 * the record's start showable index.
	 */
	private void drawForYunYin(Canvas canvas, PagePositionRecord tmp) {
		ArrayList<BaseContent> tmpPageList = pageInfo.getPages();
		int maxWidth = SupperApplication.getScreenWidth()
				- (pageInfo.getLeftOffset() + pageInfo.getRightOffset());
		for (int i = 0; i < tmpPageList.size(); i++) {
			try {
				BaseContent tmpCon = tmpPageList.get(i);
				if (tmpCon.getShowableIndex() == tmp.getStartShowableIndex()) {
					String tmpContent = tmpCon.getContent();
					// Pads the rectangle 5 above the line and 10 beyond the top-offset height.
					float top = tmpCon.getRawStartY() - 5;
					float bottom = pageInfo.getTopOffset() + 10 + top;
					float left = pageInfo.getLeftOffset();
					if (tmpContent.startsWith("　　")) {
						left += textPaint.measureText("　　");
					}
					char[] cc = tmpContent.toCharArray();
					float width = textPaint.measureText(cc, 0, cc.length);

					// stretch to the right margin when less than two average characters of room remain
					float leftWid = maxWidth - width;
					float right = 0;
					// E.g. maxWidth 1000, width 960 over 20 chars: the average is 48 and the
					// threshold 96, so the 40 left over stretches right to the margin. Empty
					// content makes the average NaN, the test fails and right is the margin plus
					// width.
					if (leftWid <= (width / (float) cc.length) * 2) {
						right = SupperApplication.getScreenWidth()
								- pageInfo.getRightOffset();
					} else {
						right = pageInfo.getLeftOffset() + width;
					}

					RectF curRect = new RectF(left, top, right, bottom);
					Paint yunYinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					yunYinPaint.setAntiAlias(true);

					yunYinPaint.setFlags(Paint.ANTI_ALIAS_FLAG
							| Paint.FILTER_BITMAP_FLAG);
					yunYinPaint.setTextAlign(Paint.Align.LEFT);
					yunYinPaint.setARGB(100, 82, 155, 255);
					canvas.drawRect(curRect, yunYinPaint);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, "绘制选中的文字的时候出错！", e);
				break;
			}
		}
	}

	public void reDraw(PagePositionRecord tmp) {
		forceReDraw = true;
		// Replaces any earlier selection; passing null stops selection drawing.
		tmpRecord = tmp;
		this.invalidate();
	}

	public void reDrawForYunYin(PagePositionRecord tmp) {
		forceReDraw = true;
		// Several calls before a frame collapse to the newest record.
		que.offer(tmp);
		this.invalidate();
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	public Paint getTextPaint() {
		return textPaint;
	}

	public void setTextPaint(Paint textPaint) {
		this.textPaint = textPaint;
	}

}
