/*
 * Shows one voucher credit record from a CouponRecord. The views are looked up once in
 * onInitViews, and onBindItem writes the amount, the source and the formatted add time on each
 * bind; the other lifecycle hooks are empty.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.model.CouponRecord;
import viewholder.BaseViewHolder;

/** A voucher record: its value, source and date. */
public class MyVoucherDetailHolder extends BaseViewHolder<CouponRecord, Void> {

    private TextView couponView;

    private TextView sourceView;

    private TextView timeView;

    public MyVoucherDetailHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        couponView = find(R.id.item_my_vouchers_detail_coupon);
        sourceView = find(R.id.item_my_vouchers_detail_source);
        timeView = find(R.id.item_my_vouchers_detail_time);
    }

    @Override
    protected void onBindItem() {
        CouponRecord d = getItem().getData();
        // The amount is shown as a gain with a leading plus, so a coupon of 50 reads "+50"; the
        // sign is added whatever the value is.
        couponView.setText("+" + d.getCoupon());
        sourceView.setText(d.getSource());
        // The date text comes from DateUtil2.formatDate, which decides the format.
        timeView.setText(kit.DateUtil2.formatDate(d.getAddTime()));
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
