package com.pelverix.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.adapter.RechargeRewardAdapter;

import analytics.AdStatHelper;
import app.stat.StatAction;
import app.stat.StatRecord;
import recharge.RewardDetail;

/**
 * The rewards of a recharge offer on the recharge pages: the offer's description and its rewards
 * (RechargeRewardAdapter), with a countdown (hidden while the offer gives no end time) whose end
 * tells the time-out listener.
 */
public class RechargeRewardView extends LinearLayout {

    private final TextView descView;

    private final TextTimer timer;

    private final RechargeRewardAdapter adapter;

    private String page;

    private String parentPage;

    public RechargeRewardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        descView = new TextView(context);
        addView(descView);
        timer = new TextTimer(context);
        timer.setVisibility(View.GONE);
        addView(timer);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RechargeRewardAdapter(context);
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The page and parent page that the view's statistics name. */
    public void setTjPageParams(String page, String parentPage) {
        this.page = page;
        this.parentPage = parentPage;
    }

    public void setData(RewardDetail detail) {
        descView.setText(detail.getRewardDesc());
        adapter.clearItems();
        if (detail.getRewardConfigs() != null) {
            for (Object config : detail.getRewardConfigs()) adapter.addItem(config, null);
        }
        adapter.notifyDataSetChanged();
    }


    public void setTimeOutListener(TextTimer.TimeOutListener listener) {
        timer.setTimeOutListener(listener);
    }

    /** Records that the rewards were shown. */
    public void addStatics() {
        StatRecord record = StatRecord.getNewInstance();
        record.setPage(page);
        record.setParentPage(parentPage);
        record.setAction(StatAction.view.name());
        record.setTarget("充值奖励_card");
        AdStatHelper.addToDB(record);
    }
}
