/*
 * Adds a whole-book buy dialog on top of R2bActivity. Clicks arrive in onClick: the VIP tips open
 * the VIP screen, the buy button records an event and passes the current book and its read record
 * to onBuy, and taps on the backdrop close the dialog. The dialog's visibility is the shared
 * state: showing and hiding only animate when it differs, and hiding marks the dialog INVISIBLE
 * once the slide-out ends. onBuy and onBookChanged are empty hooks for subclasses.
 */
package com.pelverix.activity;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.util.AnimationUtil;

import roboguice.inject.InjectView;

import app.state.BuyType;

public class R2cActivity extends R2bActivity {

    /**
     * Passed to slideOut as its duration; no shown code changes it from 0.
     */
    int animDuration = 0 ;

    @Inject
    protected ReadRecordDao database;

    @InjectView(R.id.act_signle_buy_include_child_buy_dialog)
    View buyDialog;

    @InjectView(R.id.act_signle_buy_include_child_buy_dialog_content)
    View buyDialogContent;

    @InjectView(R.id.act_signle_buy_buy_btn_2)
    Button buyButton;

   @InjectView(R.id.widget_buy_view_open_vip_tips_2c)
   private TextView vipTipsView;


    /**
     * Marks the dialog INVISIBLE only when the content's slide-out ends, so later visibility
     * checks in showBuyAllDialog and hideBuyDialog see it as closed.
     */
    Animator.AnimatorListener dialogHideListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            buyDialog.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buyDialog.setOnClickListener(this);
        // Giving the content its own listener keeps taps inside the dialog from reaching the
        // backdrop, whose click closes the dialog.
        buyDialogContent.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        vipTipsView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The parent's handling runs first for every click, before this class's branches.
        super.onClick(view);
        if (view == vipTipsView) {
            Book book = getBook3();
            // The suffix stays empty when there is no book or the book is neither cartoon nor mp3,
            // so the label is just the base text.
            String noti = "";
            if (book != null) {
                if (book.isCartoonBook()) {
                    noti = "_漫画";
                } else if (book.isMp3Book()) {
                    noti = "_音频";
                }
            }

            Intent openVipIntent = OpenVipActivity.createSingleBuyIntent(R2cActivity.this, "整本购买" + noti);
            startActivityForResult(openVipIntent, 41394);
            // The dialog is closed once the VIP screen has been started.
            hideBuyDialog();
            return;

        } else if (view == buyDialogContent) {
            /** 点击对话框内容区域时不做处理 */
            return;
        } else if (view == buyButton) {
            recordBuyEvent(BuyType.zenben_buy);
            onBuy(getBook3(), getReadRecord());
            return;
        }

        if (view == buyDialog) {
            hideBuyDialog();
            return;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the batch panel first, then the buy dialog, consuming the key each time;
        // only when neither is visible does the parent handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK && batchBuyLayout != null && batchBuyLayout.getVisibility() == View.VISIBLE) {
            dismissBatchPanel();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && buyDialog != null && buyDialog.getVisibility() == View.VISIBLE) {
            hideBuyDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Needs getBook3 to return a book, since its ID is read directly. A database exception is
     * printed and treated like a missing record. The result is never null, and a negative position
     * is clamped, e.g. -5 becomes 0.
     */
    protected ReadRecord getReadRecord() {
        Book book = getBook3();
        String bookID = book.getBookID();
        ReadRecord readRecord = null;
        try {
            readRecord = database.getReadRecord(bookID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (readRecord == null) {
            readRecord = ReadRecord.createDefault(bookID);
        }
        if (readRecord.getReadPosition() < 0) {
            readRecord.setReadPosition(0);
        }
        return readRecord;
    }


    protected void onBuy(Book book, ReadRecord readRecord) {

    }

    /** Offers to buy the whole book; the dialog's button buys it (onBuy). */
    public final void showBuyAllDialog(Book book) {
        // Skipping an already visible dialog avoids restarting its fade and slide animations.
        if (buyDialog.getVisibility() != View.VISIBLE) {
            AnimationUtil.fadeIn(buyDialog, null);
            AnimationUtil.slideIn(buyDialogContent, null);
        }
    }

    public final void hideBuyDialog() {
        if (buyDialog.getVisibility() == View.VISIBLE) {
            AnimationUtil.fadeOut(buyDialog, null);
            AnimationUtil.slideOut(buyDialogContent, animDuration, dialogHideListener);
        }
    }

    protected void onBookChanged(Book book) {

    }



}
