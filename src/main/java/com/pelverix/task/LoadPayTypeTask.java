/*
 * Loads the payment configuration for the current user's id, or for the cached device id when
 * there is no user or user id. A failed request, a null result or an empty config list gives
 * PayConfig.getDefault(). A non-empty config is stored in the static payConfigRef. Its discount
 * field then updates UserManager: a discount is saved, and every save-money label except 首充 is
 * cleared; with no discount, the stored discount is cleared.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import pay.PayConfig;
import recharge.PayConfig2;
import app.api.ReaderApi;
import app.device.DeviceInfo;
import kit.StringUtil;

import java.util.concurrent.atomic.AtomicReference;

/**
 *  加载支付方式
 */
public class LoadPayTypeTask extends BaseRoboAsyncTask {

    @Inject
    ReaderApi payService;
    /**
     * Stored and returned for callers; loadPayType does not read it.
     */
    volatile Bundle extras;
    /**
     * Shared by all instances and set only when the server returns at least one config, so it
     * keeps the last such config when a later load falls back to the default.
     */
    public static volatile AtomicReference<PayConfig> payConfigRef=new AtomicReference<PayConfig>();


    public Bundle getExtras() {
        return extras;
    }

    public LoadPayTypeTask setExtras(Bundle extras) {
        this.extras = extras;
        return this;
    }

    public LoadPayTypeTask(Context context) {
        super(context);
    }

    protected PayConfig loadPayType() throws Exception {
        User u= UserManager.getCurrentUser();
        String userId;
        if(u==null|| StringUtil.isEmpty(u.getUserID())){
            userId= DeviceInfo.getCachedDeviceId();
        }else{
            userId=u.getUserID();
        }
        PayConfig p;
        try {
            p = payService.loadDefaultConfig(userId);
        } catch (Exception e) { p=null; e.printStackTrace(); }
        if(p==null|| p.getConfigs()==null) return PayConfig.getDefault();
        try{
            if(p.getConfigs().size()==0){
                return PayConfig.getDefault();
            }
            LoadPayTypeTask.payConfigRef.set(p);
            if(p.getDiscount()!=null){
                UserManager.saveDiscount(p.getDiscount());
                UserManager.setHasDiscount(true);
                for(PayConfig2 pp:p.getConfigs()){
                    String st=pp.getSaveMoneyLabel();
                    if("首充".equals(st)) continue;
                    pp.setSaveMoneyLabel("");
                }
            }else{
                UserManager.clearDiscount();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return p;
    }

    @Override
    protected Object run() throws Exception {
        return loadPayType();
    }
}
