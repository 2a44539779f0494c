/*
 * Runs the message center list. On view creation it records a page view stat, attaches the adapter
 * and click listeners, and starts ServerMessageTask, whose success handler fills the adapter and
 * whose onFinally shows the empty view when nothing was added. The scroll listener passes each
 * visible range to reportVisibleItems, which records a view stat for each message id not yet in
 * trackedIds. A click reports stats, marks the message read and routes to its land target; a long
 * click or the clear-all event goes through confirmClear, which deletes one or all messages and
 * resets the badge and unread flag.
 */
package com.pelverix.fragment;

import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;

import analytics.AdStatHelper;
import analytics.StatEvent;

import app.device.DeviceInfo;

import servermessage.ServerMessageTask;

import dialog.ChoiceClickListener;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.core.Event;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.activity.MessageCenterActivity;
import com.pelverix.adapter.NoticeListAdapterNew;
import com.pelverix.holder.ItemHolder;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.LandInfo;
import com.pelverix.model.Message2;
import com.pelverix.util.LandTypeRouter;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kit.GsonUtil;

import roboguice.inject.InjectView;

/**
 * Notification list page. Loads server messages, records one view stat per message as it scrolls
 * into sight, and supports deleting one message (long click) or all messages (event
 * EVENT_CLEAR_ALL_MESSAGES_ASKED).
 */
public class NoticeFragment extends SuperFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    @InjectView(R.id.fg_notice_list)
    ListView noticeList;

    @InjectView(R.id.fg_notice_root_layout)
    RelativeLayout rootLayout;

    /**
     * Created in onViewCreated and destroyed in onDestroyView; most handlers check it for null
     * before use.
     */
    private NoticeListAdapterNew adapter;

    // 阅读过的消息id集合
    private HashSet<String> readIds;

    // 当前可见的最后项
    private int lastVisibleItem = -1;

    // 第一个可见项
    private int firstVisiblePosition = -1;
    // 最后一个可见项
    private int lastVisiblePosition = -1;

    /**
     * Only onScroll does work; scroll state changes are ignored.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // The last visible position is first plus count minus one, e.g. first 3 with 5 visible
            // reports positions 3 to 7. These are list positions that include header views, which
            // reportVisibleItems subtracts.
            lastVisibleItem = firstVisibleItem + visibleItemCount;
            reportVisibleItems(firstVisibleItem, lastVisibleItem - 1);
        }
    };

    /**
     * Message ids whose item view stat has been recorded; only the keys matter and the values are
     * empty strings, so each id is reported at most once per fragment instance.
     */
    private HashMap<String, String> trackedIds = new HashMap();

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds all rows on each resume; skipped if the view, and so the adapter, has not been
        // created yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Records the page view, with page history attached, each time the view is created.
        AdStatHelper.addToDB(createStatEvent(StatAction.view, PageKey.page_self.name(), null).addPageHistoryMap(getPageHistory()));
        adapter = new NoticeListAdapterNew(getActivity());
        noticeList.setAdapter(adapter);
        noticeList.setOnItemClickListener(this);
        noticeList.setOnItemLongClickListener(this);
        loadMessages(getActivity());
        // 添加滚动监听
        noticeList.setOnScrollListener(scrollListener);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Consumes the long click only when there is a row to delete; returning true also stops a
        // plain click from firing after it.
        if (adapter != null && adapter.getCount() != 0) {
            confirmClear(position);
            return true;
        }
        return false;
    }

    /**
     * status is a keyword such as readed or delete, and id may be several ids joined by ':::' as
     * in clearAllMessages. Any exception from the async write is caught and ignored, so a failed
     * update does not interrupt the caller.
     */
    private void updateMessageStatus(String id, String status) {
        try {
            DeviceInfo.writeLogAsync(id, status, this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null) {
            return;
        }
        // Rows whose holder carries no message are ignored.
        Message2 msg = (Message2) adapter.getHolder(position).getData();
        if (msg == null) {
            return;
        }
        openMessage(getActivity(), msg, position);
    }


    private void openMessage(Context context, Message2 msg, int position) {
        LandInfo landInfo = msg.getLand();
        HashMap<String, String> map = new HashMap<String, String>();
        // Label shared by the click event and the land's source map: the title followed by the
        // time in parentheses.
        String tempMessage = msg.getTitle() + "(" + msg.getDateTime() + ")";

        //消息点击量
        map.put("Message_Click", tempMessage);
        StatUtil.reportEvent(getActivity(), "Message_Click", map);

        Map<String, Object> clickParams = new HashMap<>();
        clickParams.put("title", msg.getTitle());
        AdStatHelper.addToDB(createStatEvent(StatAction.click, "通知_item", clickParams));

        //更新消息状态：更新为已读
        updateMessageStatus(msg.getId(), "readed");
        // Source info and extra intent parameters are attached before dispatch so the target
        // screen receives them.
        landInfo.setSf(StatEvent.createTitleMap("003", tempMessage));
        landInfo.setTempIntentData(buildExtraParams());
        // A dispatch result of 2 triggers a row refresh; other results leave the list as is.
        if (LandTypeRouter.dispatchLand(getActivity(), landInfo) == 2) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // readIds is a set, so reopening a message does not grow it. Once it holds as many ids as
        // the list has rows, the global unread flag is cleared; e.g. 5 rows with 4 already read,
        // opening the fifth makes the sizes match.
        this.readIds.add(msg.getId());

        if (readIds.size() == adapter.getCount()) {
            UserManager.setHasUnreadMessages(false);
        }

    }

    /**
     * Builds the string map for the land: the source page key always, the page history only while
     * attached to an activity, and the page params as JSON only when there are any.
     */
    private Map<String, String> buildExtraParams() {
        Map<String, String> psMap = new HashMap<>();
        psMap.put("_s_from_m_address_e_", PageKey.xiao_xi_zhong_xin.name());
        if (getActivity() != null) {
            psMap.put("KEY_FROM_PAGE_HISTORY", SupperActivity.getPageHistory_append_to_str(getActivity().getIntent(), null));
        }
        Map<String, Object> params = getPageParams();
        if (params != null && params.size() > 0) {
            psMap.put("KEY_FROM_URL_PARAMS", GsonUtil.getGson().toJson(params));
        }
        return psMap;
    }

    private void loadMessages(final Context context) {
        // The task shows a progress dialog before it runs, fills the list on success and closes
        // the dialog in onFinally.
        new ServerMessageTask(context) {

            @Override
            protected void onSuccess(List<Message2> resultObject) throws Exception {
                handleMessages(resultObject);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在加载...");
            }

            protected void handleMessages(List<Message2> messages) throws Exception {
                // The base onSuccess runs first. A null or empty result adds no rows, which leads
                // onFinally to show the empty view.
                super.onSuccess(messages);
                if (adapter == null || messages == null || messages.size() == 0) {
                    return;
                }
                removeEmptyView();
                // readIds is created here, so it stays null until the first non-empty load.
                if (readIds == null) {
                    readIds = new HashSet<>();
                }
                for (int i = 0, al = messages.size(); i < al; i++) {
                    Message2 message = messages.get(i);
                    String messageId = message.getId();
                    // Messages marked deleted never reach the adapter; read ones are added and
                    // also counted in readIds.
                    if (isDeleted(messageId)) {
                        continue;
                    }
                    if (isReaded(messageId)) {
                        readIds.add(messageId);
                    }
                    adapter.addItem(message, null);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
                // With at least one row the list stays as is; otherwise the empty view is styled
                // and shown over the root layout, and the badge reset.
                if (adapter.getCount() > 0) {
                    return;
                }
                styleEmptyView(R.drawable.without_icon_mess_center, "", "还没消息哦", false);
                showEmptyView(rootLayout);
                resetMessageBadge();
            }
        }.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Before the adapter is released, a Message_PV event is sent for each listed message
            // flagged as statistic; an exception in the loop is printed and ignored so the adapter
            // is still destroyed.
            List<ItemHolder> adpaterList = adapter.getItems();
            for (ItemHolder holder : adpaterList) {
                Message2 message2 = (Message2) holder.getData();
                if (message2.isStatistic()) {
                    StatUtil.reportEvent("Message_PV",
                            message2.getTitle() + "(" + message2.getDateTime() + ")");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (adapter != null) {
            adapter.destroy();
        }
    }

    /**
     * 上报可见的item
     */
    private void reportVisibleItems(int newFirst, int newLast) {
        // Only positions outside the previous range are examined, so items that stay on screen are
        // not re-checked; e.g. previous range 2 to 6 and new range 4 to 8 checks only 7 and 8. Any
        // exception is printed and swallowed, leaving the saved range unchanged.
        try {
            if (adapter == null || adapter.getCount() == 0) {
                return;
            }
            // 与上次可见的相同时跳过
            if (this.firstVisiblePosition == newFirst && this.lastVisiblePosition == newLast) {
                return;
            }
            // 扫描所有新的可见项
            for (int i = newFirst; i <= newLast; i++) {
                // 已经存在的项目跳过
                if (i >= this.firstVisiblePosition && i <= this.lastVisiblePosition) {
                    continue;
                }
                // Subtracting the header count turns a list position into an adapter index; with
                // one header, position 0 maps to -1 and is skipped below.
                int adapterIndex = i - noticeList.getHeaderViewsCount();
                if (adapterIndex >= adapter.getCount() || adapterIndex < 0) {
                    // 因为有header，第一个和最后一个会超出，跳过即可。
                    continue;
                }
                Message2 message2 = (Message2) adapter.getHolder(adapterIndex).getData();
                // item进入时主动加到map中
                if (!trackedIds.containsKey(message2.getId())) {
                    // After its first view stat the id is stored, so scrolling back to it later
                    // records nothing.
                    Map<String, Object> params = new HashMap<>();
                    params.put("title", message2.getTitle());
                    AdStatHelper.addToDB(createStatEvent(StatAction.view, "通知_item", params));
                    trackedIds.put(message2.getId(), "");
                }
            }
            // 最后将新的保存
            this.firstVisiblePosition = newFirst;
            this.lastVisiblePosition = newLast;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected int getContentView() {
        return R.layout.fg_notice_layout;
    }


    /**
     * Every record from this page carries the message-center page key, the parent page and the
     * page name param; action params are added only when given.
     */
    private StatRecord createStatEvent(StatAction action, String target, Map<String, Object> p) {
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setPage(PageKey.xiao_xi_zhong_xin.name());
        statRecord.setParentPage(getParentPage());
        statRecord.setAction(action.name());
        statRecord.setTarget(target);
        if (p != null) {
            statRecord.addParamForAction(p);
        }
        statRecord.addParamForPage("pageName", "通知");
        return statRecord;
    }


    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        // The clear-all request arrives as an event and is posted to the UI thread before the
        // dialog is shown.
        if (event.getWhat() == DeviceInfo.EVENT_CLEAR_ALL_MESSAGES_ASKED) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    confirmClear(-1);
                }
            });
        }
    }

    /**
     * 清除确认对话框，position为-1时清除所有消息
     */
    private void confirmClear(final int position) {
        // The dialog callback captures position, so OK either clears everything or deletes that
        // one row; cancel does nothing.
        String stringTmp = "是否确认清除所有消息！";
        if (position != -1) {
            stringTmp = "是否清除本条消息！";
        }
        SupperActivity.showChoiceDialog(getActivity(), "清除提示", stringTmp, null, new ChoiceClickListener.ChoiceDialogListener() {
            @Override
            public void onOK(Bundle bundle) {
                if (position == -1) {
                    clearAllMessages();
                } else {
                    deleteMessage(position);
                }
            }

            @Override
            public void onCancel(Bundle bundle) {

            }
        });
    }

    private void deleteMessage(int position) {
        // The id is read before the row is removed and is used for the server status update and
        // readIds. Removing the last row also resets the badge, shows the empty view and clears
        // the unread flag.
        Message2 message2 = (Message2) adapter.getHolder(position).getData();
        updateMessageStatus(message2.getId(), "delete");
        readIds.remove(message2.getId());
        adapter.removeItem(position);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() == 0) {
            resetMessageBadge();
            styleEmptyView(R.drawable.without_icon_mess_center, "", "还没消息哦", false);
            showEmptyView(rootLayout);
            UserManager.setHasUnreadMessages(false);
        }
        // A Message_PV event is sent for the deleted message whatever its statistic flag.
        StatUtil.reportEvent("Message_PV", message2.getTitle() + "(" + message2.getDateTime() + ")");
    }

    /**
     * 删除所有ID
     */
    private void clearAllMessages() {
        // Joins every id with ':::' into one string for a single delete update, e.g. ids a, b and
        // c become a:::b:::c. Along the way a Message_PV event is sent for each statistic-flagged
        // message, with failures printed and ignored.
        List<ItemHolder> list = adapter.getItems();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            Message2 message2 = (Message2) list.get(i).getData();
            stringBuilder.append(message2.getId());
            if (i < list.size() - 1) {
                stringBuilder.append(":::");
            }
            try {
                if (message2.isStatistic()) {
                    StatUtil.reportEvent("Message_PV",
                            message2.getTitle() + message2.getDateTime());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        updateMessageStatus(stringBuilder.toString(), "delete");
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        resetMessageBadge();
        styleEmptyView(R.drawable.without_icon_mess_center, "", "还没消息哦", false);
        showEmptyView(rootLayout);
        UserManager.setHasUnreadMessages(false);
    }

    /**
     * 重置消息徽章
     */
    private void resetMessageBadge() {
        // Acts only when hosted in MessageCenterActivity: it hides that activity's clear button
        // and sets entry 0 of its tab visibility map to false.
        if (getActivity() instanceof MessageCenterActivity) {
            MessageCenterActivity activity = (MessageCenterActivity) getActivity();
            if (activity == null) {
                return;
            }
            TextView clearView = activity.getClearView();
            if (clearView != null) {
                clearView.setVisibility(View.GONE);
            }
            if (activity.getTabVisibility() != null) {
                activity.getTabVisibility().put(0, false);
            }
        }
    }
}
