/*
 * Shows a reading circle's details screen for the circle id passed in the intent. The loaded
 * CircleInvitation is kept in the circle field. It fills a header with name, id and edit icon, a
 * grid of members with add and remove buttons, notice and rule rows, and a footer that dissolves
 * or quits the circle. Whether the user owns the circle decides which of these actions appear.
 * Rename and dissolve/quit run as background tasks that show toasts and broadcast events to other
 * screens. Incoming notice and member events reload the circle, and only member changes redraw the
 * list.
 */
package com.pelverix.activity;

import analytics.AdStatHelper;

import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;

import app.api.AppConfigLoader;
import app.device.DeviceInfo;
import app.response.UrlConfig;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.adapter.BookCircleManagerAdapter;
import com.pelverix.recycler.WrapRecyclerView;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.CircleManagerEditNameDialog;
import com.pelverix.fragment.CirclePublicChoiceDialog;
import com.pelverix.fragment.DialogResultCallback;
import com.pelverix.im.IMHelper;
import com.pelverix.im.domain.IMUser;
import com.pelverix.model.Circle;
import com.pelverix.model.CircleInvitation;
import com.pelverix.model.CircleManagerItem;
import com.pelverix.model.DividerItem;
import com.pelverix.model.HandResource;
import com.pelverix.model.HeaderItem;
import com.pelverix.model.ResultResponse;
import com.pelverix.task.FlaggedRecordTask;
import com.pelverix.task.LoginRequiredUserInfoTask;
import com.pelverix.task.PairFetchTask;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kit.StringUtil;
import kit.ToastUtil;
import kit.UrlParams;

import roboguice.inject.InjectView;

public class BookCircleManagerActivity extends SupperActivity implements View.OnClickListener, WrapRecyclerView.ItemClickListener {

    /**
     * Ids are handed out in declaration order during static initialisation, so memberSectionId is
     * 0, noticeItemId 1 and ruleItemId 2; handleSectionClick relies on them being distinct to tell
     * the rows apart.
     */
    private static AtomicInteger idGenerator = new AtomicInteger();

    private static final int memberSectionId = idGenerator.getAndIncrement();

    private static final int noticeItemId = idGenerator.getAndIncrement();

    private static final int ruleItemId = idGenerator.getAndIncrement();

    @InjectView(R.id.act_circle_manager_wrv)
    WrapRecyclerView recyclerView;

    private TextView circleIdView;

    private TextView circleNameView;

    private ImageView editIcon;

    private TextView descView;

    private BookCircleManagerAdapter adapter;

    /**
     * Stays null until a load returns a non-null result; showCircleInfo does nothing while it is
     * null.
     */
    private CircleInvitation circle;

    private String circleId;

    /**
     * Set from the loaded circle in showCircleInfo; it decides the footer text, the edit icon's
     * visibility, whether the remove button is added, and is passed to the task in dissolveOrQuit.
     */
    private boolean isOwner;

    /**
     * onCreate reads the "circleId" extra set here and closes the screen at once if it is missing
     * or empty.
     */
    public static Intent newIntent(Context from, String circleId) {
        Intent intent = new Intent(from, BookCircleManagerActivity.class);
        intent.putExtra("circleId", circleId);
        return intent;
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("圈子信息");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_circle_manager_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.circleId = getIntent().getStringExtra("circleId");
        if (StringUtil.isEmpty(this.circleId)) {
            ToastUtil.show(this, "the circleId is null, contact the developer");
            this.finish();
            return;
        }
        // Records a view stat for this page, carrying the page history, before any data is loaded.
        AdStatHelper.addToDB(buildClickEvent(StatAction.view, PageKey.page_self.name()).addPageHistoryMap(getPageHistoryMap()));
        // The header and footer views made here hold the TextViews and icon that showCircleInfo
        // fills in later.
        addHeaderAndFooter();
        adapter = new BookCircleManagerAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);
        // Five columns, so member avatars and the add/remove buttons wrap five to a row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Members and member buttons take one column, every other row spans the full width
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Recycler positions include header views, so they are shifted to adapter
                // positions; with one header, position 0 becomes -1 and gets the full width of 5,
                // as do footer positions past the last item.
                position -= recyclerView.getHeaderViewCount();
                if (position < 0 || position > adapter.getItemCount() - 1)
                    return 5;
                Object obj = adapter.getItem(position).getData();
                if (obj instanceof IMUser || obj instanceof HandResource)
                    return 1;
                return 5;
            }
        });
        // The first load passes true so the list is drawn once the data arrives.
        loadCircle(true);
    }

    private void addHeaderAndFooter() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_circle_manager_layout, recyclerView, false);
        circleIdView = (TextView) headerView.findViewById(R.id.header_circle_manager_id_tv);
        circleNameView = (TextView) headerView.findViewById(R.id.header_circle_manager_name_tv);
        editIcon = (ImageView) headerView.findViewById(R.id.header_circle_manager_edit_iv);
        editIcon.setOnClickListener(this);
        recyclerView.addHeaderView(headerView);
        View footerView = LayoutInflater.from(this).inflate(R.layout.footer_circle_manager_layout, recyclerView, false);
        descView = (TextView) footerView.findViewById(R.id.footer_circle_manager_desc_tv);
        descView.setOnClickListener(this);
        recyclerView.addFooterView(footerView);
    }

    /**
     * isRequestData decides whether onFinally redraws; false only refreshes the stored circle
     * field.
     */
    private void loadCircle(boolean isRequestData) {
        if (StringUtil.isEmpty(this.circleId)) return;
        new LoginRequiredUserInfoTask(this, circleId) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                CircleInvitation t = (CircleInvitation) result;
                handleCircleResult(t);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("加载中...");
            }

            // A null result leaves the previously stored circle unchanged.
            protected void handleCircleResult(CircleInvitation t) throws Exception {
                super.onSuccess(t);
                if (t == null) return;
                circle = t;
            }

            // The progress dialog opened in onPreExecute is closed here; showCircleInfo then draws
            // whatever circle currently holds and returns early if nothing has loaded yet.
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
                if (isRequestData)
                    showCircleInfo();
            }
        }.execute();
    }

    /**
     * Rebuilds the whole list from scratch: the adapter is cleared, the member section is added
     * only when there are members, then the fixed blank header, notice, divider and rule rows
     * follow. The local circle shadows the field.
     */
    private void showCircleInfo() {
        if (circle == null) return;
        Circle circle = this.circle.getCircle();
        if (circle != null) {
            circleNameView.setText(circle.getName());
            circleIdView.setText(String.format(Locale.getDefault(), "ID:%s", circle.getId()));
            isOwner = circle.isCurrentOwner();
            String desc = isOwner ? "解散圈子" : "退出圈子";
            descView.setText(desc);
            editIcon.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        }
        adapter.clearItems();
        List<IMUser> userList = this.circle.getUsers();
        // The title count and the member section appear only for a non-empty member list.
        if (userList != null && userList.size() > 0) {
            updateTitleCount(userList.size());
            CircleManagerItem item = new CircleManagerItem(memberSectionId, "圈子成员");
            item.setShowRight(false);
            adapter.addItem(item, null);
            for (IMUser user : userList) {
                adapter.addItem(user, null);
            }
            // The add button (type 1) is added when the circle is an invitation and the remove
            // button (type 0) only for the owner; handleMemberClick uses these types to choose the
            // screen.
            if (this.circle.isInvitation())
                adapter.addItem(new HandResource(1, R.drawable.icon_circle_manager_add_member), null);
            if (isOwner)
                adapter.addItem(new HandResource(0, R.drawable.icon_circle_manager_remove_member), null);
        }
        // These rows are added even when the member list is empty.
        adapter.addItem(new HeaderItem(), null);
        adapter.addItem(new CircleManagerItem(noticeItemId, "圈子公告"), null);
        adapter.addItem(new DividerItem(), null);
        adapter.addItem(new CircleManagerItem(ruleItemId, "圈子规则"), null);
        adapter.notifyDataSetChanged();
    }

    /**
     * Zero members leaves the title alone; 8 members sets the title to the page name followed by
     * "(8)", only when the action bar title view exists.
     */
    private void updateTitleCount(int count) {
        if (count == 0) return;
        if (getActionBarMenu() != null && getActionBarMenu().getTitleView() != null) {
            getActionBarMenu().getTitleView().setText(String.format(Locale.getDefault(), "圈子信息(%d)", count));
        }
    }

    /**
     * Dispatches on the type of the row's data; blank header and divider rows ignore clicks.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (adapter == null || adapter.getItemCount() == 0)
            return;
        Object object = adapter.getItem(position).getData();
        if (object instanceof HeaderItem || object instanceof DividerItem)
            return;
        if (object instanceof IMUser) {
            IMUser imUser = (IMUser) object;
            startActivity(PersonHomePageActivityNew.getStartIntent(this, imUser.getId()));
        } else if (object instanceof CircleManagerItem) {
            handleSectionClick((CircleManagerItem) object);
        } else if (object instanceof HandResource) {
            handleMemberClick((HandResource) object);
        }
    }

    @Override
    public void executeEvent(Event event) {
        super.executeEvent(event);
        if (event == null)
            return;
        // EVENT_CIRCLE_NOTICE_UPDATED is sent after a notice is published and refreshes the data
        // without redrawing. EVENT_CIRCLE_MEMBERS_CHANGED reloads and redraws. Both post to the UI
        // thread before loading.
        if (event.getWhat() == DeviceInfo.EVENT_CIRCLE_NOTICE_UPDATED) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    loadCircle(false);
                }
            });
        }
        if (event.getWhat() == DeviceInfo.EVENT_CIRCLE_MEMBERS_CHANGED) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    loadCircle(true);
                }
            });
        }
    }

    /**
     * Type 1 opens the invite screen with the circle and its members; any other type opens the
     * delete-member screen with the circle id and owner.
     */
    private void handleMemberClick(HandResource item) {
        if (item.getHandType() == 1) {
            AdStatHelper.addToDB(buildClickEvent(StatAction.click, "邀请_button"));
            startActivity(ReadingCircleInviteActivity.createIntent(this, circle.getCircle(), circle.getUsers()));
        } else {
            AdStatHelper.addToDB(buildClickEvent(StatAction.click, "删除_button"));
            startActivity(BookCircleDeleteMemberActivity.createIntent(this, this.circle.getCircle().getId(), this.circle.getCircle().getOwner()));
        }
    }

    /**
     * The member section title has no action; the notice row opens the notice screen with the
     * whole CircleInvitation, and the rule row opens a web view on the rule URL with entry 2.
     */
    private void handleSectionClick(CircleManagerItem item) {
        if (item.getItemId() == memberSectionId) {
        } else if (item.getItemId() == noticeItemId) {
            AdStatHelper.addToDB(buildClickEvent(StatAction.click, "圈子公告_button"));
            startActivity(BookCircleNoticeActivity.newIntent(this, this.circle));
        } else if (item.getItemId() == ruleItemId) {
            AdStatHelper.addToDB(buildClickEvent(StatAction.click, "圈子规则_button"));
            startActivity(WebViewActivity.createIntent(this, "圈子规则说明",buildRuleUrl(this.circleId,2),false));
        }
    }

    /**
     * The built-in URL is used unless the loaded app config has a non-empty circle rule URL; entry
     * and circleId are then appended, so buildRuleUrl("42", 2) adds entry=2 and circleId=42 to the
     * chosen base.
     */
    public static String buildRuleUrl(String circleId,int entry)
    {
        UrlConfig urlConfig=AppConfigLoader.getUrlInfo();
        String ruleUrl="https://activity.reader-app.example/free-read/rules.html?hostsdk=fullscreen";
        if(urlConfig!=null && StringUtil.isNotEmpty(urlConfig.getCircleRuleUrl()))
            ruleUrl=urlConfig.getCircleRuleUrl();
        Map<String,Object> params=new HashMap<>();
        params.put("entry",entry);
        params.put("circleId",circleId);
        ruleUrl=UrlParams.appendParams(ruleUrl,params);
        return ruleUrl;
    }

    /**
     * The edit icon is visible only to owners and opens the rename dialog with the current name as
     * hint; the footer text opens the dissolve or quit confirmation.
     */
    @Override
    public void onClick(View v) {
        if (v == editIcon) {
            AdStatHelper.addToDB(buildClickEvent(StatAction.click, "修改昵称_button"));
            CircleManagerEditNameDialog dialog = new CircleManagerEditNameDialog();
            if (circle != null && circle.getCircle() != null) {
                dialog.setHint(circle.getCircle().getName());
            }
            dialog.showDialog(getSupportFragmentManager(), new DialogResultCallback() {
                @Override
                public void onDialogShow(DialogFragment dialog) {

                }

                @Override
                public void onDialogResult(DialogFragment dialog, Object result) {
                    // The dialog result is the entered name as a String; the dialog is dismissed
                    // before the rename request starts and is still passed along.
                    String text = (String) result;
                    dialog.dismiss();
                    editCircleName(dialog, text);
                }
            });
        } else if (v == descView) {
            showExitDialog2();
        }
    }

    /**
     * isOwner picks both the stat target and the warning text shown in the dialog.
     */
    private void showExitDialog2() {
        String content;
        if (isOwner) {
            AdStatHelper.addToDB(buildClickEvent(StatAction.click, "解散圈子_button"));
            content = "解散圈子后你将失去和圈友的联系，确定要解散吗？";
        } else {
            AdStatHelper.addToDB(buildClickEvent(StatAction.click, "退出圈子_button"));
            content = "退出后，你将不能领取分红及接收圈子消息";
        }
        // The request in dissolveOrQuit is started from onDialogShow and receives the dialog so it
        // can dismiss it on success; onDialogResult is left empty.
        CirclePublicChoiceDialog.newInstance(getSupportFragmentManager())
                .setOkText("取消")
                .setCancelText("确定")
                .setTopTitle("提示")
                .setTitle(content)
                .showDialog(new DialogResultCallback() {
                    @Override
                    public void onDialogShow(DialogFragment dialog) {
                        dissolveOrQuit(dialog);
                    }

                    @Override
                    public void onDialogResult(DialogFragment dialog, Object result) {

                    }
                });
    }

    /**
     * isOwner is passed as the task's flag, and getFlag() later picks dissolve or quit wording for
     * the toasts.
     */
    private void dissolveOrQuit(DialogFragment dialog) {
        new FlaggedRecordTask(this, circleId, isOwner) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                ResultResponse t = (ResultResponse) result;
                handleDissolveResult(t);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("处理中...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }

            protected void handleDissolveResult(ResultResponse t) throws Exception {
                super.onSuccess(t);
                // On success, IMHelper.announceSelfJoin gets the circle id, other screens receive
                // an EVENT_CIRCLE_LEFT_OR_DISSOLVED refresh event, and this screen closes. On
                // failure the screen stays open with a toast.
                if (t != null && t.isResult()) {
                    if (dialog != null)
                        dialog.dismiss();
                    IMHelper.getInstance().announceSelfJoin(circleId);
                    String text = getFlag() ? "解散成功！" : "退出成功！";
                    ToastUtil.show(BookCircleManagerActivity.this, text);
                    sendRefreshEvent();
                    finish();
                } else {
                    String text = getFlag() ? "解散失败，请稍后再试！" : "退出失败，请稍后再试！";
                    ToastUtil.show(BookCircleManagerActivity.this, text);
                }
            }
        }.execute();
    }

    /**
     * EventTarget.any broadcasts the left-or-dissolved event to any listening screen.
     */
    private void sendRefreshEvent() {
        Event event = new Event(EventTarget.any, DeviceInfo.EVENT_CIRCLE_LEFT_OR_DISSOLVED);
        sendEvent(event);
    }

    /**
     * On success the header, the stored circle and other screens (through an EVENT_CIRCLE_RENAMED
     * event) all get the new name. On failure only a toast is shown.
     */
    private void editCircleName(DialogFragment dialog, String text) {
        new PairFetchTask(this, circleId, text) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                ResultResponse t = (ResultResponse) result;
                handleEditResult(t);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在修改...");
            }

            protected void handleEditResult(ResultResponse t) throws Exception {
                super.onSuccess(t);
                if (t != null && t.isResult()) {
                    ToastUtil.show(BookCircleManagerActivity.this, "修改成功");
                    dialog.dismiss();
                    // The new name is read back from the task with getValue() rather than from the
                    // dialog text.
                    String text = getValue();
                    circleNameView.setText(text);
                    circle.getCircle().setName(text);
                    sendNameChangedEvent();
                } else {
                    ToastUtil.show(BookCircleManagerActivity.this, "修改失败，请稍后再试！");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * The event data is read from the stored circle, so this must run after setName has stored the
     * new name.
     */
    private void sendNameChangedEvent() {
        Event event = new Event(EventTarget.any, DeviceInfo.EVENT_CIRCLE_RENAMED);
        event.setData(circle.getCircle().getName());
        sendEvent(event);
    }

    /**
     * Every stat record from this screen is tagged with this page's key, its parent page and the
     * circleId parameters from getCurPageParams.
     */
    private StatRecord buildClickEvent(StatAction action, String target) {
        StatRecord item = StatRecord.getNewInstance();
        item.setAction(action.name());
        item.setTarget(target);
        item.addParamForPage(getCurPageParams());
        item.setParentPage(getParentPage());
        item.setPage(PageKey.quan_zi_xin_xi.name());
        return item;
    }

    /**
     * circleId is the only page parameter attached to stats.
     */
    @Override
    public Map<String, Object> getCurPageParams() {
        Map<String, Object> param = new HashMap<>();
        param.put("circleId", circleId);
        return param;
    }
}
