/*
 * Runs page building on one worker thread and posts each result to the main looper, where it is
 * either drawn in place or drawn into the back page and flipped to the front. The volatile fields
 * helper, curPageInfo, destroyed and turning are shared by both threads. turning blocks a new turn
 * until the earlier one has posted its result. destroyed stops pages from being queued or shown.
 * setHelper has to be called before any load does anything, and setSelectView before any selection
 * or highlight can show; destory shuts the worker down and releases both ReaderViews.
 */
package com.pelverix.core.wdiget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.core.sdk.core.Logger;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.ChapterTouchListener;
import com.pelverix.model.PagePositionRecord;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.reader.BaseContent;
import app.reader.PageLayoutManager;
import exception.LoadingException;

/**
 * The reading surface: two ReaderView pages stacked, the top one (child 1) on screen. Pages are
 * built by the helper on a worker thread, since a chapter may have to be read or fetched first,
 * and then swapped in. Taps on the left or top third turn back, on the right or bottom third turn
 * forward, in the middle open the menu; a swipe turns too; a long press selects a line. A turn
 * moves the pages as the style's flip effect says (see flip).
 */
public class SimpleReaderView extends FrameLayout {

    /**
     * CURRENT redraws the page on screen in place; PREVIOUS and NEXT draw into the back page and
     * flip it forward.
     */
    public enum PageDirection {
        PREVIOUS, CURRENT, NEXT
    }

    private static final String TAG = SimpleReaderView.class.getSimpleName();
    /**
     * Wait before asking the helper again after a LoadingException.
     */
    private static final long RETRY_DELAY = 300L;
    /**
     * Duration of the slide animations in flip.
     */
    private static final long FLIP_TIME = 300L;

    /**
     * A single thread, so builds run one at a time in the order they were queued, off the UI
     * thread.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Long-press timers, load results and retries are all posted here, so onPause and destory drop
     * every one of them with removeCallbacksAndMessages(null).
     */
    private final Handler ui = new Handler(Looper.getMainLooper());

    private volatile PageLayoutManager helper;
    private volatile PageInfo curPageInfo;
    /**
     * Checked both before a build is queued and when its result arrives, so a page finished after
     * destory is never shown.
     */
    private volatile boolean destroyed = false;
    /**
     * Set when a turn is queued and cleared when any load's result reaches the UI thread, a
     * CURRENT reload included; turn ignores requests while it is set.
     */
    private volatile boolean turning = false;

    private ReaderEventListener eventListener;
    private ReaderCallback callback;
    private ChapterTouchListener myTouchListener;

    private ImageView selStartView;
    private ImageView selEndView;
    private SelectionView selectionView;

    /**
     * True when the last turn came from a swipe and false when it came from a tap; a long press
     * leaves it unchanged.
     */
    private boolean fromSliding = false;
    private float downX;
    private float downY;
    /**
     * Set by the long-press timer; ACTION_UP then ends the gesture so the selection is not
     * followed by a tap or a turn.
     */
    private boolean longPressed;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            selectLineAt(downY);
        }
    };

    public SimpleReaderView(Context context) {
        super(context);
        init();
    }

    public SimpleReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleReaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Both pages fill the view. The child added second draws on top, so index 1 is the page on
     * screen; later only their order changes.
     */
    private void init() {
        addView(new ReaderView(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new ReaderView(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public PageLayoutManager getHelper() {
        return helper;
    }

    public void setHelper(PageLayoutManager helper) {
        this.helper = helper;
    }

    public ChapterTouchListener getMyTouchListener() {
        return myTouchListener;
    }

    public void setMyTouchListener(ChapterTouchListener myTouchListener) {
        this.myTouchListener = myTouchListener;
    }

    public void setOnTextSelectedListener(ReaderEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * Shares eventListener with setOnTextSelectedListener, so whichever is called last wins.
     */
    public void setUserActionListener(ReaderEventListener listener, ReaderCallback callback) {
        this.eventListener = listener;
        this.callback = callback;
    }

    public void setSelectView(ImageView selStart, ImageView selEnd, SelectionView selectionView) {
        this.selStartView = selStart;
        this.selEndView = selEnd;
        this.selectionView = selectionView;
    }

    public boolean isFromSliding() {
        return fromSliding;
    }

    public PageInfo getCurPageInfo() {
        return curPageInfo;
    }

    public PageInfo getDisplayPageInfo() {
        return curPageInfo;
    }

    /**
     * show brings each new page to the front, so index 1 stays the page on screen.
     */
    public ReaderView getCurrentReaderView() {
        return (ReaderView) getChildAt(1);
    }

    /** The record of the page on screen, else where the helper stands. */
    public ReadRecord getCurrentReaderRecord() {
        // Reads the volatile field once, so the null check and the return use the same page.
        PageInfo pi = curPageInfo;
        if (pi != null && pi.getReadRecord() != null) {
            return pi.getReadRecord();
        }
        return helper != null ? helper.getPosition() : null;
    }

    /**
     * Clears any selection, then reloads with notify true, so callback.onStop2 runs once the page
     * is shown.
     */
    public void loadCurPageInfoByFirst(String from) {
        Logger.d(TAG, "loadCurPageInfoByFirst(),from=" + from);
        resetSelectView();
        loadCurPageInfo(true);
    }

    /** Builds the page at the helper's record again and shows it in place of the current one. */
    public void loadCurPageInfo(final boolean notify) {
        load(PageDirection.CURRENT, notify);
    }

    /**
     * With reload false the old page stays on screen until the next load; with reload true the
     * page is rebuilt without calling onStop2.
     */
    public void updateReaderStyle(ReaderStyle style, boolean reload) {
        if (helper == null) {
            return;
        }
        helper.setStyle(style);
        if (reload) {
            loadCurPageInfo(false);
        }
    }

    /**
     * Builds the next page on the calling thread and shows it; null when it can't be built yet
     * (end of book, or its chapter still loading).
     */
    public PageInfo loadNextPageInfoByTTSHelper(boolean adLoading) {
        if (helper == null) {
            return null;
        }
        try {
            // Runs on the caller's thread, not the worker, and does not check turning; the record
            // copied is the helper's position right after the build.
            PageInfo pi = stamp(helper.getNextPageInfo2());
            if (pi != null) {
                // Flips the page like a tap turn but with notify false, so onStop2 is not called.
                show(pi, PageDirection.NEXT, false);
            }
            return pi;
        } catch (Exception e) {
            Logger.e(TAG, "loadNextPageInfoByTTSHelper()", e);
            return null;
        }
    }

    /** Highlights a sentence being read aloud. */
    public void reDraw(PagePositionRecord record) {
        if (selectionView == null || curPageInfo == null) {
            return;
        }
        showSelectionView(curPageInfo);
        selectionView.reDrawForYunYin(record);
    }

    /**
     * Hides both handles and clears the highlight with reDraw(null); the selection view itself
     * stays visible.
     */
    public void resetSelectView() {
        if (selStartView != null) {
            selStartView.setVisibility(View.GONE);
        }
        if (selEndView != null) {
            selEndView.setVisibility(View.GONE);
        }
        if (selectionView != null) {
            selectionView.reDraw(null);
        }
    }

    public void changeToNewBook() {
        // Without a page, getCurrentReaderRecord falls back to the helper's position.
        curPageInfo = null;
        resetSelectView();
    }

    public void onResume() {
        destroyed = false;
    }

    public void onPause() {
        // Drops pending long presses, retries and results waiting to be shown; a build already
        // running on the worker still finishes.
        ui.removeCallbacksAndMessages(null);
    }

    public void destory() {
        // Set before anything else, so results already on their way are discarded when they run.
        destroyed = true;
        ui.removeCallbacksAndMessages(null);
        worker.shutdownNow();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ReaderView) {
                ((ReaderView) child).destory();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The outside listener sees each event first; returning true consumes it and skips all
        // handling below.
        if (myTouchListener != null && myTouchListener.onMyTouch(event)) {
            return true;
        }
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                longPressed = false;
                // Starts the long-press timer; a move past the slop, a lift or a cancel removes it
                // before it fires.
                ui.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                    ui.removeCallbacks(longPress);
                }
                return true;
            case MotionEvent.ACTION_UP:
                ui.removeCallbacks(longPress);
                if (longPressed) {
                    return true;
                }
                // Only horizontal travel counts. With a slop of 8 px, dx = -40 passes 24 and turns
                // forward because the finger moved left, dx = 40 turns back, and dx = 10 is
                // handled as a tap.
                float dx = event.getX() - downX;
                if (Math.abs(dx) > slop * 3) {
                    fromSliding = true;
                    turn(dx < 0);
                } else {
                    fromSliding = false;
                    onTap(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                ui.removeCallbacks(longPress);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void onTap(float x, float y) {
        // Falls back to the screen size when the view has not been laid out yet.
        int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        // With w = 900 and h = 1500: x < 300 turns back, and so does 300 ≤ x < 600 with y < 500; x
        // > 600 or y > 1000 turns forward; the middle box opens the menu through onPause2.
        if (x < w / 3f || (x < w * 2 / 3f && y < h / 3f)) {
            turn(false);
        } else if (x > w * 2 / 3f || y > h * 2 / 3f) {
            turn(true);
        } else if (callback != null) {
            callback.onPause2();
        }
    }

    private void turn(boolean next) {
        // The selection is cleared even when the turn is dropped because another one is still
        // running.
        resetSelectView();
        if (turning) {
            return;
        }
        load(next ? PageDirection.NEXT : PageDirection.PREVIOUS, true);
    }

    private void load(final PageDirection direction, final boolean notify) {
        // The helper is captured once, so a setHelper call during the build does not switch
        // builders halfway.
        final PageLayoutManager h = helper;
        if (h == null || destroyed) {
            return;
        }
        if (direction != PageDirection.CURRENT) {
            turning = true;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                PageInfo pi = null;
                Exception error = null;
                try {
                    if (direction == PageDirection.NEXT) {
                        pi = h.getNextPageInfo2();
                    } else if (direction == PageDirection.PREVIOUS) {
                        pi = h.getPrePageInfo2();
                    } else {
                        pi = h.getCurPageInfo2();
                    }
                    stamp(pi);
                } catch (Exception e) {
                    error = e;
                }
                final PageInfo page = pi;
                final Exception err = error;
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the destroyed check, so a turn is never left blocked.
                        turning = false;
                        if (destroyed) {
                            return;
                        }
                        // While LoadingException recurs, this asks again every 300 ms through
                        // load, so destroyed or a null helper still stops it, and turning is set
                        // again for a turn.
                        if (err instanceof LoadingException) {
                            // The chapter is being read on another thread: ask again shortly.
                            if (callback != null) {
                                callback.onProgress(-1);
                            }
                            ui.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    load(direction, notify);
                                }
                            }, RETRY_DELAY);
                        } else if (err != null) {
                            Logger.e(TAG, "load(" + direction + ")", err);
                            if (eventListener != null) {
                                // from reads TAG plus the direction, such as
                                // SimpleReaderView_NEXT.
                                eventListener.onReadError(err, TAG + "_" + direction);
                            }
                        } else if (page != null) {
                            show(page, direction, notify);
                        }
                    }
                });
            }
        });
    }

    private PageInfo stamp(PageInfo pi) {
        if (pi != null && helper != null && helper.getPosition() != null) {
            // A copy is attached, so later moves of the helper do not change the record kept with
            // this page.
            pi.setReadRecord(helper.getPosition().copy());
        }
        return pi;
    }

    private void show(PageInfo pi, PageDirection direction, boolean notify) {
        // A turn draws into the back child; after bringChildToFront the old page sits at index 0,
        // ready for the next turn.
        ReaderView target = direction == PageDirection.CURRENT ? getCurrentReaderView() : (ReaderView) getChildAt(0);
        target.setPageInfo(pi, TAG + "_" + direction);
        if (target != getCurrentReaderView()) {
            flip(getCurrentReaderView(), target, direction == PageDirection.NEXT);
            bringChildToFront(target);
        }
        curPageInfo = pi;
        if (callback != null) {
            // The progress call 2 is made for every shown page, onStart2 only for turns, and
            // onStop2 only when notify is true.
            callback.onProgress(2);
            if (direction != PageDirection.CURRENT) {
                callback.onStart2();
            }
            if (notify) {
                callback.onStop2();
            }
        }
    }

    /**
     * Moves the old page and the new one as the style's simpleFlipEffect (更多设置 → 翻页动画) says:
     * 0 none, 3 the new page slides in over the old (from the right to turn on, from the left to
     * turn back), 4 both pages move together.
     */
    private void flip(View old, View page, boolean next) {
        // Stops running animations and clears offsets, so a quick second turn starts from rest and
        // an old page left aside by effect 4 comes back.
        old.animate().cancel();
        page.animate().cancel();
        old.setTranslationX(0);
        page.setTranslationX(0);
        ReaderStyle style = helper != null ? helper.getReaderStyle() : null;
        int effect = style != null ? style.getSimpleFlipEffect() : 0;
        // With a width of 1080 and next true, the new page starts at +1080 and slides to 0; under
        // effect 4 the old page moves to -1080. Any other effect only swaps the pages.
        float from = next ? getWidth() : -getWidth();
        if (effect == 3 || effect == 4) {
            page.setTranslationX(from);
            page.animate().translationX(0).setDuration(FLIP_TIME);
        }
        if (effect == 4) {
            old.animate().translationX(-from).setDuration(FLIP_TIME);
        }
    }

    private void showSelectionView(PageInfo pi) {
        // Gives the highlight the page and the helper's paint, so it lines up with the drawn text.
        selectionView.setPageInfo(pi);
        if (helper != null) {
            selectionView.setTextPaint(helper.getTextPaint());
        }
        selectionView.setVisibility(View.VISIBLE);
    }

    /** Long press: selects the line under the finger and offers to copy, translate or annotate it. */
    private void selectLineAt(float y) {
        PageInfo pi = curPageInfo;
        if (pi == null || selectionView == null) {
            return;
        }
        List<BaseContent> lines = pi.getPages();
        for (int i = 0; i < lines.size(); i++) {
            BaseContent line = lines.get(i);
            // Only content of type 1 with text can be selected.
            if (line.getContentType() != 1 || line.getContent() == null) {
                continue;
            }
            float top = line.getRawStartY();
            // The line is hit when y lies between its rawStartY and rawStartY plus the page's top
            // offset; the first such line wins.
            if (y >= top && y <= top + pi.getTopOffset()) {
                final String text = line.getContent();
                // The record spans the whole line: index i, from offset 0 to the text's length, in
                // the line's own chapter.
                PagePositionRecord record = new PagePositionRecord(i, 0, i, text.length(),
                        line.getChapterIndex(), i, 0);
                record.setOriginalText(text);
                record.setChapterTitle(pi.getChapterTitle());
                showSelectionView(pi);
                selectionView.reDraw(record);
                // The menu gets the trimmed text, while the highlight and the record keep the full
                // line.
                showSelectionMenu(text.trim(), record);
                return;
            }
        }
    }

    private void showSelectionMenu(final String text, final PagePositionRecord record) {
        // Items 1, 2 and 3 are copy, translate and note; closing the menu in any way clears the
        // selection.
        PopupMenu menu = new PopupMenu(getContext(), this);
        menu.getMenu().add(Menu.NONE, 1, 1, "复制");
        menu.getMenu().add(Menu.NONE, 2, 2, "翻译");
        menu.getMenu().add(Menu.NONE, 3, 3, "笔记");
        menu.setOnMenuItemClickListener(item -> {
            // Item 3 without a listener falls to the last branch, which then does nothing.
            if (item.getItemId() == 3 && eventListener != null) {
                record.setSelectText(text);
                eventListener.onAddNote(text, record);
            } else if (item.getItemId() == 1) {
                // Copying fills the clipboard even when there is no listener to tell.
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("text", text));
                if (eventListener != null) {
                    eventListener.onTextCopied(text);
                }
            } else if (eventListener != null) {
                eventListener.onTranslate(text);
            }
            return true;
        });
        menu.setOnDismissListener(m -> resetSelectView());
        menu.show();
    }
}
