/*
 * Lets a user write and publish a book-request post. The action bar item "发表" sends the trimmed
 * text through PostFeedbackTask, and a progress dialog is shown while it runs. On success it sends
 * event 101 to BookClubSpecialActivity so that screen refreshes its lists, then hides the keyboard
 * and closes. The keyboard is opened by a delayed message. The login prompt is re-checked on every
 * resume.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import app.task.PostFeedbackTask;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.User;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.List;

import kit.StringUtil;
import kit.ToastUtil;

import roboguice.inject.InjectView;

import exception.LoginExpiredException;

/**
 * 圈子，发布书荒互助.
 */

public class BookClubIssuedSeekBookActivity extends SupperActivity implements View.OnClickListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, BookClubIssuedSeekBookActivity.class);
    }

    /**
     * Source of the post text; its window token is also used to hide the soft keyboard on leaving.
     */
    @InjectView(R.id.act_bcicb_edit)
    EditText editText;

    /**
     * Shown only to missing or temporary users; it is the only view using this activity as its
     * click listener.
     */
    @InjectView(R.id.act_bcicb_go_login)
    View goLoginView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goLoginView.setOnClickListener(this);
        // Message 1 is handled in executeMessage, which opens the keyboard on editText about half
        // a second after creation.
        sendEmptyMessageDelayed(1, 500);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_club_issue_seek;
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        ActionBarConfig ret = new ActionBarConfig("发布书荒互助");
        List<ActionBarConfig.ActionBarItem> items = new ArrayList<>();
        ActionBarConfig.ActionBarItem saveItem = new ActionBarConfig.ActionBarItem(getTopTextView("发表", 16));
        saveItem.setClickable(true);
        items.add(saveItem);
        ret.setItems(items);
        return ret;
    }

    @Override
    protected void onGoBack() {
        super.onGoBack();
        KeyBoardManager.getInstance(this).hideSoftInputFromWindow(editText.getWindowToken());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checking here rather than only in onCreate hides the prompt once the user comes back
        // from the login screen.
        updateLoginVisibility();
    }

    @Override
    public void executeMessage(Message message) {
        super.executeMessage(message);
        if (message.what == 1) {
            KeyBoardManager.getInstance(this).showSoftInput(editText);
        }
    }

    private void updateLoginVisibility() {
        User user = UserManager.getCurrentUser();
        // A null user and a temporary user are both treated as not logged in.
        if (user == null || user.isTempUser()) {
            goLoginView.setVisibility(View.VISIBLE);
        } else {
            goLoginView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActionBarClick(View v) {
        final String text = editText.getText().toString().trim();
        // Because of the trim above, input made only of whitespace counts as empty and is rejected
        // with a toast before any request is made.
        if (StringUtil.isEmpty(text)) {
            ToastUtil.show(this, "描述不能为空。");
            return;
        }
        // Task order: onPreExecute shows the progress dialog, then onSuccess or onException runs,
        // and onFinally closes the dialog in either case.
        new PostFeedbackTask(this, text) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                // The task result is cast to Boolean: true means published, false means the server
                // refused.
                showPublishResult((Boolean) o);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                BookClubIssuedSeekBookActivity.this.closeProgressDialog();
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                BookClubIssuedSeekBookActivity.this.showProgressDialog("发布中...");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // An expired login opens the phone-binding dialog instead of a toast; any other
                // error shows its message.
                if (e instanceof LoginExpiredException) {
                    BookClubIssuedSeekBookActivity.this.showCommetsBindTelDialog("发布书荒");
                } else {
                    ToastUtil.show(BookClubIssuedSeekBookActivity.this, e.getMessage());
                }
            }

            protected void showPublishResult(Boolean b) throws Exception {
                // The base onSuccess is called here, since the onSuccess override above only
                // forwards to this method.
                super.onSuccess(b);
                if (b) {
                    // Event 101 is addressed to BookClubSpecialActivity by class name; its
                    // executeEvent reloads every comment fragment when it gets this code.
                    Event event = new Event(new EventTarget(BookClubSpecialActivity.class.getName()));
                    event.setWhat(101);
                    BookClubIssuedSeekBookActivity.this.sendEvent(event);
                    KeyBoardManager.getInstance(BookClubIssuedSeekBookActivity.this).hideSoftInputFromWindow(editText.getWindowToken());
                    ToastUtil.show(BookClubIssuedSeekBookActivity.this, "发布成功.");
                    BookClubIssuedSeekBookActivity.this.finish();
                } else {
                    // On failure the screen stays open with the text kept, so the user can press
                    // publish again.
                    ToastUtil.show(BookClubIssuedSeekBookActivity.this, "发布失败,稍后重试");
                }

            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // Any click here comes from goLoginView, so it always opens the login screen.
        startActivity(LoginActivityNew.createDefaultIntent(this));
    }

}
