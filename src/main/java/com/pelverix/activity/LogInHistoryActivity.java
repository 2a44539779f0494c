/*
 * Shows previously logged-in users from LoginedUserLoadTask in a list. Tapping one opens the login
 * screen prefilled for that user, and leaving the screen by either the action bar or the back key
 * opens the main screen and finishes this one.
 */
package com.pelverix.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.adapter.LogInHistoryAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.User;
import com.pelverix.task.LoginedUserLoadTask;

import java.util.List;

import roboguice.inject.InjectView;

public class LogInHistoryActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.act_login_history_listView)
    private ListView listView;

    private LogInHistoryAdapter historyAdapter;

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("登录历史");
    }

    @Override
    protected void onGoBack() {
        startActivity(MainActivity.getMainIntent((Context) this));
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        historyAdapter = new LogInHistoryAdapter(this);
        listView.setAdapter(historyAdapter);
        listView.setOnItemClickListener(this);
        loadHistory();
    }

    private void loadHistory() {
        LoginedUserLoadTask loginedUserLoadTask=new LoginedUserLoadTask(this) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                // The untyped result is cast to a user list and passed to handleHistory.
                List<User> users = (List<User>) result;
                handleHistory(users);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("");
            }

            protected void handleHistory(List<User> users) throws Exception {
                // Calls the task's own onSuccess before filling the adapter. A null or empty list
                // leaves the screen empty.
                super.onSuccess(users);
                if (users == null||users.size()==0)
                    return;
                for (User u : users) {
                    historyAdapter.addItem(u, null);
                }
                // Redraws once after all users are added rather than once per item.
                historyAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }

            @Override
            protected void onException(Exception ex) throws RuntimeException {
                super.onException(ex);
                // Prints the stack trace in addition to the base handling; the list stays as
                // loaded so far.
                ex.printStackTrace();
            }
        };
        loginedUserLoadTask.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled here, so holding the key down does not start
        // the main screen repeatedly.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            startActivity(MainActivity.getMainIntent((Context) this));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item's data object is handed to the history login intent, and this screen finishes
        // so back from login does not return here.
        startActivity(LoginActivityNew.createHistoryLoginIntent(this, historyAdapter.getItem(position).getData()));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (historyAdapter != null) {
            historyAdapter.destory();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.act_login_history;
    }
}
