/*
 * Lists the user's coupons under a header that shows the available count and a link opening
 * SignDetailActivity, with a footer below. The list is reloaded on every onResume through
 * LoadUserCouponListTask, which replaces the adapter's rows, and the progress dialog appears only
 * for the first load. Tapping a coupon opens MyVouchersDetailActivity for its end date. When the
 * launch intent asked for it, finish reports RESULT_OK to the caller.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarConfig;
import com.pelverix.R;
import com.pelverix.adapter.MyVouchersAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.CouponInfo;
import com.pelverix.task.LoadUserCouponListTask;
import com.pelverix.util.StatUtil;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 我的代金券
 */
public class MyVouchersActivity extends SupperActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    @InjectView(R.id.act_vouchers_list)
    ListView listView;

    private MyVouchersAdapter voucherAdapter;
    private TextView headerNumView, goTaskView;
    /**
     * True until the first load finishes; later reloads from onResume run without a progress
     * dialog.
     */
    private boolean firstLoad = true;

    public static Intent createIntent(Context context) {
        return createIntent(context, false);
    }

    public static Intent createIntent(Context context, boolean needResultOk) {
        Intent intent = new Intent(context, MyVouchersActivity.class);
        // Read back in finish to decide whether RESULT_OK is returned.
        intent.putExtra("result_ok", needResultOk);
        return intent;
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("我的代金券");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_my_vouchers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupHeaderFooter();

        voucherAdapter = new MyVouchersAdapter(this);
        listView.setAdapter(voucherAdapter);

        listView.setOnItemClickListener(this);

        StatUtil.trackEvent(this, "Coupon_PV");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the page becomes visible, so the list is refetched on each return.
        loadCoupons();
    }

    private void loadCoupons() {
        new LoadUserCouponListTask(this) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                List<CouponInfo> couponInfos = (List<CouponInfo>) result;
                super.onSuccess(couponInfos);
                if (voucherAdapter == null) {
                    return;
                }
                // Rows are cleared first so repeated loads replace rather than append; the header
                // count is set even when the result is empty.
                voucherAdapter.clearItems();
                headerNumView.setText(String.format("可用代金券: %d",getTotalCoupon()));
                // A null or empty result leaves the list cleared.
                if (couponInfos == null || couponInfos.size() == 0) {
                    voucherAdapter.notifyDataSetChanged();
                    return;
                }
                for (int i = 0; i < couponInfos.size(); i++) {
                    CouponInfo couponInfo = couponInfos.get(i);
                    voucherAdapter.addItem(couponInfo, null);
                }
                voucherAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (firstLoad) {
                    showProgressDialog("正在加载代金券列表...");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Cleared here so every later load skips the dialog.
                if (firstLoad) {
                    closeProgressDialog();
                    firstLoad = false;
                }
            }
        }.execute();
    }


    private void setupHeaderFooter() {
        View header = LayoutInflater.from(this).inflate(R.layout.layout_voucher_header, null);
        headerNumView = (TextView) header.findViewById(R.id.tv_vouchers_list_header_num);
        goTaskView = (TextView) header.findViewById(R.id.tv_vouchers_list_header_go_task);
        goTaskView.setOnClickListener(this);
        // Called before setAdapter in onCreate; on older Android versions ListView rejects headers
        // added after an adapter is set.
        listView.addHeaderView(header);

        View footer = LayoutInflater.from(this).inflate(R.layout.layout_voucher_footer, null);
        listView.addFooterView(footer);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (voucherAdapter == null) {
            return;
        }

        // ListView positions count the header first: with one header, position 0 is the header and
        // position 1 is coupon 0. Positions past the last coupon belong to the footer and are
        // ignored.
        if (position < listView.getHeaderViewsCount()
                || position - listView.getHeaderViewsCount() >= voucherAdapter.getCount()) {
            return;
        }

        CouponInfo couponInfo = voucherAdapter.getItem(position - listView.getHeaderViewsCount()).getData();

        if (couponInfo == null) {
            return;
        }

        // The coupon's end date is passed as the detail page's addTime.
        startActivity(MyVouchersDetailActivity.createIntent(this, couponInfo.getEndDate()));
        StatUtil.trackEvent(this, "Coupon_Detail");
    }

    @Override
    public void onClick(View v) {
        if (goTaskView == v) {
            startActivity(SignDetailActivity.newIntentFrom(this, MyVouchersActivity.class.getName()));
            StatUtil.trackEvent(this, "Coupon_Get");
        }
    }

    @Override
    public void finish() {
        // the result has to be set before finishing to reach the caller
        if (getIntent().getBooleanExtra("result_ok", false)) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (voucherAdapter != null) {
            voucherAdapter.destory();
        }
    }
}
