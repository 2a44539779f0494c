package holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ah3.BaseListHolder;

import app.ui.holder.BatchBuyData;
import recharge.PayConfig2;

/**
 * A recharge tier with a discount: its amount and its saving label, marked when selected (a
 * rebind of the same tier shows its selection again).
 */
public class RechargeR1StyleHolder extends BaseListHolder {

    private TextView moneyView;

    private TextView labelView;

    public RechargeR1StyleHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void bindViews(View rootView) {
        moneyView = findView(R.id.item_recharge_r1_style2_money);
        labelView = findView(R.id.item_recharge_r1_style2_label);
    }

    @Override
    protected void bindData() {
        PayConfig2 config = (PayConfig2) getListItem().getData();
        moneyView.setText(config.getMoney() + "元");
        labelView.setText(config.getSaveMoneyLabel());
        refresh();
    }

    @Override
    protected void refresh() {
        Object state = getListItem().getState();
        getRootView().setSelected(state instanceof BatchBuyData && ((BatchBuyData) state).isSelected());
    }
}
