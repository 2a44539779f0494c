/*
 * Shows one owned voucher from a CouponInfo. The views are looked up once, and each bind writes
 * the amount with the voucher unit, the end date after a "valid until" prefix, and the status.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import com.pelverix.R;
import com.pelverix.model.CouponInfo;
import viewholder.BaseViewHolder;

/** A voucher: its value, end date and status. */
public class MyVoucherHolder extends BaseViewHolder<CouponInfo, Void> {

    private TextView couponView;

    private TextView endView;

    private TextView statusView;

    public MyVoucherHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        couponView = find(R.id.item_my_vouchers_coupon);
        endView = find(R.id.item_my_vouchers_end);
        statusView = find(R.id.item_my_vouchers_status);
    }

    @Override
    protected void onBindItem() {
        CouponInfo d = getItem().getData();
        // A coupon of 20, for example, shows as "20书券".
        couponView.setText(d.getCoupon() + "书券");
        endView.setText("有效期至 " + kit.DateUtil2.formatDate(d.getEndDate()));
        // Only status 1 reads as usable; every other value, including 0 or an unknown code, reads
        // as expired.
        statusView.setText(d.getStatus() == 1 ? "可用" : "已失效");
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
