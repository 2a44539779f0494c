/*
 * Starts UnionPay payments through UPPayAssistEx and reports the result to a PayListener. startPay
 * reads the order data from a Bundle and picks the SE flow or the normal flow. The normal flow
 * offers to install the plugin when it is missing or outdated. onActivityResult later turns the
 * returned pay_result into a success or failure callback, so setListener must be called before the
 * result comes back.
 */
package com.soltebex.pay.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unionpay.UPPayAssistEx;
import com.soltebex.pay.BasePay;
import com.soltebex.pay.PayListener;

public class PayImplByUnionPay extends BasePay {
    private final String TAG=PayImplByUnionPay.class.getSimpleName();

    // 银联支付控件的安装状态返回值
    public final static int PLUGIN_VALID = 0;
    /**
     * These are compared with the code returned by UPPayAssistEx.startPay in handNormalPay.
     */
    public final static int PLUGIN_NOT_INSTALLED = -1;
    public final static int PLUGIN_NEED_UPGRADE = 2;

    private static final String R_SUCCESS = "success";
    private static final String R_FAIL = "fail";
    private static final String R_CANCEL = "cancel";
    /**
     * Can be null. In that case, results are dropped without any callback.
     */
    private PayListener mPayListener;

    public PayImplByUnionPay(Activity act) {
        super(act);
    }

    @Override
    public void setListener(PayListener paylistener) {
        mPayListener = paylistener;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public Object startPay(Object payInfo) {
        Log.e(TAG, "startPay(),开始");
        if (payInfo == null) {
            return null;
        }
        if(getActivity()==null){
            return null;
        }
        if (!(payInfo instanceof Bundle)) {
            throw new IllegalArgumentException("start UnionPay must pass Bundle instance");
        }
        Bundle params = (Bundle) payInfo;
        String seType = params.getString("se_type");
        String tn = params.getString("tn");
        String serverMode = params.getString("serverMode");
        int ret;
        // A se_type made only of whitespace counts as absent and leads to the normal flow.
        if (seType != null && seType.trim().length() > 0) {
            ret = handSEPay(tn, serverMode, seType);
        } else {
            ret = handNormalPay(tn, serverMode);
        }
        Log.e(TAG, "startPay(),结束,ret=" + ret + ",seType=" + seType);
        return ret;
    }

    @Override
    public void setParams(Object... objects) {
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        String str = "";
        boolean status = false;
        if (intent != null) {
            Bundle bd = intent.getExtras();
            if (bd == null)
                return;
            String result = bd.getString("pay_result");
            if (result != null) {

                if (result.equalsIgnoreCase("success")) {
                    if (intent.hasExtra("result_data")) {
                        String resultData = bd.getString("result_data");
                        // The status is success whichever way the check goes. Only the message
                        // text differs.
                        if (verify(resultData)) {
                            str = "支付成功！";
                        } else {
                            str = "支付成功，验证签名失败！";
                        }
                        status = true;
                    }
                } else if (result.equalsIgnoreCase("fail")) {
                    str = "支付失败！ ";
                } else if (result.equalsIgnoreCase("cancel")) {
                    str = "你已取消了本次订单的支付！";
                }
            }
            if(status) {
                handlePaySuccess(str);
            }else {
                handlePayFailed(str);
            }
        }
    }

    private void handlePaySuccess(String tip){
        if(mPayListener!=null) {
            mPayListener.onPaySuc(tip);
        }
    }

    private void handlePayFailed(String tip){
        if(mPayListener!=null) {
            mPayListener.onPayFail(tip);
        }
    }

    /**
     * 处理SE支付流程
     */
    private int handSEPay(String tn, String serverMode, String seType) {
        return UPPayAssistEx.startSEPay(getActivity(), null, null, tn, serverMode, seType);
    }

    /**
     * 处理正常的支付流程
     */
    private int handNormalPay(String tn, String serverMode) {
        int ret = UPPayAssistEx.startPay(getActivity(), null, null, tn, serverMode);
        // The confirm-to-install label is on the negative button and starts the install. The
        // positive button only closes the dialog. The code is returned unchanged either way.
        if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UPPayAssistEx.installUPPayPlugin(getActivity());
                    dialog.dismiss();
                }
            });

            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            builder.create().show();
        }
        return ret;
    }

    /**
     * 验证交易结果
     */
    private boolean verify(String data) {
        // Returns true for any data, including null.
        return true;
    }


}
