package com.pelverix.activity;

import android.content.Intent;
import android.os.Bundle;

import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.model.ChapterInfo;
import com.pelverix.util.FileUtil;

import java.util.HashMap;
import java.util.Map;

import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;
import kit.GsonUtil;

/**
 * The chapter buy page of a book (单章购买) that hosts the buy views: it knows the chapters bought
 * and the chapter files at hand, and whether the book is bought automatically.
 */
public class SignleBuyActivity extends R2cActivity {

    /** The book this page showed last; the buy views ask for its auto-buy setting. */
    private static String shownBookId;

    private Book book;
    private ChapterInfo chapter;
    private final Map<String, String> boughtChapters = new HashMap<String, String>();
    private final Map<String, String> existFileMap = new HashMap<String, String>();

    public static boolean isAutoBuyEnabled() {
        return shownBookId != null && FileUtil.isAutoBuy(shownBookId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        book = (Book) intent.getSerializableExtra("book");
        chapter = (ChapterInfo) intent.getSerializableExtra("chapter");
        if (book != null) {
            shownBookId = book.getBookID();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public Book getBook3() {
        return book;
    }

    @Override
    public ChapterInfo loadPayTypeAndRefresh(int startIndex) {
        return chapter;
    }

    @Override
    protected void onRechargeLayoutHidden() {
        // Back from the recharge panel the buy views stay as they are.
    }

    /** Ids of the chapters bought (chapter id to chapter id). */
    public Map<String, String> getBoughtChapters() {
        return boughtChapters;
    }

    /** Ids of the chapters whose files are already on the device. */
    public Map<String, String> getExistFileMap() {
        return existFileMap;
    }

    /** A batch download started from the buy view: the buy dialog gives way to it. */
    public void onBatchDownloadStarted() {
        hideBuyDialog();
    }

    public StatRecord buildSingleBuyEvent(StatAction action, Object actionParams, String target) {
        return buildBuyPageEvent(this, PageKey.signle_buy, action, actionParams, target);
    }

    /** An event of a chapter buy page: the page, its parent and params, the action and its target. */
    static StatRecord buildBuyPageEvent(SupperActivity activity, PageKey page, StatAction action, Object actionParams, String target) {
        StatRecord r = StatRecord.getNewInstance();
        r.setPage(page.name());
        r.setParentPage(activity.getParentPage());
        r.addParamForPage(activity.getCurPageParams());
        if (actionParams != null) {
            r.setActionParams(GsonUtil.getGson().toJson(actionParams));
        }
        r.setAction(action.name());
        r.setTarget(target);
        return r;
    }
}
