/*
 * Row for one batch-buy option. onBindItem writes the option's text and prices. Both onBindItem
 * and onRefreshView set the root view's selected flag from the BatchBuyData state, so a selection
 * change can be shown without rewriting the text.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.model.RechargeOption;
import viewholder.BaseViewHolder;

/** A batch of chapters to buy: its text, price, old price and discount, marked when selected. */
public class BatchBuyViewHolder extends BaseViewHolder<RechargeOption, BatchBuyData> {

    private TextView textView;

    private TextView priceView;

    private TextView oldPriceView;

    private TextView discountView;

    public BatchBuyViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        textView = find(R.id.item_recharge_batch_buy_text);
        priceView = find(R.id.item_recharge_batch_buy_price);
        oldPriceView = find(R.id.item_recharge_batch_buy_old_price);
        discountView = find(R.id.item_recharge_batch_buy_discount);
    }

    @Override
    protected void onBindItem() {
        RechargeOption d = getItem().getData();
        textView.setText(d.getText());
        // Concatenating with an empty string turns the numeric price into text.
        priceView.setText(d.getNewPrice() + "");
        // An old price of zero or less shows nothing. For example, 0 leaves the view empty, while
        // 120 shows "120".
        oldPriceView.setText(d.getOldPrice() > 0 ? d.getOldPrice() + "" : "");
        discountView.setText(d.getDiscountText());
        show();
    }

    @Override
    protected void onRefreshView() {
        show();
    }

    private void show() {
        BatchBuyData s = getItem().getState();
        // A missing state counts as not selected.
        getRootView().setSelected(s != null && s.isSelected());
    }

    @Override
    protected void onRecycleItem() {
    }

    @Override
    protected void onResetViews() {
    }

    @Override
    protected void onDestroy() {
    }
}
