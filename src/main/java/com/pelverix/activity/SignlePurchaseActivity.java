package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.pelverix.core.ReadRecord;
import com.pelverix.model.Book;
import com.pelverix.model.ChapterInfo;
import com.pelverix.task.BatchBuyTask;

import java.util.Collections;
import java.util.Locale;

import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;
import exception.CoinNotEnoughException;
import kit.ToastUtil;

/**
 * Buys the one chapter the reader stopped at: the buy dialog over the chapter, with its title, price
 * and the balance; a purchase hands the reader the chapter's index (start_chapter_id_index) with
 * RESULT_OK. Too few coins open the recharge panel over the dialog.
 */
public class SignlePurchaseActivity extends R2cActivity {

    private Book book;
    private ChapterInfo chapter;

    public static Intent buildSinglePurchaseIntent(Context context, Book book, ChapterInfo chapter) {
        Intent intent = new Intent(context, SignlePurchaseActivity.class);
        intent.putExtra("book", book);
        intent.putExtra("chapter", chapter);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        book = (Book) getIntent().getSerializableExtra("book");
        chapter = (ChapterInfo) getIntent().getSerializableExtra("chapter");
        super.onCreate(savedInstanceState);
        if (book == null || chapter == null) {
            finish();
            return;
        }
        buyDialog.setVisibility(View.VISIBLE);
        bookNameTv.setText(chapter.getTitle());
        buyPriceNewTv.setText(String.format(Locale.getDefault(), "%d金币", chapter.getCoin()));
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
    public int buildPageParams() {
        return Math.max(0, chapter.getOrder() - 1);
    }

    @Override
    protected void onRechargeLayoutHidden() {
        // Back from the recharge panel the buy dialog stays up for another try; the panel's backdrop goes.
        singleBuyView.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the recharge panel over the buy dialog before the dialog itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && singleBuyChildLayout.getVisibility() == View.VISIBLE) {
            closeRechargeLayout();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onBuy(final Book book, ReadRecord readRecord) {
        new BatchBuyTask(this, book, Collections.singletonList(chapter), 1) {
            @Override
            protected void onSuccess(Object bought) throws Exception {
                super.onSuccess(bought);
                if (Boolean.TRUE.equals(bought)) {
                    Intent data = new Intent();
                    data.putExtra("start_chapter_id_index", buildPageParams());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtil.show(SignlePurchaseActivity.this, getErrorMessage(e));
                if (e instanceof CoinNotEnoughException) {
                    showRechargePanel(chapter.getCoin(), 1);
                }
            }
        }.execute();
    }

    public StatRecord buildPurchaseEvent(StatAction action, Object actionParams, String target) {
        return SignleBuyActivity.buildBuyPageEvent(this, PageKey.signle_buy_new, action, actionParams, target);
    }
}
