/*
 * Loads the limits for creating a reading circle through CircleApi and shows them as three lines
 * of text. The create button opens ChooseCycleMembersActivity with those limits. While loading,
 * the content is hidden behind a progress dialog. On failure a retry view is shown, and the retry
 * button runs the same load again. View and click stats are recorded through AdStatHelper under
 * the rc_create page key.
 */
package com.pelverix.activity;

import analytics.AdStatHelper;

import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.core.sdk.core.ActionBarConfig;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;

import app.api.CircleApi;
import app.response.CircleLimits;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;
import roboguice.util.RoboAsyncTask;

public class ReadingCircleCreateActivity extends SupperActivity implements View.OnClickListener {

    /**
     * Static and shared across instances: this screen adds itself on a create click, and onDestroy
     * clears the whole list, including any other entries.
     */
    public static List<Activity> activities = new ArrayList<>();
    /**
     * Stays null until the load succeeds, so a click before then passes null to
     * ChooseCycleMembersActivity.
     */
    CircleLimits createInfo;

    @InjectView(R.id.fl_content)
    FrameLayout contentContainer ;

    @InjectView(R.id.btn_create_immeaiate)
    Button createButton ;

    @InjectView(R.id.tv_min_friends)
    TextView minFriendsText ;

    @InjectView(R.id.tv_max_invite)
    TextView maxInviteText ;

    @InjectView(R.id.tv_max_member)
    TextView maxMemberText ;

    @Override
    protected int getContentView() {
        return R.layout.activity_reading_cycle_create;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createButton.setOnClickListener(this);
        loadCreateInfo();
        // Records a view of this page together with the page history.
        AdStatHelper.addToDB(buildEvent(StatAction.view, PageKey.page_self.name()).addPageHistoryMap(getPageHistoryMap()));
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("创建圈子");
    }

    @Override
    public void onClick(View v) {
        if (v == createButton) {
            startActivity(ChooseCycleMembersActivity.createIntent(this, createInfo));
            // The contains check keeps repeated taps from adding this activity more than once.
            if (!activities.contains(this)) {
                activities.add(this);
            }
            AdStatHelper.addToDB(buildEvent(StatAction.click, "立即创建_button"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activities.clear();
    }

    void loadCreateInfo() {
        new RoboAsyncTask<CircleLimits>(this) {
            // Injected into the task itself and used on the background thread in call.
            @Inject
            CircleApi circleService;

            @Override
            public CircleLimits call() throws Exception {
                return circleService.getCreateCircleLimits();
            }

            @Override
            protected void onSuccess(CircleLimits l) throws Exception {
                showCreateInfo(l);
            }

            protected void showCreateInfo(CircleLimits l) throws Exception {
                // The parent onSuccess runs first, then the limits are stored for the create
                // button and shown.
                super.onSuccess(l);
                createInfo = l;
                contentContainer.setVisibility(View.VISIBLE);
                minFriendsText.setText("拥有" + createInfo.getMinFriends() + "个以上好友，就可以创建一个圈子。");
                maxInviteText.setText("创建圈子后，你可以邀请" + createInfo.getMaxInvitation() + "个好友进群。");
                maxMemberText.setText("每个圈子上限为" + createInfo.getMaxMembers() + "人，人数越多收益越高。");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // The container is made visible again so the retry view added to it can be seen.
                contentContainer.setVisibility(View.VISIBLE);
                addRetryView(contentContainer,e);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("");
                // Hides the content and removes any earlier retry view, so retries do not stack
                // retry views.
                contentContainer.setVisibility(View.GONE);
                removeRetryView();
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
        loadCreateInfo();
    }

    /**
     * Every event is tagged with the rc_create page, and the action is stored by its enum name.
     */
    private StatRecord buildEvent(StatAction action, String target) {
        StatRecord event = StatRecord.getNewInstance();
        event.setPage(PageKey.rc_create.name());
        event.setTarget(target);
        event.setAction(action.name());
        return event;
    }
}
