/*
 * Receives the SDK's non-payment callbacks on top of its parent callback activity, and for type-25
 * responses sends an app-wide event before closing. The IWXAPI is built in onCreate and reused in
 * onNewIntent, so onCreate must run first. It also acts as a RoboContext by exposing its own
 * scoped-object map.
 */
package com.welleria.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;
import com.core.sdk.core.Logger;
import com.google.inject.Key;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.soltebex.pay.order.WXConstants;

import java.util.HashMap;
import java.util.Map;

import roboguice.util.RoboContext;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler,
        RoboContext {

    private IWXAPI api;

    /**
     * Backs getScopedObjectMap and starts empty.
     */
    protected HashMap<Key<?>, Object> scopedObjectMap = new HashMap<Key<?>, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WXConstants.APP_ID(this));
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjectMap;
    }

    @Override
    public void onReq(BaseReq req) {
        Logger.e("jymfxs-WXEntryActivity", "reqType:" + req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        // A null response closes the page at once.
        if (resp == null) {
            finish();
            return;
        }
        Logger.e("jymfxs-WXEntryActivity", "respType:" + resp.getType() + ",status:" + resp.errCode);
        // 仅处理类型为 25 的回调,通知监听方后关闭页面
        if (resp.getType() == 25) {
            Event mEvent = new Event(new EventTarget(WXEntryActivity.class.getName()), EventTarget.any);
            mEvent.setWhat(159753);
            BaseApplication.getDefaultMessageSender().sendEvent(mEvent);
            finish();
        }
    }

}
