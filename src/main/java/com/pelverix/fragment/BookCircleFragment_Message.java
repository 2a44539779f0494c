/*
 * Shows a pull-to-refresh message list that mixes the user's reading circles, IM conversations and
 * one newest message row, under a header holding create and join cards. Every load goes through
 * loadMessageList, which is called from onResume, a reload event, pull-to-refresh and
 * friend-request callbacks. It runs LoadBookCircleMessageListTask, binds the returned
 * CircleGroupInfo into the header and the circles and latestMessage fields, and in onFinally
 * rebuilds the adapter from IMHelper's conversation list. Conversation callbacks rebuild the
 * adapter directly from the last loaded fields. The listeners registered in setupList are removed
 * in onDestroy.
 */
package com.pelverix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.core.Event;
import com.core.sdk.core.Logger;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.activity.ApplyOperateActivity;
import com.pelverix.activity.BookCircleActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.ReadingCircleCreateActivity;
import com.pelverix.activity.ReadingCircleJoinActivity;
import com.pelverix.adapter.BookCircleFragmentMessageAdapter;
import com.pelverix.ah3.RefreshHeaderLayout;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperActivity;
import com.pelverix.im.ChatActivity;
import com.pelverix.im.ConversationListener;
import com.pelverix.im.IMHelper;
import com.pelverix.im.domain.ChatUserEntry;
import com.pelverix.im.domain.ContactRequest;
import com.pelverix.model.BookCircleMessage;
import com.pelverix.model.Circle;
import com.pelverix.model.CircleGroupInfo;
import com.pelverix.model.DividerItem;
import com.pelverix.model.TitledDescription;
import com.pelverix.model.TitledList;
import com.pelverix.model.User;
import com.pelverix.task.LoadBookCircleMessageListTask;
import com.pelverix.util.UserManager;

import analytics.AdStatHelper;
import app.device.DeviceInfo;
import app.stat.StatAction;
import dialog.ChoiceClickListener;
import kit.DateUtil2;
import kit.DensityUtil;
import kit.NetworkUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;
import java.util.Locale;

import roboguice.inject.InjectView;

/**
 * The fragment is its own click, long-click, conversation and PtrHandler listener, so one instance
 * receives both the list events and the IM events.
 */
public class BookCircleFragment_Message extends SuperFragment implements View.OnClickListener, WrapRecyclerView.ItemClickListener, WrapRecyclerView.ItemLongClickListener, ConversationListener<List<ChatUserEntry>>, PtrHandler {

    /**
     * Its content view must be the WrapRecyclerView, because onViewCreated casts it to that type.
     */
    @InjectView(R.id.fg_book_circle_message_frame_layout)
    PtrFrameLayout ptrLayout;

    WrapRecyclerView recyclerView;
    BookCircleFragmentMessageAdapter adapter;

    TextView createStatusText;
    TextView descTitleText;

    TextView joinTitleText;
    TextView joinDescText;

    ImageView closeButton;
    RelativeLayout descLayout;
    LinearLayout joinLayout;

    LinearLayout whatLayout;
    TextView createCircleText;

    LinearLayout canCreateLayout;
    LinearLayout noCreateLayout;

    /**
     * Set true when a task starts and false in that task's onFinally; while true, new loads are
     * dropped and pull-to-refresh is refused.
     */
    private boolean loading;
    /**
     * Starts true so the first load that actually runs shows a dialog; loadMessageList clears it,
     * so later loads stay silent.
     */
    private boolean showProgress = true;

    /**
     * Friend-request changes trigger a silent reload so the verification row can update; errors
     * are ignored.
     */
    private ConversationListener<List<ContactRequest>> inviteMsgListener = new ConversationListener<List<ContactRequest>>() {
        @Override
        public void onError(Exception e) {

        }

        @Override
        public void onSuccess(List<ContactRequest> data) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    // Runs without a dialog; the string only labels the log line.
                    loadMessageList(false, "inviteMsgListener");
                }
            });
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // recyclerView is set here, before setupList and addHeader use it.
        recyclerView = (WrapRecyclerView) ptrLayout.getContentView();
        ptrLayout.setResistance(1.7f);
        ptrLayout.setRatioOfHeaderHeightToRefresh(1.0f);
        ptrLayout.setDurationToClose(200);
        ptrLayout.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, the refresh starts when the finger is released past the header
        // height, not on reaching it.
        ptrLayout.setPullToRefresh(false);
        ptrLayout.disableWhenHorizontalMove(true);
        // The header stays visible while refreshing, and touches are intercepted until
        // refreshComplete is called.
        ptrLayout.setKeepHeaderWhenRefresh(true);
        ptrLayout.setInterceptEventWhileWorking(true);

        RefreshHeaderLayout headerLayout = new RefreshHeaderLayout(getActivity());
        ptrLayout.setHeaderView(headerLayout);
        // The header is also registered as a UI handler so it receives the pull progress it draws.
        ptrLayout.addPtrUIHandler(headerLayout);
        ptrLayout.setPtrHandler(this);
        setupList();
    }

    private void setupList() {
        // The header runs first, so its view fields are assigned before any load can reach
        // bindCircleInfo.
        addHeader();
        adapter = new BookCircleFragmentMessageAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);
        recyclerView.setOnItemLongClickListener(this);
        IMHelper.getInstance().addConversationListener(this);
        IMHelper.getInstance().addFriendListener(inviteMsgListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume; only the first run shows a dialog, because loadMessageList
        // clears showProgress.
        loadMessageList(showProgress, "onResume");
    }

    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        // Only the circle-message reload event triggers a load; a null event is skipped.
        if (event != null && event.getWhat() == DeviceInfo.EVENT_CIRCLE_MESSAGES_RELOAD) {

            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    loadMessageList(showProgress, "executeEvent");
                }
            });
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                     View header) {
        // Refresh is allowed only when the list cannot scroll further up and no load is running.
        // This is why the loading early return in loadMessageList can skip refreshComplete.
        return !recyclerView.canScrollVertically(-1) && !loading;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // The refresh header shows progress here, so no dialog is opened.
        loadMessageList(false, "onRefreshBegin");
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onSuccess(final List<ChatUserEntry> data) {
        postRunOnUi(new UITask() {
            @Override
            public void run() {
                // Rebuilds from the pushed conversations plus the cached circles and
                // latestMessage, without asking the server.
                populateAdapter(data);
            }
        });
    }

    private void addHeader() {
        // Passing recyclerView as parent gives correct layout params, while attachToRoot false
        // leaves the attaching to addHeaderView.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.header_fg_book_circle_msg_list, recyclerView, false);
        joinLayout = (LinearLayout) v.findViewById(R.id.header_fg_book_circle_msg_no_create_join_layout);
        joinLayout.setOnClickListener(this);
        closeButton = (ImageView) v.findViewById(R.id.header_fg_book_circle_msg_no_create_close_iv);
        closeButton.setOnClickListener(this);
        createStatusText = (TextView) v.findViewById(R.id.header_fg_book_circle_msg_no_create_reason_tv);

        joinTitleText = (TextView) v.findViewById(R.id.header_fg_book_circle_msg_no_create_join_title);
        joinDescText = (TextView) v.findViewById(R.id.header_fg_book_circle_msg_no_create_join_desc);

        whatLayout = (LinearLayout) v.findViewById(R.id.header_fg_book_circle_msg_no_create_what_layout);
        descTitleText = (TextView) v.findViewById(R.id.header_fg_book_circle_msg_no_create_desc_title_tv);

        createCircleText = (TextView) v.findViewById(R.id.header_fg_book_circle_msg_can_create_circle_tv);
        createCircleText.setOnClickListener(this);

        descLayout = (RelativeLayout) v.findViewById(R.id.header_fg_book_circle_msg_no_create_desc_layout);
        canCreateLayout = (LinearLayout) v.findViewById(R.id.header_fg_book_circle_msg_can_create_circle_layout);
        noCreateLayout = (LinearLayout) v.findViewById(R.id.header_fg_book_circle_msg_no_can_create_circle_layout);
        recyclerView.addHeaderView(v);
        // The spacer footer comes from MainActivity, so the last row is not flush with the list's
        // bottom edge.
        recyclerView.addFooterView(MainActivity.createSpacerView(getActivity()));
    }

    /**
     * The early returns run in order: no network, no user or a temp user, a load already running,
     * then the one-second throttle. Except for the loading case, each one ends a pull refresh
     * still in progress so the header does not stay open.
     */
    private void loadMessageList(final boolean showDialog, final String from) {
        Logger.e(tag, "LoadMessageListData>>>>>>from :" + from);
        if (!NetworkUtil.isAvailable(getActivity())) {
            if (ptrLayout.isRefreshing()) {
                ptrLayout.refreshComplete();
            }
            return;
        }
        User u = UserManager.getCurrentUser();

        if (u == null || u.isTempUser()) {
            if (ptrLayout.isRefreshing()) {
                ptrLayout.refreshComplete();
            }
            return;
        }
        if (loading)
            return;
        // throttle reloads to at most one per second
        if (System.currentTimeMillis() - lastLoadTime < 1000L) {
            if (ptrLayout.isRefreshing()) {
                ptrLayout.refreshComplete();
            }
            return;
        }
        // The stamp is taken before the task runs, so the throttle counts from when a load starts,
        // not when it ends.
        lastLoadTime = System.currentTimeMillis();

        showProgress = false;
        loading = true;
        // Cleared so a result with no valid messages and no invitations leaves no message row. A
        // conversation callback arriving mid-load draws the list without it.
        latestMessage = null;
        new LoadBookCircleMessageListTask(getActivity()) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                // The cast assumes the task hands over a CircleGroupInfo; a null passes through
                // and is dropped in onCircleLoaded.
                this.onCircleLoaded((CircleGroupInfo) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (showDialog) {
                    showProgressDialog("加载中...");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Rebuilds the list from local conversations using whatever circles and
                // latestMessage the success step left in place.
                super.onFinally();
                loading = false;
                if (showDialog) {
                    closeProgressDialog();
                }
                if (ptrLayout.isRefreshing()) {
                    ptrLayout.refreshComplete();
                }
                reloadMessages();
            }

            protected void onCircleLoaded(CircleGroupInfo data) throws Exception {
                // The parent's onSuccess gets the data before the null check.
                super.onSuccess(data);
                if (data == null)
                    return;
                bindCircleInfo(data);
            }

        }.execute();
    }

    /**
     * Starting at 0 lets the first load pass the throttle.
     */
    private volatile long lastLoadTime = 0;

    /**
     * createStatus 0 shows the no-create card with its reasons, 1 shows the create button, and 2
     * hides the card. Status 0 or 1 also hides the card when it was dismissed earlier on the same
     * calendar day. It then sets up the join card and stores circles and the message for
     * populateAdapter.
     */
    private void bindCircleInfo(CircleGroupInfo data) {
        if (data == null)
            return;
        int state = data.getCreateStatus();
        // The dismiss time is saved per user id by dismissHeaderCard.
        long cancalTime = UserManager.getDismissTime(currentUserId());
        if (state == 0 || state == 1) {
            String cancalDate = DateUtil2.formatDate(cancalTime, "yyyy-MM-dd");
            String todayDate = DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
            // Both times are formatted as calendar dates, so a dismissal hides the card for the
            // rest of that day and it returns on the next day's load.
            if (todayDate.equalsIgnoreCase(cancalDate)) {
                descLayout.setVisibility(View.GONE);
            } else {
                // The view stat is logged only when the card changes from hidden to visible, so
                // repeated reloads do not count it again.
                if (descLayout.getVisibility() != View.VISIBLE) {
                    AdStatHelper.addToDB(BookCircleFragment.buildPageInfo(StatAction.view, "圈子banner"));
                    descLayout.setVisibility(View.VISIBLE);
                }
                if (state == 0) {
                    canCreateLayout.setVisibility(View.GONE);
                    noCreateLayout.setVisibility(View.VISIBLE);
                    TitledList info = data.getDescription();
                    createStatusText.setText(String.format(Locale.getDefault(), "·%s", data.getCreateStatusDesc()));
                    descTitleText.setText(info.getTitle());
                    // Old reason rows are removed first so each reload does not duplicate them.
                    if (whatLayout.getChildCount() > 0) {
                        whatLayout.removeAllViews();
                    }
                    // Each reason becomes a bullet-prefixed 12dp grey TextView with a 7dp top
                    // margin.
                    for (int i = 0; i < info.getList().length; i++) {
                        String reason = info.getList()[i];
                        TextView t = new TextView(getActivity());
                        t.setText(String.format(Locale.getDefault(), "·%s", reason));
                        t.setTextColor(0xff97a4ac);
                        t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        p.setMargins(0, DensityUtil.dip2px(getActivity(), 7), 0, 0);
                        whatLayout.addView(t, p);
                    }
                } else {
                    noCreateLayout.setVisibility(View.GONE);
                    if (canCreateLayout.getVisibility() != View.VISIBLE) {
                        // As with the banner, the button's view stat is logged only on the change
                        // to visible.
                        AdStatHelper.addToDB(BookCircleFragment.buildPageInfo(StatAction.view, "创建圈子_button"));
                    }
                    canCreateLayout.setVisibility(View.VISIBLE);
                }
            }

        } else if (state == 2) {
            descLayout.setVisibility(View.GONE);
            BookCircleActivity.welfareState = 2;
        }
        // welfareState is a static field on BookCircleActivity: status 2 sets it to 2, and a
        // joined user adds one.
        if (data.isJoined()) {
            BookCircleActivity.welfareState++;
        }
        // The join card is hidden when the status is 2 or the user already joined; otherwise its
        // view stat is logged on the change to visible.
        if (state == 2 || data.isJoined()) {
            joinLayout.setVisibility(View.GONE);
        } else {
            if (joinLayout.getVisibility() != View.VISIBLE) {
                AdStatHelper.addToDB(BookCircleFragment.buildPageInfo(StatAction.view, "加入其他圈子"));
            }
            joinLayout.setVisibility(View.VISIBLE);
            TitledDescription join = data.getJoin();
            // A missing join block keeps the previously shown texts.
            if (join != null) {
                joinTitleText.setText(join.getTitle());
                joinDescText.setText(join.getDescription());
            }

        }
        circles = data.getCircles();
        updateValidMessages(data.getValidMsgs());
    }

    /**
     * Circles from the last load; populateAdapter places them first.
     */
    List<Circle> circles = null;

    /**
     * The single message row: the server's first valid message or a locally built verification
     * message.
     */
    BookCircleMessage latestMessage = null;

    /**
     * Starts from the first server message, then compares it with IMHelper's newest friend request
     * when invitations are pending.
     */
    private void updateValidMessages(List<BookCircleMessage> validMsgs) {
        if (validMsgs != null && validMsgs.size() > 0) {
            latestMessage = validMsgs.get(0);
        }
        try {
            int unreadCount = IMHelper.getInstance().getInvitationCount();
            // With no pending invitations, the server message is kept without a local count.
            if (unreadCount == 0)
                return;
            ContactRequest request = IMHelper.getInstance().getLatestInvitation();
            if (request == null)
                return;
            // keep whichever of the server message and the local request is newer
            if (latestMessage != null) {
                long latestMillis = DateUtil2.getMillonsByDateStr(latestMessage.getDate(), "yyyy-MM-dd HH:mm:ss");
                // Example: server message at 10:00 and request at 09:00 keep the server message
                // and attach the count; a request at 11:00 replaces it.
                if (request.getTime() < latestMillis) {
                    latestMessage.setLocalCount(unreadCount);
                } else {
                    latestMessage = createVerifyMessage(request);
                    latestMessage.setLocalCount(unreadCount);
                }
                return;
            }
            latestMessage = createVerifyMessage(request);
            latestMessage.setLocalCount(unreadCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a local row marked not from the server, so clicking it opens ApplyOperateActivity
     * with 0. Event types other than the two handled get an empty message; the username is stored
     * separately from the %s template.
     */
    private BookCircleMessage createVerifyMessage(ContactRequest item) {
        BookCircleMessage msg = new BookCircleMessage();
        msg.setFromServer(false);
        // The id comes from the request's count.
        msg.setId(item.getCount());
        ContactRequest.ContactEventType type = item.getEventType();
        String message = "";
        if (type == ContactRequest.ContactEventType.BEINVITED) {
            message = "@%s申请加你为好友";
        } else if (type == ContactRequest.ContactEventType.BEREFUSED) {
            message = "@%s拒绝了你的好友申请";
        }
        msg.setFrom(item.getUsername());
        msg.setMessage(message);
        msg.setDate(DateUtil2.formatDate(item.getTime(), "yyyy-MM-dd HH:mm:ss"));
        msg.setTitle("验证消息");
        return msg;
    }

    /**
     * If reading conversations throws, chatList stays null and only circles and the message row
     * are shown.
     */
    private void reloadMessages() {
        List<ChatUserEntry> chatList = null;
        try {
            chatList = IMHelper.getInstance().getConversationList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        populateAdapter(chatList);
    }

    /**
     * Each item added here is followed by a DividerItem, which onItemLongClick's deletion relies
     * on. Circles come first, then unpinned conversations, with the message row inserted among
     * them by time.
     */
    private void populateAdapter(List<ChatUserEntry> data) {
        adapter.clear();

        if (circles != null && circles.size() > 0) {
            for (int i = 0; i < circles.size(); i++) {
                Circle c = circles.get(i);
                if (c != null) {
                    adapter.addItem(c, null);
                    adapter.addItem(new DividerItem(), null);
                }
            }
        }

        // With no message, latestMillis is 0, so insertPos stays -1 through the loop.
        long latestMillis = latestMessage == null ? 0 : DateUtil2.getMillonsByDateStr(latestMessage.getDate(), "yyyy-MM-dd HH:mm:ss");
        int insertPos = -1;
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                if (!data.get(i).isPinned()) {//跳过置顶
                    ChatUserEntry entry = data.get(i);
                    // insertPos is set only on the first match, so it ends at the first conversation
                    // older than the message. Example: one circle fills slots 0-1, then A (newer)
                    // goes to 2, B (older) to 4, C (older) to 6. insertPos is 4, so the message
                    // lands at 4 and its divider at 5, pushing B to 6 and C to 8.
                    if (insertPos == -1 && latestMillis > 0 && latestMillis > entry.getLastTime()) {
                        insertPos = adapter.getItemCount();
                    }
                    adapter.addItem(entry, null);
                    adapter.addItem(new DividerItem(), null);
                }
            }

        }

        if (this.latestMessage != null) {
            if (insertPos == -1) {
                // When no conversation is older than the message, the message row and its divider
                // go at the end.
                insertPos = adapter.getItemCount();
            }
            adapter.insertItem(insertPos, latestMessage, null);
            adapter.insertItem(insertPos + 1, new DividerItem(), null);
        }

        adapter.notifyDataSetChanged();

    }

    @Override
    public void onItemClick(View view, int position) {
        // A negative position, such as a click that maps to no row, is ignored.
        if (adapter == null || adapter.getItemCount() == 0 || position < 0) {
            return;
        }
        // Row types are told apart by the item's data class; dividers match no branch and do
        // nothing.
        Object obj = adapter.getItem(position).getData();
        if (obj instanceof Circle) {
            Circle circle = (Circle) obj;
            Intent intent = ChatActivity.newGroupChatIntent(getActivity(), circle.getId());
            startActivity(intent);
        } else if (obj instanceof ChatUserEntry) {

            final ChatUserEntry user = (ChatUserEntry) obj;
            Intent intent;
            // The admin conversation opens ApplyOperateActivity with 0 and marks it read in
            // IMHelper. Other conversations clear their local unread count and open a single chat.
            if (isAdminConversation(user)) {
                intent = ApplyOperateActivity.newIntent(getActivity(), 0);
                try {
                    IMHelper.getInstance().markConversationRead(user.getUser().getUsername());
                    user.setUnreadCount(0);
                    this.adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                user.setUnreadCount(0);
                intent = ChatActivity.newSingleChatIntent(getActivity(), user.getUser().getUsername());
            }
            startActivity(intent);
        } else if (obj instanceof BookCircleMessage) {
            BookCircleMessage msg = (BookCircleMessage) obj;
            // Server messages open ApplyOperateActivity with 1, local verification rows with 0.
            int sys = msg.isFromServer() ? 1 : 0;
            Intent intent = ApplyOperateActivity.newIntent(getActivity(), sys);
            startActivity(intent);
        }
    }

    private boolean isAdminConversation(ChatUserEntry user) {
        return user.getUser() != null && "admin".equalsIgnoreCase(user.getUser().getUsername());
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        // The click is consumed for any row, even those that confirmDelete then ignores.
        if (adapter == null || adapter.getItemCount() == 0) {
            return false;
        }
        confirmDelete(position);
        return true;
    }

    /**
     * Only conversation rows can be deleted; dividers, circles and the message row return early.
     */
    private void confirmDelete(final int position) {
        final Object item = adapter.getItem(position).getData();
        if (item instanceof DividerItem) {
            return;
        }
        if (item instanceof Circle) {
            return;
        }
        if (item instanceof BookCircleMessage) {
            return;
        }

        SupperActivity.showChoiceDialog(getActivity(), "清除提示", "是否清除本条消息！", null, new ChoiceClickListener.ChoiceDialogListener() {
            @Override
            public void onOK(Bundle data) {
                try {
                    if (item instanceof ChatUserEntry) {
                        ChatUserEntry u = (ChatUserEntry) item;
                        // The IM conversation is deleted first; if that throws, no rows are
                        // removed.
                        IMHelper.getInstance().deleteConversation2(u.getUser().getUsername());
                    }
                    // remove the entry and its divider
                    adapter.removeItem(position);
                    // After the first removal the divider shifts into the same position, so the
                    // same index is removed twice.
                    adapter.removeItem(position);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel(Bundle data) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view identity against the header views set in addHeader.
        if (v == createCircleText) {
            AdStatHelper.addToDB(BookCircleFragment.buildPageInfo(StatAction.click, "创建圈子_button"));
            startActivity(new Intent(getActivity(), ReadingCircleCreateActivity.class));
        } else if (v == closeButton) {
            dismissHeaderCard();
        } else if (v == joinLayout) {
            AdStatHelper.addToDB(BookCircleFragment.buildPageInfo(StatAction.click, "加入其他圈子"));
            startActivity(new Intent(getActivity(), ReadingCircleJoinActivity.class));
        }
    }

    /**
     * Hides the banner and saves the time, so bindCircleInfo keeps it hidden for the rest of the
     * day.
     */
    private void dismissHeaderCard() {
        AdStatHelper.addToDB(BookCircleFragment.buildPageInfo(StatAction.click, "关闭_button"));
        descLayout.setVisibility(View.GONE);
        UserManager.saveDismissTime(currentUserId());
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_book_circle_msg_layout;
    }

    /**
     * Falls back to an empty id when no user is signed in.
     */
    private String currentUserId() {
        User u = UserManager.getCurrentUser();
        if (u == null) {
            return "";
        }
        return u.getUserID();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the two listeners added in setupList; failures are only printed.
        try {
            IMHelper.getInstance().removeConversationListener(this);
            IMHelper.getInstance().removeFriendListener(inviteMsgListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
