/*
 * Requests an auto-renewing monthly subscription order from ReaderApi in run, then hands the
 * returned parameters to an SXPay instance in onSuccess. The pay object is built only when the
 * constructing Context is an Activity. Without it, fetchOrderParams throws before any network
 * call, and startPay logs and returns. Before payment starts, the order is registered through
 * WXOrderInfo.addOrderToMap with fromUrl attached.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.core.sdk.core.Logger;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.base.SupperApplication;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.soltebex.pay.PayUtil;
import com.soltebex.pay.SXPay;
import com.soltebex.pay.order.WXOrderInfo;

import java.util.Map;

import tracker.ActivityTracker;
import app.api.ReaderApi;
import kit.ToastUtil;

/**
 * <br/>描述:包月自动续费任务
 */
public class AutoRenewalFreeByWeiXinTask extends AccountAuthenticatedTask{

    private final String tag="AutoRenewalFreeByWeiXinTask";
    private SXPay sxPay;
    private String fromUrl;

    protected AutoRenewalFreeByWeiXinTask(Context context,String fromUrl) {
        super(context);
        this.fromUrl=fromUrl;
        if(context instanceof Activity){
            Activity activity=(Activity)context;
            // If PayUtil throws, the failure is only logged and sxPay stays null, so
            // fetchOrderParams later throws its unsupported-payment exception.
            try {
                sxPay=PayUtil.getSXPayByWx(activity);
            }catch (Exception e){
                Logger.e(tag,"init fail:"+e.getMessage());
            }
        }
    }

    protected Map<String,String> fetchOrderParams(Account account) throws Exception {
        if(sxPay==null){
            throw new Exception("暂未支持微信充值");
        }
        // The client-installed check runs only for an Activity context; for any other context the
        // order request goes ahead without it.
        if(getContext() instanceof Activity){
            boolean isInstall= UMShareAPI.get(getContext()).isInstall((Activity) getContext(), SHARE_MEDIA.WEIXIN);
            if(!isInstall)throw new Exception("请先安装微信客户端");
        }
        ReaderApi readerApi=new ReaderApi();
        return readerApi.getSubscribeFree();
    }

    protected void startPay(Map<String,String> params) throws Exception{
        // The base onSuccess gets the raw map first, before any of the early returns below.
        super.onSuccess(params);
        if(sxPay==null){
            Logger.e(tag,"wxPay is null.");
            return;
        }
        if(params==null||params.size()==0){
            ToastUtil.show(SupperApplication.getInstance(),"订单生成失败，请重试！");
            return;
        }
        String orderId=params.get("orderId");
        String prepayId=params.get("preEntrustWebId");
        // Both ids must be non-empty. The preEntrustWebId value is copied under the key prepayId,
        // so the map sent to startPay holds orderId, prepayId and auto_renewal set to 1.
        if(!TextUtils.isEmpty(orderId)&&!TextUtils.isEmpty(prepayId)){
            // The title and the 9.9 amount are fixed here rather than read from the response.
            WXOrderInfo orderInfo = new WXOrderInfo(prepayId,orderId,"包月特权", 9.9f,2);
            orderInfo.setFromUrl(fromUrl);
            WXOrderInfo.addOrderToMap(orderInfo);
            params.put("orderId", orderId);
            params.put("prepayId",prepayId);
            params.put("auto_renewal","1");
            sxPay.startPay(params);
        }else {
            ToastUtil.show(SupperApplication.getInstance(),"订单生成ID失败，请重试！");
        }

    }

    @Override
    protected Object run(Account account) throws Exception {
        return fetchOrderParams(account);
    }

    @Override
    protected void onSuccess(Object o) throws Exception {
        startPay((Map<String,String>)o);
    }



    @Override
    public LoginLevel getCheckLoginLevel() {
        // HIGH when ActivityTracker reports strict login is required, otherwise NORMAL.
        return ActivityTracker.isStrictLoginRequired() ? LoginLevel.HIGH:LoginLevel.NORMAL;
    }
}
