/*
 * Shows one reward of a recharge offer from a RewardConfig and lets at most one reward of a list
 * show its details. All holders of a list share one SharedState that holds the open position and
 * the holder that last took a tap. A tap toggles the holder's own position there, then refreshes
 * that holder and the earlier one, so the old details fold away without a full list refresh. Bound
 * rows read the open position in onRefreshView.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.BaseItemHolder2;

import pay.RewardConfig;

/**
 * A reward of a recharge offer: its type, description and amount, and whether it was got. A tap
 * opens or closes its details; the holders of one list share which one is open (SharedState).
 */
public class RechargeRewardHolder extends BaseItemHolder2 implements View.OnClickListener {

    /** Which reward of the list shows its details (-1 for none). */
    public static class SharedState {
        /**
         * -1 means no reward is open; any other value is the item position of the open reward.
         */
        private int openPosition = -1;

        /**
         * The holder that last handled a tap, kept so that the next tap can refresh it; if it has
         * since been rebound, its refresh reflects its new position.
         */
        private RechargeRewardHolder openHolder;

        public int getOpenPosition() {
            return openPosition;
        }

        public void setOpenPosition(int openPosition) {
            this.openPosition = openPosition;
        }
    }

    private final SharedState sharedState;

    private TextView typeView;

    private TextView descView;

    private TextView numView;

    private TextView detailsView;

    public RechargeRewardHolder(View view, Context context, SharedState sharedState) {
        super(view, context);
        this.sharedState = sharedState;
    }

    @Override
    protected void onInitViews(View view) {
        typeView = findView(R.id.item_recharge_reward_type);
        descView = findView(R.id.item_recharge_reward_desc);
        numView = findView(R.id.item_recharge_reward_num);
        detailsView = findView(R.id.item_recharge_reward_details);
        view.setOnClickListener(this);
    }

    @Override
    protected void onBindItem() {
        RewardConfig reward = (RewardConfig) getItem().getData();
        typeView.setText(reward.getRewardTypeDesc());
        descView.setText(reward.getRewardDesc());
        // A status of 1 shows as received instead of the amount; any other status shows the amount
        // with a plus, so 30 reads "+30".
        numView.setText(reward.getRechargeStatus() == 1 ? "已领取" : "+" + reward.getRewardNum());
        detailsView.setText(reward.getRewardDetails());
        onRefreshView();
    }

    @Override
    protected void onRefreshView() {
        detailsView.setVisibility(sharedState.getOpenPosition() == getItemPosition() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        RechargeRewardHolder previous = sharedState.openHolder;
        // Tapping the open reward closes it (-1), and tapping any other reward opens that one. For
        // example, with 2 open, a tap on 5 sets 5, and a second tap on 5 sets -1.
        sharedState.setOpenPosition(sharedState.getOpenPosition() == getItemPosition() ? -1 : getItemPosition());
        sharedState.openHolder = this;
        onRefreshView();
        // The earlier holder is refreshed so that its details hide; if it was this holder, the
        // refresh just above has already done that.
        if (previous != null && previous != this) {
            previous.onRefreshView();
        }
    }
}
