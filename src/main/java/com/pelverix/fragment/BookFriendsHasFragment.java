/*
 * Shows the signed-in user's IM contacts as a friend list and reacts to taps on it. After the view
 * is created, the fragment registers itself as a contact listener and either loads contacts at
 * once or waits with a progress dialog. Contact results (from loadFriends or from the registered
 * listener) are posted to the UI thread and replace the list through showFriends. Events with what
 * 0 append one new friend. A tap opens the friend's profile, or opens a share-book dialog when the
 * host is BookFriendListActivity. onDestroyView undoes the registration and releases both
 * adapters.
 */
package com.pelverix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import analytics.AdStatHelper;
import dialog.DialogFactory;
import com.pelverix.model.Book;
import app.stat.StatAction;

import com.core.sdk.core.Event;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.activity.BookFriendListActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.PersonHomePageActivityNew;
import com.pelverix.adapter.BookFriendsAdapter;
import com.pelverix.ah.NewBaseViewAdapter;
import com.pelverix.im.ChatActivity;
import com.pelverix.im.ConversationCategory;
import com.pelverix.im.ConversationListener;
import com.pelverix.im.IMHelper;
import com.pelverix.im.domain.IMUser;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kit.GsonUtil;
import kit.StringUtil;
import kit.ToastUtil;

/**
 * 书友列表页
 */
public class BookFriendsHasFragment extends BookFriendsFragment<NewBaseViewAdapter> implements ConversationListener<List<IMUser>> {

    /**
     * Ensures the "我的好友" view stat is written once per fragment instance, on the first time it
     * becomes visible to the user.
     */
    private boolean statsReported = false;

    /**
     * The list's adapter type comes from the "type" argument. It falls back to 0 both when the key
     * is absent and when there is no arguments bundle.
     */
    @Override
    protected NewBaseViewAdapter createAdapter() {
        if (getArguments() != null) {
            int type = getArguments().getInt("type", 0);
            return new BookFriendsAdapter(getActivity(), type);
        } else {
            return new BookFriendsAdapter(getActivity(), 0);
        }
    }

    /**
     * Search results always use type 0, whatever arguments configured the main list.
     */
    @Override
    protected NewBaseViewAdapter createSearchAdapter() {
        return new BookFriendsAdapter(getActivity(), 0);
    }

    /**
     * Registration happens before the login check, so results sent to onSuccess/onError can fill
     * the list later. When not logged in inside MainActivity, nothing else is shown. In any other
     * host, a progress dialog waits, and the listener callbacks close it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IMHelper.getInstance().addContactListener(this);
        boolean loggedIn = IMHelper.getInstance().isLoggedIn();
        if (loggedIn) { // 如果已经登录,则直接加载
            loadFriends();
        } else {
            if(getActivity()!=null&&(getActivity() instanceof MainActivity)){
                return;
            }
            showProgressDialog("");
        }
    }

    /**
     * 设置页面是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first switch to visible records the stat. Later visibility changes record
        // nothing.
        if(isVisibleToUser&&!statsReported){
            AdStatHelper.addToDB(BookCircleFragment.buildPageInfo(StatAction.view,"我的好友"));
            statsReported = true;
        }
    }

    /**
     * Clears the error view that showGlobalError put up, then repeats the full contact load.
     */
    @Override
    protected void onRetry() {
        removeErrorView();
        loadFriends();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Only what == 0 events carrying an IMUser change the list, and the change is posted to the UI
     * thread. Example: ids "a","b" listed; an event for "b" is ignored, while one for "c" is
     * appended and the tip becomes "我的好友(3)".
     */
    @Override
    public void executeEvent(final Event event) {
        super.executeEvent(event);
        final Object data = event.getData();
        if (event.getWhat() == 0) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    // The fragment may have detached, or the adapter may be gone, by the time the
                    // posted task runs.
                    if (getActivity() == null || friendsAdapter == null) {
                        return;
                    }

                    if (data instanceof IMUser) {
                        IMUser currentNewFriend = (IMUser) data;
                        String currentNewFriendId = currentNewFriend.getId();
                        boolean needAdd = true;
                        int count = friendsAdapter.getCount();
                        // Items whose data is not an IMUser, or whose id is empty, never count as
                        // a match. So a friend with an empty id is always appended.
                        if (count > 0) {
                            for (int i = 0; i < count; i++) {
                                Object ob = friendsAdapter.getItemWrapper(i).getData();
                                if (ob instanceof IMUser) {
                                    String friendItemId = ((IMUser) ob).getId();
                                    if (StringUtil.isNotEmpty(friendItemId) && friendItemId.equals(currentNewFriendId)) {
                                        needAdd = false;
                                        break;
                                    }
                                }
                            }
                        }

                        if (needAdd) {
                            // The empty placeholder from showFriends may still be showing, so it
                            // is removed before the first item appears.
                            removeEmptyView();
                            friendsAdapter.addItem(currentNewFriend, null);
                            friendsAdapter.notifyDataSetChanged();
                            String prefix = "我的好友(";
                            String suffix = ")";
                            // The tip counts adapter items after the add, not the size of any
                            // contact list.
                            String tip = prefix + friendsAdapter.getCount() + suffix;
                            showTips(tip);
                        }
                    }
                }
            });
        }
    }

    /**
     * 加载好友
     */
    private void loadFriends() {
        // Both callbacks move to the UI thread through postRunOnUi before touching views or the
        // dialog.
        showProgressDialog("");
        IMHelper.getInstance().getContacts(new ConversationListener<List<IMUser>>() {
            @Override
            public void onSuccess(final List<IMUser> users) {
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        // If detached, neither the list nor the progress dialog is touched.
                        if (getActivity() != null) {
                            showFriends(users);
                            closeProgressDialog();
                        }
                    }
                });
            }

            @Override
            public void onError(final Exception error) {
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        // A failed reload keeps an already shown list. The global error appears
                        // only when nothing is listed; the progress dialog is closed either way.
                        if (getActivity() != null
                                && friendsAdapter != null
                                && friendsAdapter.isEmpty()) {
                            showGlobalError(error);
                        }
                        closeProgressDialog();
                    }
                });
            }
        });
    }

    /**
     * Removes the listener added in onViewCreated. The two calls are paired across the view
     * lifecycle.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        IMHelper.getInstance().removeContactListener(this);
        if (friendsAdapter != null) {
            friendsAdapter.destroy();
        }
        if (searchAdapter != null) {
            searchAdapter.destroy();
        }
    }

    /**
     * 显示好友列表
     */
    private void showFriends(List<IMUser> users) {
        // Without an adapter nothing happens, and callers still close the progress dialog
        // afterwards.
        if (friendsAdapter == null) {
            return;
        }

        // A non-empty result replaces every current item, keeps the given order, and shows its own
        // size in the tip: five users give "我的好友(5)". A null or empty result shows the empty view
        // on frameRoot with its prompt, and the adapter is left as it was.
        if (users != null && users.size() > 0) {
            removeEmptyView();
            if(friendsAdapter.getCount()>0){
                friendsAdapter.clearItems();
            }
            for (IMUser user : users) {
                friendsAdapter.addItem(user, null);
            }
            friendsAdapter.notifyDataSetChanged();
            String prefix = "我的好友(";
            String suffix = ")";
            String tip = prefix + users.size() + suffix;
            showTips(tip);
        } else {
            showEmptyView(this.frameRoot);
            styleEmptyView(R.drawable.ic_book_friend_has_empty, "还没有书友呢,快去添加吧", "",false);
        }

    }

    /**
     * Serves both the friend list and the search list. Positions include header rows, so the
     * header count is subtracted: with one header, position 3 maps to item 2. Header taps and
     * out-of-range positions leave user null. Only the friend list records the click stat.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IMUser user = null;
        if (parent == this.friendsList) {
            int hv = this.friendsList.getHeaderViewsCount();
            int dataIndex = position - hv;
            if (dataIndex >= 0 && dataIndex < this.friendsAdapter.getCount()) {
                Object object = this.friendsAdapter.getItemWrapper(dataIndex).getData();
                if (object instanceof IMUser) {
                    user = (IMUser) object;
                    AdStatHelper.addToDB(BookCircleFragment.buildPageInfo(StatAction.click,"好友_item"));
                }
            }
        } else if (parent == this.searchResultList) {
            int hv = this.searchResultList.getHeaderViewsCount();
            int dataIndex = position - hv;
            if (dataIndex >= 0 && dataIndex < this.searchAdapter.getCount()) {
                Object object = this.searchAdapter.getItemWrapper(dataIndex).getData();
                if (object instanceof IMUser) {
                    user = (IMUser) object;
                }
            }
        }

        // In BookFriendListActivity, a tap offers to share that activity's book with the friend.
        // In any other host, it opens the friend's profile by username.
        if (user != null && getActivity() != null) {
            if (getActivity() instanceof BookFriendListActivity) {
                BookFriendListActivity friendsSelectActivity = (BookFriendListActivity) getActivity();
                showShareDialog(friendsSelectActivity,user.getId(), user.getDisplayName(),friendsSelectActivity.getFriendData());
                return;
            }
            getActivity().startActivity(
                    PersonHomePageActivityNew.getStartIntent(getActivity(), user.getUsername()));
        }

    }

    /**
     * Callback for the contact listener registered in onViewCreated. It handles results the same
     * way loadFriends' own listener does.
     */
    @Override
    public void onSuccess(final List<IMUser> users) {
        postRunOnUi(new UITask() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    showFriends(users);
                    closeProgressDialog();
                }
            }
        });
    }

    /**
     * The global error replaces only an empty list. A shown list stays, and the progress dialog
     * closes either way.
     */
    @Override
    public void onError(final Exception error) {
        postRunOnUi(new UITask() {
            @Override
            public void run() {
                if (friendsAdapter.isEmpty()) {
                    showGlobalError(error);
                }
                closeProgressDialog();
            }
        });
    }

    /**
     * Inside the selection activity the page is named "选择好友"; otherwise the parent's name is used.
     */
    @Override
    protected String getPageName() {
        if (getActivity() instanceof BookFriendListActivity) {
            return "选择好友";
        } else {
            return super.getPageName();
        }
    }

    /**
     * Returns a JSON object with the single key pageName, for example {"pageName":"我的好友"}.
     */
    @Override
    protected String getPageParams2() {
        String pageName = "我的好友";
        if(getActivity() instanceof BookFriendListActivity){
            pageName = "选择好友";
        }
        Map<String,Object> temp = new HashMap<>(1);
        temp.put("pageName",pageName);
        return GsonUtil.getGson().toJson(temp);
    }

    /**
     * Asks for confirmation, then shares the book with the chosen friend over IM. Both outcomes
     * end the hosting activity.
     */
    private void showShareDialog(Context context, final String userId, String userName, Book book){
        final AlertDialog  alertDialog = DialogFactory.create(context);
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_share_book_to_friend, null );
        // One inflated copy is set as the dialog's view before show(). The window content is then
        // replaced by dialogView, which is the copy whose title and buttons get wired up.
        View placeholderView = ((Activity)context).getLayoutInflater().inflate(R.layout.dialog_share_book_to_friend, null );
        alertDialog.setView(placeholderView);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        Window win = alertDialog.getWindow();
        win.setContentView(dialogView);
        TextView title = (TextView) dialogView.findViewById(R.id.dialog_share_book_friend_title_tv);
        // The title names the friend, e.g. a user named Reader gives "确认分享给Reader?".
        title.setText(String.format(Locale.getDefault(),"确认分享给%s?",userName));
        dialogView.findViewById(R.id.dialog_share_book_friend_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        final Book finalBook = book;
        dialogView.findViewById(R.id.dialog_share_book_friend_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first. Sharing is skipped if the fragment has already
                // detached.
                alertDialog.dismiss();
                if (getActivity()!=null) {
                    IMHelper.getInstance().shareBookToUser(userId, finalBook, new ConversationCategory() {
                        @Override
                        public void onSuccess() {
                            // On success, opens a chat with the friend, records the
                            // completed-share stat with the book's parameters, and finishes the
                            // selection activity.
                            postRunOnUi(new UITask() {
                                @Override
                                public void run() {
                                    getActivity().startActivity(
                                            ChatActivity.newChatIntent(getActivity(), userId));
                                    AdStatHelper.addToDB(createPageEvent(StatAction.click, finalBook.buildParamsMap(), "完成书籍分享"));
                                    getActivity().finish();
                                }
                            });
                        }

                        @Override
                        public void onError(Exception error) {
                            // On failure, a toast explains the failure, and the activity still
                            // finishes.
                            postRunOnUi(new UITask() {
                                @Override
                                public void run() {
                                    ToastUtil.show(getActivity(), "分享给书友失败，请稍后再试!");
                                    getActivity().finish();
                                }
                            });
                        }
                    });
                }

            }
        });

    }

}
