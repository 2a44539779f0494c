/*
 * Sets up Umeng analytics and sharing from the app metadata. initUmeng initializes the SDK with
 * the UMENG_APPKEY and UMENG_MESSAGE_SECRET metadata and the given channel, marks AppLifecycle as
 * initialized, then calls afterInit2. afterInit2 initializes the app, runs this task's share setup
 * and the ad factory setup, and initializes IM. isUmengEnabled reads the flag back;
 * LoadPromotionBookTask uses it to skip its check once setup has happened.
 */
package com.pelverix.task.init;

import android.content.Context;

import com.core.sdk.core.Logger;
import com.pelverix.activity.ShareHelper;
import com.pelverix.base.SupperApplication;
import com.pelverix.im.IMHelper;
import com.pelverix.model.GlobalConfig;
import com.pelverix.util.AppLifecycle;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;

import kit.StringUtil;

public class InitUmengStatTask implements Runnable {

    public static final String TAG=InitUmengStatTask.class.getSimpleName();

    private final Context context;

    public InitUmengStatTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // getAppKey never returns null, because a failed or empty metadata lookup is normalized
        // first.
        String appKey = getAppKey(context);
        try {
            initShare(context, appKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void initUmeng(Context context, String channel){
        try{
            UMConfigure.init(context, getAppKey(context), channel, UMConfigure.DEVICE_TYPE_PHONE, getMessageSecret(context));
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
            // Set only after UMConfigure.init returns without throwing. If init throws, the flag
            // stays unset and afterInit2 is skipped.
            AppLifecycle.getInstance().setUmengInited(true);
            afterInit2(context);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static boolean isUmengEnabled(){
        return AppLifecycle.getInstance().isUmengInited();
    }

    /**
     * Registers the WeChat id and secret from ShareHelper and enables Umeng logging only in debug
     * mode. It then initializes the share API with the app key and obtains its instance.
     */
    private static void initShare(Context context, String appKey) {
        try {
            PlatformConfig.setWeixin(ShareHelper.getWxAppId(), ShareHelper.getWxAppSecret());
            UMShareConfig config = new UMShareConfig();
            config.isNeedAuthOnGetUserInfo(true);
            config.isOpenShareEditActivity(false);
            config.setSinaAuthType(1);
            UMConfigure.setLogEnabled(GlobalConfig.isDebugModel());
            Config.isJumptoAppStore = true;
            UMShareAPI.init(context, appKey);
            UMShareAPI.get(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getMessageSecret(Context context){
        String secret = null;
        try {
            secret = SupperApplication.getMetaData(context, "UMENG_MESSAGE_SECRET");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty metadata value is normalized, so UMConfigure.init never receives null
        // for the secret.
        return StringUtil.isEmpty(secret) ? "" : secret;
    }

    private static String getAppKey(Context context) {
        String umengAppKey = null;
        try {
            umengAppKey = SupperApplication.getMetaData(context, "UMENG_APPKEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StringUtil.isEmpty(umengAppKey) ? "" : umengAppKey;
    }

    /**
     * 预先初始化核心组件
     * @param context Context
     */
    public static void preInit(Context context){
        Logger.i("INIT_STAT_TAG", "");
        SupperApplication.getInstance().initCoreComponents();
    }


    /**
     * Runs entirely on the caller's thread. The share and ad factory runnables are invoked through
     * run, not started on new threads, so this call blocks until each step finishes.
     */
    public static void afterInit2(Context context){
        Logger.i("INIT_STAT_TAG", "afterInit()");
        SupperApplication.getInstance().initApp2(context);
        new InitUmengStatTask(context).run();
        new InitAdFactoryTask(context).run();
        IMHelper.getInstance().init2(context);
    }

}
