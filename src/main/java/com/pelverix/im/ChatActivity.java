/*
 * Hosts one chat screen: a one-to-one chat (chatType 1) or a group "circle" chat (chatType 2). The
 * userId extra holds the peer id or the group id. The static factories build the launch intent.
 * onCreate reads the extras, attaches a ChatFragment once and finds it again after recreation, and
 * may show a one-time welcome dialog for groups. The title comes from the userName extra, a local
 * contact or a cached group, and for groups a later fetch refreshes it. Action bar taps, bus
 * events and analytics records all branch on chatType.
 */
package com.pelverix.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import analytics.ActionType;
import app.stat.PageTitles;
import analytics.PageType;
import app.stat.StatRecord;
import events.EventCodes;
import skin.SkinManager;
import analytics.AdStatHelper;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.Event;
import com.core.sdk.core.UITask;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.pelverix.R;
import com.pelverix.activity.BookCircleManagerActivity;
import com.pelverix.activity.PersonHomePageActivityNew;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.GroupWelfareDialog;
import com.pelverix.im.domain.IMUser;
import com.pelverix.im.ui.GroupBookListActivity;
import com.pelverix.model.AppConfig2;
import com.pelverix.util.UserManager;
import com.pelverix.util.CollectionUtils;
import kit.DensityUtil;
import kit.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatActivity extends SupperActivity {


    /**
     * Peer user id for chatType 1 and group id for chatType 2; also the last-resort title.
     */
    String userId;
    /**
     * 1 means single chat and 2 means group chat; onCreate reads 1 when the extra is missing.
     */
    int chatType;
    String userName;
    ChatFragment chatFragment;

    /**
     * Same as newSingleChatIntent.
     */
    public static Intent newChatIntent(Context context, String userId) {
        return newSingleChatIntent(context, userId);
    }

    /**
     * No userName extra is set, so refreshTitle falls back to its contact and group lookups.
     */
    public static Intent newSingleChatIntent(Context context, String userId) {
        Intent intent = new Intent();
        intent.setClass(context, ChatActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("chatType", 1);
        return intent;
    }

    public static Intent newGroupChatIntent(Context context, String userId) {
        Intent intent = new Intent();
        intent.setClass(context, ChatActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("chatType", 2);
        return intent;
    }

    /**
     * Action 12 marks a circle that was just created; onCreate reads it with -1 as the default to
     * pick the dialog title.
     */
    public static Intent newGroupChatIntentWithAction(Context context, String userId, int action) {
        Intent intent = new Intent();
        intent.setClass(context, ChatActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("chatType", 2);
        intent.putExtra("action", action);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        userId = getIntent().getStringExtra("userId");
        chatType = getIntent().getIntExtra("chatType", 1);
        userName = getIntent().getStringExtra("userName");
        // The extras are read before super.onCreate, so any override the base class calls during
        // setup, such as onActionBarCreate, already sees the right chatType.
        super.onCreate(savedInstanceState);
        refreshTitle();
        IMHelper.getInstance().ensureLoggedIn();

        // Only a fresh start adds the fragment; on recreation the fragment manager has already
        // restored it into R.id.container, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            chatFragment = new ChatFragment();
            // The fragment gets the same extras the activity was launched with, including userId,
            // chatType and action.
            chatFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
        } else {
            chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }


        // The dialog shows at most once per group id as tracked by UserManager; the flag is
        // written before showing, so a dismissed dialog does not come back.
        if (chatType == 2 && !UserManager.hasShownWelfareDialog(userId)) {
            // action 12: the circle has just been created
            String creatAction = (getIntent() != null && getIntent().getIntExtra("action", -1) == 12) ?
                    "恭喜你创建了圈子" : null;
            // With action 12 the "created" text is used directly; otherwise the current user being
            // group owner also gives "created", and anyone else gets "joined".
            String titleText = creatAction == null ? (IMHelper.getInstance().isGroupOwner(userId, EMClient.getInstance().getCurrentUser()) ? "恭喜你创建了圈子" : "恭喜你加入了圈子") : creatAction;
            UserManager.markWelfareDialogShown(userId);

            GroupWelfareDialog.newInstance(getSupportFragmentManager())
                    .setTitle(titleText)
                    .setConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdStatHelper.addToDB(buildTrackEvent(ActionType.click, "圈子弹窗", null));
                        }
                    })
                    .showDialog();
            // Logs that the dialog was viewed; the confirm listener logs the click separately.
            AdStatHelper.addToDB(buildTrackEvent(ActionType.view, "圈子弹窗", null));
        }

        // Each open logs a page view with the page history attached; buildTrackEvent picks the
        // page name from chatType.
        AdStatHelper.addToDB(buildTrackEvent(ActionType.view, PageType.page_self.name(), null)
                .addPageHistoryMap(getPageHistoryMap()));

    }

    @Override
    public Map<String, Object> getCurPageParams() {
        Map<String, Object> params = null;
        if (chatType == 2 && CollectionUtils.isNotEmpty(userId)) {
            params = new HashMap<>();
            params.put("circleId", userId);
        }
        return params;
    }

    /**
     * Builds a wrap-content icon with equal padding on all four sides and tints it with the skin's
     * action bar colour; the tag records that colour name and tint mode next to the direct filter.
     */
    public ImageView createNavIcon(Activity context, int resId, int padding) {

        ImageView imgIcon = new ImageView(context);
        imgIcon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imgIcon.setPadding(padding, padding, padding, padding);
        imgIcon.setImageResource(resId);
        SkinManager.getInstance().applySkin(imgIcon);
        imgIcon.setColorFilter(context.getResources().getColor(R.color.skin_action_bar_icon_col));
        imgIcon.setTag("skin:skin_action_bar_icon_col:tint");
        return imgIcon;
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        ActionBarConfig actionBarMenu = new ActionBarConfig("Dear");
        List<ActionBarConfig.ActionBarItem> items = new ArrayList<>();

        AppConfig2 config2 = UserManager.getAppConfig2();
        // A missing config hides the file entry.
        boolean showFileEntry = config2 != null && config2.getA30() == 1;

        if (chatType == 2 && showFileEntry) {
            ActionBarConfig.ActionBarItem fileItem = new ActionBarConfig.ActionBarItem(
                    createNavIcon(this, R.drawable.ic_im_nav_file, DensityUtil.dip2px(this, 5.0F)));
            fileItem.setClickable(true);
            items.add(fileItem);
        }

        ActionBarConfig.ActionBarItem item = new ActionBarConfig.ActionBarItem(
                createNavIcon(this, R.drawable.ic_nav_members_icon, DensityUtil.dip2px(this, 15.0F)));
        item.setClickable(true);
        items.add(item);
        actionBarMenu.setItems(items);
        return actionBarMenu;
    }

    @Override
    public void onActionBarClick(View v) {
        if (chatType == 1) {
            if ("admin".equals(userId)) {
                return;
            }

            Map<String, String> params = new HashMap<>();
            params.put("userID", userId);
            AdStatHelper.addToDB(buildTrackEvent(ActionType.click, "个人主页_button", params));

            startActivity(PersonHomePageActivityNew.getStartIntent(this, userId));
        } else if (chatType == 2) {
            int itemCount = getActionBarMenu().getChildItemCount();
            if (itemCount == 2) {
                if (v == getActionBarMenu().getChildItemView(0)) {
                    startActivity(GroupBookListActivity.newIntent(this, userId));
                    AdStatHelper.addToDB(buildTrackEvent(ActionType.click, "文件_button", null));

                } else if (v == getActionBarMenu().getChildItemView(1)) {
                    startActivity(BookCircleManagerActivity.newIntent(this, userId));
                    AdStatHelper.addToDB(buildTrackEvent(ActionType.click, "更多_button", null));
                }
            } else if (itemCount == 1) {
                startActivity(BookCircleManagerActivity.newIntent(this, userId));
            }
        }
    }

    /**
     * Only when userName is empty does it look further: the contact's display name for single
     * chats, or the cached group as name plus member count, for example "Books(12)". If all of
     * these fail, the raw userId is used. For groups it also starts a fetch that later posts the
     * name and the count the fetch reports.
     */
    private void refreshTitle() {
        String title = userName;
        if (TextUtils.isEmpty(title)) {
            if (chatType == 1) {
                IMUser user = IMHelper.getInstance().getDataStore().getContact(userId);
                if (user != null) {
                    title = user.getDisplayName();
                }
            } else if (chatType == 2) {
                EMGroup group = EMClient.getInstance().groupManager().getGroup(userId);
                if (group != null) {
                    title = group.getGroupName() + "(" + group.getMembers().size() + ")";
                }
                IMHelper.getInstance().fetchGroup(userId, new ConversationListener<EMGroup>() {
                    @Override
                    public void onSuccess(EMGroup emGroup) {
                        if (emGroup != null) {
                            String thisTitle = emGroup.getGroupName() + "(" + emGroup.getMemberCount() + ")";
                            postRunOnUi(new UITask() {
                                @Override
                                public void run() {
                                    applyTitle(thisTitle);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        }
        applyTitle(TextUtils.isEmpty(title) ? userId : title);
    }

    /**
     * Does nothing while the action bar config does not exist yet.
     */
    protected void applyTitle(String title) {
        ActionBarConfig conf = getActionBarMenu();
        if (conf != null) {
            conf.setTitle(title);
        }
    }

    @Override
    public void onBackPressed() {
        chatFragment.handleBackPress();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // enter the new chat page
        final String userId = intent.getStringExtra("userId");
        if (this.userId.equals(userId)) {
            super.onNewIntent(intent);
            refreshTitle();
        } else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void executeEvent(final Event event) {
        super.executeEvent(event);
        if (event == null) {
            return;
        }
        // The event's name is posted straight to the title view, and a group fetch posts the
        // fetched name through applyTitle, so whichever runs last is shown; neither adds the
        // member count.
        if (event.getWhat() == EventCodes.GROUP_NAME_CHANGED) {
            final String title = (String) event.getData();
            IMHelper.getInstance().fetchGroup(userId, new ConversationListener<EMGroup>() {
                @Override
                public void onSuccess(EMGroup emGroup) {
                    if (emGroup != null) {
                        final String groupName = emGroup.getGroupName();
                        postRunOnUi(new UITask() {
                            @Override
                            public void run() {
                                applyTitle(groupName);
                            }
                        });
                    }
                }

                @Override
                public void onError(Exception e) {
                }
            });

            this.postRunOnUi(new UITask() {
                @Override
                public void run() {
                    if (getActionBarMenu() != null && getActionBarMenu().getTitleView() != null) {
                        getActionBarMenu().getTitleView().setText(title);
                    }
                }
            });
        } else if (event.getWhat() == EventCodes.CLOSE_CHAT) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    finish();
                }
            });
        } else if (event.getWhat() == EventCodes.REFRESH_TITLE) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    refreshTitle();
                }
            });
        } else if (event.getWhat() == EventCodes.AT_ALL_MESSAGE && chatFragment != null) {
            final Object object = event.getData();
            if (object instanceof String) {
                final String name = (String) object;
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        chatFragment.sendAtAllMessage(name);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Fills action, target and parent page. The optional params are serialised with Gson, for
     * example {userID: "u1"} becomes {"userID":"u1"}. Any chatType other than 1 is logged as a
     * group page, with circleId page params when getCurPageParams returns them.
     */
    private StatRecord buildTrackEvent(ActionType actionType, String target, Object o) {
        StatRecord e = StatRecord.getNewInstance();
        e.setAction(actionType.name());
        e.setTarget(target);
        e.setParentPage(getParentPage());
        if (o != null) {
            e.setActionParams(GsonUtil.getGson().toJson(o));
        }
        if (chatType == 1) {
            e.setPage(PageType.single_chat.name());
        } else {
            e.setPage(PageType.quan_zi_liao_tian.name());
            if (getCurPageParams() != null) {
                e.setPageParams(GsonUtil.getGson().toJson(getCurPageParams()));
            }
        }
        return e;
    }

    @Override
    protected String getNameForPageEnd() {
        if (chatType == 2) {
            return PageTitles.getPageTextByAuto(PageType.quan_zi_liao_tian.name());
        } else if (chatType == 1) {
            return PageTitles.getPageTextByAuto(PageType.single_chat.name());
        }
        return super.getNameForPageEnd();
    }

    @Override
    protected String getCurAddress() {
        if (chatType == 2) {
            return PageType.quan_zi_liao_tian.name();
        } else if (chatType == 1) {
            return PageType.single_chat.name();
        }
        return super.getCurAddress();
    }
}
