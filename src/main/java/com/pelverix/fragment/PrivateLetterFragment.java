/*
 * Shows the user's private-message conversations in a pull-to-refresh list where every
 * conversation row is followed by a divider row. The list is read from the IM helper when the view
 * is created, on pull-down refresh, and whenever the helper calls this registered listener with a
 * success. Each load rebuilds the adapter and switches between the list and an empty view, while
 * also updating the host activity's clear button and tab flag. Tapping a row clears its unread
 * count and opens a chat; a long press, or a clear-all event, asks for confirmation before
 * deleting and notifying the message center activity.
 */
package com.pelverix.fragment;

import analytics.AdStatHelper;
import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;
import app.device.DeviceInfo;
import dialog.ChoiceClickListener;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.BaseFragment;
import com.core.sdk.core.Event;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.activity.MessageCenterActivity;
import com.pelverix.adapter.PrivateLetterListAdapter;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperActivity;
import com.pelverix.im.ChatActivity;
import com.pelverix.im.ConversationListener;
import com.pelverix.im.IMHelper;
import com.pelverix.im.domain.ChatUserEntry;
import com.pelverix.model.DividerItem;
import com.pelverix.widget.PtrRefreshHeader;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import roboguice.inject.InjectView;

public class PrivateLetterFragment extends SuperFragment implements WrapRecyclerView.ItemClickListener,
        WrapRecyclerView.ItemLongClickListener,
        ConversationListener<List<ChatUserEntry>>,
        PtrHandler {

    /**
     * Holds ChatUserEntry and DividerItem rows in alternation; created in initViews, so it is null
     * until onViewCreated runs.
     */
    private PrivateLetterListAdapter adapter;

    @InjectView(R.id.id_private_letter_ptr_layout)
    PtrFrameLayout ptrLayout;

    /**
     * Not injected: initViews takes it from the pull-to-refresh layout's content view.
     */
    WrapRecyclerView recyclerView;

    @InjectView(R.id.fg_private_letter_root_layout)
    LinearLayout rootLayout;

    @Override
    protected int getContentView(){
        return R.layout.fg_private_letter_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AdStatHelper.addToDB(this.buildPageInfo(StatAction.view,PageKey.page_self.name()).addPageHistoryMap(this.getPageHistory()));
        // initViews must run before loadConversations, because showConversations uses the adapter
        // that initViews creates.
        initViews();
        loadConversations();
        // The listener is registered here and removed in onDestroy, so onSuccess reloads only
        // while the fragment exists.
        IMHelper.getInstance().addConversationListener(this);
    }

    private void loadConversations() {
        // Any exception from fetching or showing the list is printed and dropped; the finally
        // block still ends a running refresh so the header does not stay in its refreshing state.
        try {
            List<ChatUserEntry> list = IMHelper.getInstance().getConversationList();
            showConversations(list);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (ptrLayout.isRefreshing()) {
                ptrLayout.refreshComplete();
            }
        }
    }

    /**
     * Scans every row, skipping non-conversation data, and returns the first index whose username
     * matches, or -1. For example, with rows [A, divider, B, divider], B is found at index 2.
     */
    private int indexOfConversation(String username) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object data = adapter.getItem(i).getData();
            if (data instanceof ChatUserEntry && username.equals(((ChatUserEntry) data).getUser().getUsername())) {
                return i;
            }
        }
        return -1;
    }

    private void showConversations(List<ChatUserEntry> conversations) {
        adapter.clearItems();
        // A null or empty list hides the clear button, shows the empty view and returns early with
        // the adapter already cleared.
        if(conversations==null||conversations.size()==0){
            hideMessageBadge();
            styleEmptyView(com.pelverix.R.drawable.without_icon_mess_center,"","还没消息哦",false);
            showEmptyView(rootLayout);
            return;
        }
        showMessageBadge();
        removeEmptyView();
        // Each conversation is followed by a divider entry
        for (ChatUserEntry conversation : conversations) {
            adapter.addItem(conversation,null);
            adapter.addItem(new DividerItem(),null);
        }
        adapter.notifyDataSetChanged();
        if (ptrLayout.isRefreshing()) {
            ptrLayout.refreshComplete();
        }
    }

    private void initViews() {
        // The layout must nest a WrapRecyclerView as the refresh layout's content, or this cast
        // fails.
        recyclerView = (WrapRecyclerView) this.ptrLayout.getContentView();
        adapter = new PrivateLetterListAdapter(getActivity());
        this.recyclerView.setAdapter(adapter);

        PtrRefreshHeader header = (PtrRefreshHeader) this.ptrLayout.getHeaderView();
        this.ptrLayout.setPtrHandler(this);
        this.recyclerView.setOnItemClickListener(this);
        this.recyclerView.setOnItemLongClickListener(this);
        // The header is added as a UI handler so it can follow pull and refresh progress.
        this.ptrLayout.addPtrUIHandler(header);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Guards against clicks arriving before the adapter exists or after it has been emptied.
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }

        Object rowData = adapter.getItem(position).getData();
        if (rowData instanceof DividerItem) {
            return;
        }

        ChatUserEntry user = (ChatUserEntry) rowData;
        // The unread count is reset on the local entry and the row is redrawn before the chat
        // screen opens.
        user.setUnreadCount(0);
        adapter.notifyItemChanged(position);
        startActivity(ChatActivity.newChatIntent(getActivity(), user.getUser().getUsername()));
    }


    @Override
    public boolean onItemLongClick(View view, int position) {
        if (adapter == null || adapter.getItemCount() == 0) {
            return false;
        }
        Object rowData = adapter.getItem(position).getData();
        if (rowData instanceof DividerItem) {
            return false;
        }
        confirmDelete(position);
        // Returns false whether or not the confirmation dialog was shown.
        return false;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Refresh is allowed only when the list cannot scroll further up, which means it is at the
        // top.
        return !recyclerView.canScrollVertically(-1);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        adapter.clearItems();
        // The rows are cleared first; loadConversations then refills them and completes the
        // refresh in its finally block.
        loadConversations();
    }

    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        if (event.getWhat() == DeviceInfo.EVENT_CLEAR_ALL_MESSAGES_ASKED) {
            // Posted to the UI thread because confirmDelete shows a dialog and changes the
            // adapter.
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    confirmDelete(-1);
                }
            });
        }
    }

    /**
     * Asks before deleting; a position of -1 clears all conversations.
     */
    private void confirmDelete(final int position) {
        String msg;
        if (position == -1) {
            msg = "是否确认清除所有消息！";
        } else {
            msg = "是否清除本条消息！";
        }
        // The username is read before the dialog opens, so onOK finds the row by name instead of
        // relying on a position that may have shifted in the meantime.
        final String username = position == -1 ? null
                : ((ChatUserEntry) adapter.getItem(position).getData()).getUser().getUsername();
        SupperActivity.showChoiceDialog(this.getActivity(), "清除提示", msg, null, new ChoiceClickListener.ChoiceDialogListener() {
            @Override
            public void onOK(Bundle args) {
                try {
                    if (position == -1) {
                        // Clear-all empties the adapter, clears the IM store, switches to the
                        // empty view, then tells MessageCenterActivity that the letters were
                        // deleted.
                        adapter.clearItems();
                        adapter.notifyDataSetChanged();
                        IMHelper.getInstance().clearAllMessages();
                        hideMessageBadge();
                        styleEmptyView(com.pelverix.R.drawable.without_icon_mess_center,"","还没消息哦",false);
                        showEmptyView(rootLayout);
                        sendEvent(new Event(BaseFragment.findLocation(MessageCenterActivity.class), DeviceInfo.EVENT_PRIVATE_LETTERS_DELETED));
                    } else {
                        // The index is looked up again at this point; the IM deletion below runs
                        // even when the row is no longer found.
                        int index = indexOfConversation(username);
                        IMHelper.getInstance().deleteConversation2(username);
                        // Removes the conversation and the divider that follows it
                        if (index != -1) {
                            adapter.removeItem(index);
                            // The first removal shifts the divider into this same index, so removing
                            // at that index again deletes that divider and keeps the
                            // conversation/divider pairing intact.
                            adapter.removeItem(index);
                        }
                        adapter.notifyDataSetChanged();
                        // Removing the last conversation and its divider leaves zero rows, which
                        // triggers the same empty state that showConversations uses.
                        if (adapter.getItemCount() == 0) {
                            hideMessageBadge();
                            styleEmptyView(com.pelverix.R.drawable.without_icon_mess_center,"","还没消息哦",false);
                            showEmptyView(rootLayout);
                        }
                        sendEvent(new Event(BaseFragment.findLocation(MessageCenterActivity.class), DeviceInfo.EVENT_PRIVATE_LETTERS_DELETED));
                    }
                } catch (Exception e) {
                    // A failure part-way through is only printed, so any steps already taken, such
                    // as adapter removals, are not undone.
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel(Bundle args) {
            }
        });
    }


    @Override
    public void onError(Exception ex) {

    }

    @Override
    public void onSuccess(List<ChatUserEntry> entries) {
        // The entries passed in are not used; the reload is posted to the UI thread and reads the
        // list from the helper again.
        this.postRunOnUi(new UITask() {
            @Override
            public void run() {
                loadConversations();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destroy();
        }
        // Unregistering stops the helper from calling onSuccess on a destroyed fragment.
        IMHelper.getInstance().removeConversationListener(this);
        IMHelper.getInstance().clearIfRead();
    }

    private void hideMessageBadge() {
        // Acts only when hosted by MessageCenterActivity. The clear button is hidden only if tab
        // index 1 is the current tab, while the tab-visibility map entry for index 1 is set to
        // false whichever tab is shown.
        if (getActivity() instanceof MessageCenterActivity) {
            MessageCenterActivity mca = (MessageCenterActivity) getActivity();
            if (mca == null) {
                return;
            }
            TextView clearView = mca.getClearView();
            if (clearView != null) {
                if (mca.getTabLayout().getCurrentTab() == 1) {
                    clearView.setVisibility(View.GONE);
                }
            }
            if (mca.getTabVisibility() != null) {
                mca.getTabVisibility().put(1, false);
            }
        }
    }

    private void showMessageBadge() {
        // Mirrors hideMessageBadge: it shows the clear button when tab index 1 is current and sets
        // that tab's visibility entry to true.
        if (getActivity() instanceof MessageCenterActivity) {
            MessageCenterActivity mca = (MessageCenterActivity) getActivity();
            if (mca == null) {
                return;
            }
            TextView clearView = mca.getClearView();
            if (clearView != null) {
                if (mca.getTabLayout().getCurrentTab() == 1) {
                    clearView.setVisibility(View.VISIBLE);
                }
            }
            if (mca.getTabVisibility() != null) {
                mca.getTabVisibility().put(1, true);
            }
        }
    }

    /**
     * Builds a stat record for the message-center page, using the given action name and target and
     * the parent page, with a fixed page-name parameter; onViewCreated stores it together with the
     * page history.
     */
    private StatRecord buildPageInfo(StatAction action, String target){
        StatRecord record = StatRecord.getNewInstance();
        record.setPage(PageKey.xiao_xi_zhong_xin.name());
        record.setParentPage(this.getParentPage());
        record.setAction(action.name());
        record.setTarget(target);
        record.addParamForPage("pageName","私信");
        return record;
    }
}
