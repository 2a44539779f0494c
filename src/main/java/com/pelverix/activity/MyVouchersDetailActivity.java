/*
 * Shows the coupon account records for one date. The date arrives as an epoch-millisecond
 * "addTime" extra, DateUtil.getDateStr turns it into a string, and AccountListTask is sent that
 * string. The task's records are appended to the adapter once, with a progress dialog while
 * loading.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.ui.date.DateUtil;
import com.pelverix.R;
import com.pelverix.adapter.MyVouchersDetailAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.CouponRecord;
import com.pelverix.task.AccountListTask;

import java.util.List;

import roboguice.inject.InjectView;

public class MyVouchersDetailActivity extends SupperActivity {

    @InjectView(R.id.act_my_detail_vouchers_list)
    ListView listView;

    private MyVouchersDetailAdapter detailAdapter;

    public static Intent createIntent(Context context, long addTime) {
        Intent intent = new Intent(context, MyVouchersDetailActivity.class);
        // Read back in onCreate; a missing extra falls back to the current time.
        intent.putExtra("addTime",addTime);
        return intent;
    }

    @Override
    protected ActionBarConfig onActionBarCreate() {
        return new ActionBarConfig("我的代金券");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_my_vouchers_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        detailAdapter = new MyVouchersDetailAdapter(this);

        listView.setAdapter(detailAdapter);

        // Loaded once per creation, with no reload on resume.
        loadDetails(DateUtil.getDateStr(getIntent().getLongExtra("addTime", System.currentTimeMillis())));

    }

    private void loadDetails(String addTime) {
        new AccountListTask(this,addTime) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                List<CouponRecord> couponRecords = (List<CouponRecord>) result;
                super.onSuccess(couponRecords);
                // A null or empty result leaves the list empty.
                if (couponRecords == null || couponRecords.size() == 0) {
                    return;
                }
                for (int i = 0; i < couponRecords.size(); i++) {
                    CouponRecord couponRecord = couponRecords.get(i);
                    detailAdapter.addItem(couponRecord, null);
                }

                detailAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在获取数据...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Closes the dialog opened in onPreExecute.
                closeProgressDialog();
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter when the page is destroyed.
        if (detailAdapter != null) {
            detailAdapter.destory();
        }
    }
}
