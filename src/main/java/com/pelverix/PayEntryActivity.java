/*
 * Receives the payment SDK's result callback, shows the paid order on the result screen and
 * reports the outcome to another class through a reflective static call. onCreate builds the
 * IWXAPI with the app id and passes it the launching intent; onNewIntent reuses that api for later
 * intents, so onCreate must run first. The SDK then calls onResp, which turns a successful type-5
 * response into a WXOrderInfo found by its prepay id, marks it paid and fills the four text views.
 * Failed or unmatched responses report an empty WXOrderInfo instead, and a successful response of
 * another type only closes the page.
 */
package com.pelverix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sx.wxpay.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.soltebex.pay.order.WXConstants;
import com.soltebex.pay.order.WXOrderInfo;

import java.lang.reflect.Method;

/**
 * 微信支付回调函数入口
 */

public class PayEntryActivity extends Activity implements IWXAPIEventHandler {

    private final String TAG = "WXPayEntryActivity";

    /**
     * Created in onCreate and reused by onNewIntent to dispatch each incoming intent to this
     * handler.
     */
    private IWXAPI api;

    /**
     * Result-screen fields; only the type-5 success path of onResp writes to them.
     */
    private TextView tvPayMoney, tvProductName, tvSxOrderNumber, tvPayStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wxpay);
        findViewById(R.id.act_wxpay_arrow_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvPayMoney = (TextView) findViewById(R.id.act_wxpay_result_price);
        tvProductName = (TextView) findViewById(R.id.act_wxpay_result_product_name);
        tvSxOrderNumber = (TextView) findViewById(R.id.act_wxpay_result_sx_order);
        tvPayStatus = (TextView) findViewById(R.id.act_wxpay_result_status);
        // The api must exist before handleIntent is called; the app id is obtained from
        // WXConstants with this activity as context.
        api = WXAPIFactory.createWXAPI(this, WXConstants.APP_ID(this));
        api.handleIntent(getIntent(), this);
        Log.e(TAG, "onCreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls return this callback rather than
        // the one that started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests from the SDK are ignored; only responses are handled.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // errCode 0 is the only status taken as success; a null response or any other code goes to
        // the else branch, which logs, reports an empty order and closes the page.
        if (baseResp != null && baseResp.errCode == 0) {
            Bundle bundle = new Bundle();
            // Copies the response fields into the bundle so the prepay id can be read by its key
            // below; an empty bundle leaves nothing to match, so an empty order is reported.
            baseResp.toBundle(bundle);
            if (bundle.size() == 0) {
                notifyPayStatus(new WXOrderInfo());
                finish();
                return;
            }
            //支付成功(支付回调类型为 5)
            if (baseResp.getType() == 5) {
                String wxOrderId = bundle.getString("_wxapi_payresp_prepayid");
                if (TextUtils.isEmpty(wxOrderId)) {
                    notifyPayStatus(new WXOrderInfo());
                    Log.e(TAG, "wxOrderId is null.");
                    return;
                }
                // A null lookup result is handled like a missing prepay id: an empty order is
                // reported instead.
                WXOrderInfo orderInfo = WXOrderInfo.getWxOrderInfoByWxOrderId(wxOrderId);
                if (orderInfo == null) {
                    notifyPayStatus(new WXOrderInfo());
                    Log.e(TAG, "WXOrderInfo is null.");
                    return;
                }
                // The order is marked paid before it is displayed and passed on, so the receiver
                // sees status true.
                orderInfo.setStatus(true);
                // 显示支付信息
                tvPayMoney.setText(TextUtils.concat("付款金额：￥", String.valueOf(orderInfo.getProductPrice())));
                tvProductName.setText(TextUtils.concat("商品名称：", orderInfo.getProductName()));
                tvSxOrderNumber.setText(TextUtils.concat("交易单号：", orderInfo.getSxOrderId()));
                tvPayStatus.setText("订单状态：交易成功");
                notifyPayStatus(orderInfo);
            } else {
                finish();
            }
            Log.e(TAG, "respType:" + baseResp.getType());
        } else {
            if (baseResp == null) {
                Log.e(TAG, "resp is null.");
            } else {
                Log.e(TAG, "errorMsg:" + baseResp.errStr + "; errorCode:" + baseResp.errCode);
            }
            notifyPayStatus(new WXOrderInfo());
            finish();
        }
    }

    /**
     * Invokes the static WXPayTask.notifyGoldRechargeByWX(WXOrderInfo) by reflection with a null
     * receiver; a missing class or method, or an exception thrown inside it, is caught and only
     * logged.
     */
    private void notifyPayStatus(WXOrderInfo wxOrderInfo) {
        // 通过反射回调充值结果
        try {
            Method method = Class.forName("com.pelverix.wxapi.WXPayTask").getDeclaredMethod("notifyGoldRechargeByWX", new Class[]{WXOrderInfo.class});
            method.invoke(null, wxOrderInfo);
        } catch (Exception e) {
            Log.e(TAG, "notify recharge fail:" + e.getMessage());
        }
    }
}
