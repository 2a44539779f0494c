/*
 * Lists hot reading circles and lets the user open one, apply to join, or search. onCreate wires
 * the search box and its clear button, then loadCircles fills the list; it runs again on retry and
 * when a joined-circle-changed event arrives. Clicking an apply status first asks the server
 * whether the user already belongs to a circle. If so, a confirm dialog leads to quitCircle, which
 * calls requestJoin on success; otherwise requestJoin runs directly. userJoinInfo carries that
 * server answer from checkJoinStatus through handleJoin to the dialog callback. Pressing the
 * search key opens ReadingCircleSearchActivity with the trimmed query.
 */
package com.pelverix.activity;

import analytics.AdStatHelper;

import app.api.CircleApi;
import app.device.DeviceInfo;
import app.response.CircleJoinState;
import app.response.CircleListResult;
import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;
import app.ui.holder.CycleHolder;
import app.ui.holder.CycleHolderTag;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.Event;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.adapter.ListItem;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.HotCycleAdapter;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.fragment.CirclePublicChoiceDialog;
import com.pelverix.fragment.DialogResultCallback;
import com.pelverix.im.ChatActivity;
import com.pelverix.model.GroupInfo;
import com.pelverix.model.ResultResponse;
import com.pelverix.task.FlaggedRecordTask;
import com.pelverix.task.TokenCheckTask;
import com.pelverix.task.UserIsJoinedTask;
import com.pelverix.util.KeyBoardManager;

import java.util.ArrayList;

import kit.ToastUtil;

import roboguice.inject.InjectView;

public class ReadingCircleJoinActivity extends RecyclerActivity implements TextView.OnEditorActionListener, CycleHolder.CycleJoinCallback {

    @InjectView(R.id.rl_content)
    RelativeLayout rootLayout;

    @InjectView(R.id.iv_clear)
    ImageView clearButton;

    @InjectView(R.id.et_cycle_search)
    EditText searchEdit;

    /**
     * Set in createAdapter and read by the load, join and membership code.
     */
    HotCycleAdapter adapter;

    /**
     * Holds the latest membership answer from checkJoinStatus; it is cleared once quitCircle
     * succeeds.
     */
    private CircleJoinState userJoinInfo = null;

    public static Intent createIntent(Context context) {
        // Same as calling createIntentWithJoinFlag with false.
        return createIntentWithJoinFlag(context, false);
    }

    public static Intent createIntentWithJoinFlag(Context context, boolean isJoin) {
        Intent intent = new Intent(context, ReadingCircleJoinActivity.class);
        intent.putExtra("isJoin", isJoin);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_reading_cycle_join;
    }

    @Override
    public int getRecyclerViewId() {
        return R.id.frv_content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only when the trimmed text is non-empty, so whitespace
                // alone hides it.
                if (s.toString().trim().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides the button again.
                searchEdit.setText("");
            }
        });
        disableNestedScrolling();
        loadCircles();
        AdStatHelper.addToDB(
                createPageEvent(StatAction.view, PageKey.page_self.name())
                        .addPageHistoryMap(getPageHistoryMap())
        );
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("加入圈子");
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        adapter = new HotCycleAdapter(this, this);
        return adapter;
    }

    @Override
    public void executeEvent(Event event) {
       super.executeEvent(event);
       int code = event.getWhat();
       // An EVENT_JOINED_CIRCLE_CHANGED event reloads the list. runOnUiThread is used because
       // loadCircles shows a dialog and updates the adapter.
       if (code == DeviceInfo.EVENT_JOINED_CIRCLE_CHANGED) {
           runOnUiThread(new UITask() {
               @Override
               public void run() {
                   loadCircles();
               }
           });
       }
    }

    void loadCircles() {
        showProgressDialog("");
        new BaseRoboAsyncTask<CircleListResult>(getBaseContext()) {

            @Inject
            CircleApi circleApi;

            @Override
            protected CircleListResult run() throws Exception {
                return fetchCircles();
            }

            protected CircleListResult fetchCircles() throws Exception {
                return circleApi.getHotCycles();
            }

            @Override
            protected void onSuccess(CircleListResult circleListResult) throws Exception {
                handleCircles(circleListResult);
            }

            protected void handleCircles(CircleListResult circleListResult) throws Exception {
                super.onSuccess(circleListResult);
                // A null or empty result shows the empty view and leaves any rows already in the
                // adapter as they were.
                if (circleListResult.getCircles() == null || circleListResult.getCircles().size() == 0) {
                    int emptyTip = Color.parseColor("#9d9d9d");
                    setEmptyViewParam(R.drawable.icon_book_circle_temp_user_bg,"","",emptyTip,12,false);
                    addEmptyView(rootLayout);
                } else {
                    // Clearing before adding makes a reload replace the list rather than append to
                    // it.
                    adapter.clearItems();
                    adapter.addItems(circleListResult.getCircles());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                addRetryView(rootLayout, e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    @Override
    protected void onRetryButtonClick() {
        super.onRetryButtonClick();
        // Retry runs the same load again, with its progress dialog and result handling.
        loadCircles();
    }

    @Override
    public void onJoinClick(ListItem<GroupInfo, CycleHolderTag> item, int position) {
        // Rows without a state tag are ignored.
        if (item == null || item.getState() == null) {
            return;
        }
        GroupInfo groupInfo = item.getData();
        // status 1 opens the group chat, statuses 4, 2 and 3 start a join request
        if (1 == groupInfo.getStatus()) {
            startActivity(ChatActivity.newGroupChatIntent(this, item.getData().getId()));
            AdStatHelper.addToDB(createPageEvent(StatAction.click, "进入_button"));
        } else if (4 == groupInfo.getStatus() || 2 == groupInfo.getStatus() || 3 == groupInfo.getStatus()) {
            checkJoinStatus(groupInfo.getId(), groupInfo.getName(), position);
            AdStatHelper.addToDB(createPageEvent(StatAction.click, "申请_button"));
        }
    }

    private void checkJoinStatus(String circleId, String name, int position) {
        // The progress dialog opens in onPreExecute and closes in onFinally, whatever the outcome.
        new UserIsJoinedTask(this) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                CircleJoinState circleJoinState = (CircleJoinState) result;
                handleJoinInfo(circleJoinState);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }

            protected void handleJoinInfo(CircleJoinState circleJoinState) throws Exception {
                super.onSuccess(circleJoinState);
                // Kept on the activity so that handleJoin, and later the dialog callback, can read
                // the current circle.
                userJoinInfo = circleJoinState;
                handleJoin(circleId, name, position);
            }
        }.execute();
    }

    private void handleJoin(final String circleId, final String name, final int position) {
        // Already in a circle: confirm first, because joining means leaving the current circle;
        // otherwise request straight away.
        if (userJoinInfo.isJoined()) {
            CirclePublicChoiceDialog.newInstance(getSupportFragmentManager())
                    .setTopTitle("")
                    .setTitle("你已在一个圈子中，加入新的圈子后，你将从当前圈子退出，并清零当前圈子所有贡献。")
                    .setCancelText("取消")
                    .setOkText("确定加入")
                    .setOkColor(getResources().getColor(R.color.col_353C46))
                    .showDialog(new DialogResultCallback() {
                @Override
                public void onDialogResult(DialogFragment dialogFragment, Object o) {
                    // The circle to leave is taken from userJoinInfo, then the join continues
                    // inside quitCircle.
                    quitCircle(userJoinInfo.getCircle().getId(), circleId, name, position);
                }

                @Override
                public void onDialogShow(DialogFragment dialogFragment) {

                }
            });
        } else {
            requestJoin(circleId, name, position);
        }
    }

    private void requestJoin(final String circleId, String name, final int position) {
        showProgressDialog("");
        // The task gets the circle id, an empty string and the circle name.
        new TokenCheckTask(getBaseContext(), circleId, "", name) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                Boolean joinSucc = (Boolean) result;
                handleResult(joinSucc);
            }

            protected void handleResult(Boolean joinSucc) throws Exception {
                super.onSuccess(joinSucc);
                // A false result changes nothing in the list.
                if (joinSucc) {
                    // If any row has this id, ignoring case, the whole list reloads; otherwise
                    // only the clicked row is set to status 0 and redrawn.
                    if (containsMember(adapter.getItems(), circleId)) {
                        loadCircles();
                    } else {
                        GroupInfo groupInfo = adapter.getItem(position).getData();
                        groupInfo.setStatus(0);
                        adapter.notifyItemChanged(position);
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    private void quitCircle(final String currentCircleId, final String circleId, final String name, final int position) {
        // The task gets the current circle's id and the flag false.
        new FlaggedRecordTask(this, currentCircleId, false) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                ResultResponse resultResponse = (ResultResponse) result;
                handleResult(resultResponse);
            }

            protected void handleResult(ResultResponse resultResponse) throws Exception {
                super.onSuccess(resultResponse);
                // A null or false result stops here with a toast, so the new join is not
                // requested.
                if (resultResponse == null || !resultResponse.isResult()) {
                    ToastUtil.show(ReadingCircleJoinActivity.this, "退出失败，请稍后再试！");
                    return;
                }
                // Cleared before the join, so the stale membership answer is not reused.
                userJoinInfo = null;
                requestJoin(circleId, name, position);
            }
        }.execute();
    }

    /**
     * The comparison ignores case and skips null rows. circleId and each row's data must be
     * non-null, or the loop throws.
     */
    public static boolean containsMember(ArrayList<ListItem<GroupInfo, CycleHolderTag>> items, String circleId) {
        for (ListItem<GroupInfo, CycleHolderTag> item : items) {
            if (item != null && circleId.equalsIgnoreCase(item.getData().getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            openSearch();
        }
        // Returning false lets the editor's default handling continue after the search starts.
        return false;
    }

    public void openSearch() {
        // The keyboard is hidden before the search screen opens.
        KeyBoardManager.getInstance(this).hideSoftInputFromAct(this);
        startActivity(ReadingCircleSearchActivity.newIntent(this, searchEdit.getText().toString().trim()));
        AdStatHelper.addToDB(
                createPageEvent(StatAction.click, "搜索框")
        );
    }

    /**
     * Records made here are tagged with the rc_join page.
     */
    public StatRecord createPageEvent(StatAction action, String target) {
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setPage(PageKey.rc_join.name());
        statRecord.setAction(action.name());
        statRecord.setTarget(target);
        return statRecord;
    }
}
