/*
 * Lists recharge rewards (RewardConfig), all in one layout. Every holder is built with the same
 * SharedState object that the adapter owns.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;
import com.pelverix.ah.NewRecyclerViewAdapter;

import holder.RechargeRewardHolder;
import pay.RewardConfig;

/**
 * 功能 充值奖励列表适配器
 */
public class RechargeRewardAdapter extends NewRecyclerViewAdapter<BaseItemHolder2> {

    /**
     * There is one instance per adapter, handed to each holder as it is created, so any state kept
     * in it is seen by all rows of this list.
     */
    private RechargeRewardHolder.SharedState rewardState = new RechargeRewardHolder.SharedState();

    public RechargeRewardAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        this.addViewType(RewardConfig.class, R.layout.item_recharge_reward);
    }

    @Override
    protected BaseItemHolder2 createHolder(View v, Context context, int viewType) {
        // Every new holder gets the same rewardState reference rather than a state object of its
        // own.
        return new RechargeRewardHolder(v, context, rewardState);
    }

    @Override
    protected void onDestroy() {

    }
}
