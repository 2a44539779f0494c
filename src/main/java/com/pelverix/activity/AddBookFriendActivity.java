/*
 * Lets the user search IM users by keyword and open a found user's home page. Pressing the
 * keyboard's search action clears the list and runs one ImUserQueryTask. Its results fill a
 * BookFriendsAdapter, or an "empty result" header is shown when nothing comes back or the query
 * fails. Clearing the text box empties the list again. A searching flag blocks overlapping queries
 * and is reset when the task finishes. The soft keyboard opens through a delayed message handled
 * in executeMessage.
 */
package com.pelverix.activity;

import analytics.AdStatHelper;

import app.stat.StatAction;
import app.stat.StatRecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.adapter.BookFriendsAdapter;
import com.pelverix.item.ItemActionListener;
import com.pelverix.holder.ItemHolder;
import com.pelverix.base.SupperActivity;
import com.pelverix.im.domain.IMUser;
import com.pelverix.task.ImUserQueryTask;
import com.pelverix.util.KeyBoardManager;

import java.util.List;

import kit.GsonUtil;
import kit.StringUtil;
import kit.ToastUtil;

import roboguice.inject.InjectView;

/**
 * AddBookFriendActivity
 * 添加书友
 */
public class AddBookFriendActivity extends SupperActivity
        implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    @InjectView(R.id.act_add_book_friend_edit)
    AppCompatEditText searchEdit;
    @InjectView(R.id.act_add_book_friend_list)
    ListView resultList;

    /**
     * Created in onCreate after the text watcher is registered, so callbacks must check it for
     * null.
     */
    private BookFriendsAdapter friendAdapter;

    /**
     * Inflated on first use and then reused, so at most one header is ever attached to the list.
     */
    private View emptyHeaderView;

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Guards the window between addTextChangedListener and adapter creation in onCreate.
            if (friendAdapter == null) {
                return;
            }
            // Only clearing the box resets the screen; typing text never starts a search by
            // itself.
            if (s == null || s.length() == 0) {
                hideEmptyHeader();
                if (friendAdapter.getCount() > 0) {
                    friendAdapter.clear();
                    friendAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private ItemActionListener friendRequestListener = new ItemActionListener() {
        @Override
        public void onItemAction(ItemHolder holder, View view, int... params) {
            // Only an action view tagged 2 shows the hint dialog; the tag must be an Integer for
            // this cast to work.
            if ((Integer) view.getTag() == 2) {
                showConfirmDialog(AddBookFriendActivity.this, "温馨提示：", "请在[书友圈-消息列表]查看好友申请结果!", "", null, null);
            }
        }
    };

    /**
     * Set on the UI thread before a query starts and cleared in the task's onFinally.
     */
    private boolean searching = false;

    public static Intent newIntent(Context context) {
        return new Intent(context, AddBookFriendActivity.class);
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("添加好友");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchEdit.requestFocus();
        searchEdit.setOnEditorActionListener(this);
        searchEdit.addTextChangedListener(searchWatcher);
        friendAdapter = new BookFriendsAdapter(AddBookFriendActivity.this, 2);
        resultList.setAdapter(friendAdapter);
        resultList.setOnItemClickListener(this);
        AdStatHelper.addToDB(buildTrackEvent(StatAction.view, null, "页面").addPageHistoryMap(getPageHistoryMap()));
        // Message 1 is handled in executeMessage, which opens the keyboard half a second after
        // creation.
        sendEmptyMessageDelayed(1, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (friendAdapter != null) {
            friendAdapter.release();
        }
    }

    @Override
    protected void onGoBack() {
        super.onGoBack();
        // Hides the keyboard when leaving, so it does not stay open over the previous screen.
        KeyBoardManager.getInstance(this).hideSoftInputFromWindow(searchEdit.getWindowToken());
    }

    @Override
    public void executeMessage(Message msg) {
        super.executeMessage(msg);
        if (msg.what == 1) {
            KeyBoardManager.getInstance(this).showSoftInput(searchEdit);
        }
    }

    private void showEmptyHeader() {
        if (emptyHeaderView != null) {
            // The list's only header is this view, so a count of zero means it is not attached
            // yet; this prevents adding it twice.
            if (resultList.getHeaderViewsCount() == 0) {
                resultList.addHeaderView(emptyHeaderView);
            }
            return;
        }
        loadInflater();
        // Passing the list as parent with attachToRoot false applies the list's layout params
        // without attaching; addHeaderView attaches it.
        emptyHeaderView = inflater.inflate(R.layout.header_friend_search_empty, resultList, false);
        resultList.addHeaderView(emptyHeaderView);
    }

    private void hideEmptyHeader() {
        // A non-zero header count means showEmptyHeader ran, so emptyHeaderView is set when it is
        // removed.
        if (resultList.getHeaderViewsCount() > 0) {
            resultList.removeHeaderView(emptyHeaderView);
        }
    }

    private void searchFriends(String search) {
        // A second search during a running query is dropped silently, not queued.
        if (searching) {
            return;
        }
        searching = true;
        hideEmptyHeader();
        // onSuccess hands off to handleUsers, which calls the base onSuccess first and then fills
        // the list.
        new ImUserQueryTask(this, search) {
            @Override
            protected void onSuccess(List<IMUser> task) throws Exception {
                handleUsers(task);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                showEmptyHeader();
            }

            protected void handleUsers(List<IMUser> list) throws Exception {
                super.onSuccess(list);
                if (list == null || list.size() == 0) {
                    showEmptyHeader();
                } else {
                    for (IMUser imUser : list) {
                        // Results are appended; onEditorAction has already cleared any earlier
                        // results.
                        friendAdapter.addItem(imUser, null, friendRequestListener);
                    }
                    friendAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Runs after success or failure, so a failed query never leaves searching stuck at
                // true.
                searching = false;
            }
        }.execute();
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (friendAdapter == null) {
                return true;
            }
            String keyword = searchEdit.getText().toString();
            if (StringUtil.isEmpty(keyword)) {
                ToastUtil.show(AddBookFriendActivity.this, "输入为空!");
                return true;
            }
            // Old results are cleared before the new query, so results from two keywords never
            // mix.
            if (friendAdapter.getCount() > 0) {
                friendAdapter.clear();
                friendAdapter.notifyDataSetChanged();
            }
            searchFriends(keyword);
            return true;
        }
        // Other IME actions return false so the editor's default handling still runs.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            // Header rows shift positions: with the empty header shown, a tap at position 0
            // becomes -1 and is ignored.
            position -= ((HeaderViewListAdapter) adapter).getHeadersCount();
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter == friendAdapter && position >= 0) {
            ItemHolder holder = friendAdapter.getItemHolder(position);
            Object data = holder.getData();
            if (data instanceof IMUser) {
                startActivity(PersonHomePageActivityNew.getStartIntent(AddBookFriendActivity.this, ((IMUser) data).getUsername()));
            }
        }
    }

    /**
     * Builds an analytics record for the "添加书友" page. Params are stored as JSON only when given,
     * and target names the element acted on.
     */
    private StatRecord buildTrackEvent(StatAction statAction, Object params, String target) {
        StatRecord record = StatRecord.getNewInstance();
        record.setPage("添加书友");
        record.addParamForPage(getCurPageParams());
        record.setParentPage(this.getParentPage());
        record.setAction(statAction.name());
        if (params != null) {
            record.setActionParams(GsonUtil.getGson().toJson(params));
        }
        record.setTarget(target);
        return record;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_add_book_friend;
    }
}
