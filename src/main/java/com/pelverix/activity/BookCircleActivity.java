/*
 * Hosts BookCircleFragment in the container. When the activity was opened from the welfare center
 * with a task id, it reports on finish whether that task now counts as done. The static
 * welfareState is read here but is never set in this class.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.core.sdk.core.EventTarget;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookCircleFragment;
import com.pelverix.fragment.WelfareCenterFragment;

public class BookCircleActivity extends SupperActivity {

    BookCircleFragment bookCircleFragment;

    String from;

    /**
     * -1 means the activity was not opened for a task.
     */
    int taskId = -1;

    public static int welfareState = 0;

    @Override
    protected int getContentView() {
        return R.layout.act_chat;
    }

    public static Intent buildIntent(Context context) {
        return new Intent(context, BookCircleActivity.class);
    }

    public static Intent buildIntentWithTask(Context context, EventTarget target, int taskId) {
        Intent intent = new Intent(context, BookCircleActivity.class);
        // The target's URI is stored as "from", and getWelfareCode later compares it with the
        // welfare center fragment's class name.
        intent.putExtra("from", target.getUri());
        intent.putExtra("taskId", taskId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        from = getIntent().getStringExtra("from");
        taskId = getIntent().getIntExtra("taskId", -1);
        // The fragment is created only on first launch; after recreation the fragment manager
        // restores it, so looking it up avoids adding a second copy.
        if (savedInstanceState == null) {
            bookCircleFragment = new BookCircleFragment();
            bookCircleFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, bookCircleFragment).commit();
        } else {
            bookCircleFragment = (BookCircleFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    /**
     * Returns taskId when the task is met, otherwise -1. Task 9 needs welfareState of at least 2,
     * task 10 needs at least 1, and any other id gives -1. For example, task 9 with state 1 gives
     * -1.
     */
    private int getWelfareCode() {
        if (taskId > -1 && welfareState > 0) {
            if (TextUtils.equals(from, WelfareCenterFragment.class.getName())) {
                if (taskId == 9) {
                    return welfareState >= 2 ? taskId : -1;
                }
                if (taskId == 10) {
                    return welfareState >= 1 ? taskId : -1;
                }
            }
        }
        return -1;
    }

    @Override
    public void finish() {
        int welfareCode = getWelfareCode();
        // The result is set before super.finish so the caller receives it; when no task is met, no
        // result is set here.
        if (taskId > -1 && welfareCode > -1) {
            Intent intent = new Intent();
            intent.putExtra("welfare_code", welfareCode);
            intent.putExtra("load_status", true);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

}
