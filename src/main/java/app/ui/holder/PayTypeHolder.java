/*
 * Binds one payment option. onBindItem sets the icon and name from the PayItem data and then calls
 * onRefreshView, which alone shows or hides the check mark from the item's BatchBuyData state, so
 * a state change can be redrawn without binding the icon again.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.PayItem;

import viewholder.BaseViewHolder;

/** A way to pay in the recharge screen's list: its icon and name, and a mark on the chosen one. */
public class PayTypeHolder extends BaseViewHolder<PayItem, BatchBuyData> {

    private ImageView iconImage;

    private TextView nameView;

    private ImageView checkImage;

    public PayTypeHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        iconImage = find(R.id.item_pay_type_r1_icon);
        nameView = find(R.id.item_pay_type_r1_name);
        checkImage = find(R.id.item_pay_type_r1_check);
    }

    @Override
    protected void onBindItem() {
        PayItem payItem = getItem().getData();
        // An icon of 0 means no resource; clearing the drawable stops a recycled row from showing
        // another option's icon.
        if (payItem.getIcon() != 0) {
            iconImage.setImageResource(payItem.getIcon());
        } else {
            iconImage.setImageDrawable(null);
        }
        nameView.setText(payItem.getText());
        onRefreshView();
    }

    @Override
    protected void onRefreshView() {
        BatchBuyData state = getItem().getState();
        // A null state counts as unselected, and INVISIBLE keeps the mark's space so the row's
        // layout does not shift.
        checkImage.setVisibility(state != null && state.isSelected() ? View.VISIBLE : View.INVISIBLE);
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
