/*
 * Application subclass that drives process startup and holds process-wide static state. onCreate
 * runs in every process: it starts the device-identifier SDK, stores the instance that every
 * static getter returns, and records whether this is the main process; only there does it start
 * the IMEI and startup-stat uploads. initCoreComponents and initApp2 are later, public steps.
 * initApp2 loads remote config and the channel, registers lifecycle callbacks, starts services and
 * queues pool tasks in a fixed order. Screen size, navigation-bar presence, channel and app name
 * are worked out on first read and then cached in static fields.
 */
package com.pelverix.base;

import app.stat.PageKey;
import app.stat.StatAction;
import app.stat.StatRecord;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IdSupplier;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.Logger;
import com.pelverix.R;
import com.pelverix.activity.MainActivity;
import com.pelverix.model.ChannelBookInfo;
import com.pelverix.model.DeviceIds;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.ReadLogManager;
import com.pelverix.model.ReadProgress;
import com.pelverix.model.TimeStamp;
import com.pelverix.model.TimeStampRegistry;
import com.pelverix.model.User;
import com.pelverix.receiver.ApplicationStateReceiver;
import com.pelverix.task.AdvStateTask;
import com.pelverix.task.SaveRecordRunnable;
import com.pelverix.task.conf.InitHotWordsTask;
import com.pelverix.task.conf.InitImageLoaderTask;
import com.pelverix.task.conf.InitShareListTask;
import com.pelverix.task.conf.LoadRemoteConfigTask;
import com.pelverix.task.conf.SaveDefaultConfigTask;
import com.pelverix.task.conf.SaveInvitationCodeTask;
import com.pelverix.task.conf.StartupServicesTask;
import com.pelverix.task.init.InitUmengChanelIdTask;
import com.pelverix.task.init.InitUmengStatTask;
import com.pelverix.task.init.UploadImeiTask;
import com.pelverix.task.init.UploadStatTask;
import com.pelverix.util.AppLifecycle;
import com.pelverix.util.ChannelUtil;
import com.pelverix.util.FileUtil;
import com.pelverix.util.StatUtil;
import com.pelverix.util.UserManager;
import com.pelverix.widget.jf.LayoutFactory;
import com.yq.adt.PicassoUtil;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import app.api.RequestSigner;
import app.device.DeviceInfo;
import app.download2.AppDownloadService;
import app.guide.GuideLauncher;
import download.ThreadPoolConfig;
import analytics.AdStatHelper;
import com.pelverix.core.ThemeManager;
import kit.ClipboardUtil;
import kit.DensityUtil;
import kit.StringUtil;
import app.upload.WifiSendManager;

public class SupperApplication extends BaseApplication {

    public static volatile String channelId;
    private static final String logTag = SupperApplication.class.getSimpleName();
    /**
     * Starts at 36 and keeps that value until initFontSize rescales it to the screen width.
     */
    private static int fontSize = 36;
    private static final Object screenLock = new Object();
    /**
     * A value of 0 means the screen has not been measured yet; the getters measure on first read.
     */
    private static volatile int screenWidth = 0;
    private static volatile int screenHeight = 0;
    private static volatile int navigationBarHeight = 0;

    /**
     * 导航栏状态：0未检测，1有，-1没有
     */
    private static final AtomicInteger navBarState = new AtomicInteger(0);

    public static final Object LOCK = new Object();

    /**
     * Null until onCreate assigns it, so getInstance(), getAppContext() and context() return null
     * for anything that runs earlier.
     */
    private static volatile SupperApplication instance = null;

    /**
     * AccountManager Single Instance
     */
    private static volatile AccountManager am = null;

    /**
     * Activity计数器
     */
    private static final AtomicInteger activityCounter = new AtomicInteger(0);

    /**
     * 主进程标识
     */
    private static final AtomicBoolean ONMAINPROCESS = new AtomicBoolean(false);

    public static int getFontSize() {
        return fontSize;
    }

    /**
     * Holds screenLock while calling updateScreenSize, which takes the same lock; Java monitors
     * are re-entrant, so the nested acquire does not block.
     */
    public static int getScreenWidth() {
        synchronized (screenLock) {
            if (screenWidth <= 0) {
                updateScreenSize(getInstance());
            }
            return screenWidth;
        }
    }

    public static boolean hasNavigationBar()
    {
        // The result is computed once, stored as 1 or -1, and after that read from navBarState
        // without calling DensityUtil again.
        if(navBarState.get()==0)
        {
            boolean hasNavBar=DensityUtil.hasNavBar(getInstance());
            navBarState.set(hasNavBar?1:-1);
        }
        return navBarState.get()==1;
    }

    public static void updateScreenSize(Context ctx)
    {
        synchronized (screenLock)
        {
            Display display = DensityUtil.getDisplay(ctx);
            // Only the height is replaced by the reflective getRealSize result below; the width
            // always comes from Display.getWidth().
            screenWidth = display.getWidth();
            int h = display.getHeight();
            try
            {
                Point point = new Point();
                Method m = Display.class.getMethod("getRealSize", Point.class);
                m.setAccessible(true);
                // getRealSize fills point with the full display size. If the method is missing or
                // the call throws, h keeps the getHeight() value taken above.
                m.invoke(display,point);
                h = point.y;
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            navigationBarHeight = DensityUtil.getNavigationBarHeight(ctx);
            // Both heights are written inside screenLock, so getScreenHeight never sees a
            // half-finished update.
            screenHeight = h;
        }
    }

    public static int getScreenHeight() {
        synchronized (screenLock) {
            if (screenHeight <= 0) {
                updateScreenSize(getInstance());
            }
            return screenHeight;
        }
    }


    public static void setChannel(String channel) {
        // The name is lowercased when stored, and getChannel lowercases it again on read.
        SupperApplication.channel = StringUtil.toLowerCase(channel);
    }

    /**
     * 取得渠道名称，未初始化时先初始化
     *
     * @return
     */
    public static String getChannel() {
        // Lazily runs the channel lookup against the application instance; ensureChannel re-checks
        // under channelLock so that concurrent first callers run initChannel only once.
        if (StringUtil.isEmpty(SupperApplication.channel)) {
            ensureChannel(instance);
        }
        return StringUtil.toLowerCase(SupperApplication.channel);
    }

    private static String channel = null;

    private static final Object channelLock = new Object();

    public static SupperApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context context() {
        return instance;
    }

    public static String getChannelId() {
        return getChannel();
    }

    public static String getChannelName() {
        return getChannel();
    }

    /**
     * Activities created in this process so far (counted by AppLifecycle.onActivityCreated).
     */
    public static int getActivityCount() {
        return AppLifecycle.getInstance().getActivityCount();
    }

    public static void runInBackground(Runnable runnable) {
        startNewThread2(runnable);
    }

    public static AccountManager getAccountManager() {
        // Created lazily here; initCoreComponents also assigns this field directly.
        if (am == null) {
            am = AccountManager.get(instance);
        }
        return am;
    }

    /**
     * 获得activity计数器
     *
     * @return
     */
    public static int getActivityCounter() {
        return getActivityCount();
    }

    public static boolean isDebugBuild(Context context) {
        return false;
    }

    public static boolean isMainProcess()
    {
        return ONMAINPROCESS.get();
    }

    /**
     * Records a page view: page p and target t become a StatRecord with the view action, which is
     * stored through AdStatHelper.addToDB2. Any exception is caught and printed, so a failed stat
     * never reaches the caller.
     */
    public static void uploadStat(String p,String t)
    {
        try
        {
            Logger.e("STAT_DEBUG_FLAG","upload_debug_stat(),page="+p+",target="+t);
            StatRecord statRecord=StatRecord.getNewInstance();
            statRecord.setPage(p);
            statRecord.setAction(StatAction.view.name());
            statRecord.setTarget(t);
            
            AdStatHelper.addToDB2(statRecord);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so UserManager is already set up for everything onCreate and the
        // later init steps start.
        UserManager.init(base);
    }

    @Override
    public void onCreate() {
        long nowTime=System.currentTimeMillis();
        // Seeds the creation checkpoint, so the first measureCreateStep covers super.onCreate, the
        // SDK init and the other calls up to the first log line.
        createStepTime.set(nowTime);
        super.onCreate();
        //开始初始化MSA
        Log.e("TAG_MSA","===============begin(),pid="+android.os.Process.myPid());
        // Runs before instance is assigned, so getInstance() returns null for any code reached
        // during this call.
        int mdidRet = initMsa(this);
        Log.e("TAG_MSA","==============================end(),pid="+android.os.Process.myPid()+",resultCode="+mdidRet);
        instance = this;
        PicassoUtil.init(this);
        Logger.setDebug(GlobalConfig.isDebugModel());
        TimeStampRegistry.getInstance().put(PageKey.launcher, TimeStamp.getNewInstance());

        String processName=getProcessName(this);
        int pId=android.os.Process.myPid();

        Logger.e(logTag,"onCreate(1),super.onCreate()=>used_time="+measureCreateStep()+",processName="+processName+",pId="+pId);

        // An empty process name, which is what getProcessName gives when the lookup fails, counts
        // as the main process. A secondary process such as "pkg:push" does not match the package
        // name and gives false.
        boolean nameIsSame=StringUtil.isEmpty(processName)||(getPackageName().equalsIgnoreCase(processName));

        ONMAINPROCESS.set(nameIsSame);

        InitUmengStatTask.preInit(this);

        // Only the main process starts the IMEI upload and the startup-stat task; the log lines
        // after it only report timing.
        if(nameIsSame)
        {
            UploadImeiTask.startUploadImei2(this, logTag);

            Logger.e(logTag,"onCreate(2),startUploadImei()=>used_time="+measureCreateStep());
            startNewThread2(new UploadStatTask(this));
            Logger.e(logTag,"onCreate(3),startUploadQiDongStat()=>used_time="+measureCreateStep());

            Logger.e(logTag,"onCreate(4),initApp()=>used_time="+measureCreateStep());
        }
        Logger.e(logTag,"onCreate(5),startUmengPushService()=>used_time="+measureCreateStep());

        long usedTime=System.currentTimeMillis()-nowTime;

        Logger.e(logTag,"onCreate(6),processName="+processName+",usedTime="+usedTime+"毫秒");
        // Every process, main or not, sends its own startup time as a launcher stat.
        uploadStat(PageKey.launcher.name(), GlobalConfig.STAT("启动_初始化耗时="+usedTime+"毫秒,进程名="+processName));
    }

    /**
     * Builds the CacheDirectory singleton, so it must run after onCreate has set instance. The two
     * try blocks are independent, so a failure in FileUtil.init does not stop the account and
     * theme setup; ThemeManager is skipped only if AccountManager.get throws.
     */
    public void initCoreComponents() {
        CacheDirectory.getInstance();
        try {
            FileUtil.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            am = AccountManager.get(this);
            ThemeManager.getInstance().init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }


        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

        // 首次启动时记录标记
        if (UserManager.getFirstLaunchTime() <= 0) {
            UserManager.initDefaults();
        }

    }

    /**
     * 是否初始化完成
     */
    private static boolean init_done = false;

    /**
     * 应用初始化
     * 如业务无特殊需求，请勿顺序变动
     */
    public void initApp2(final Context ctx) {
        Logger.i("INIT_STAT_TAG","initApp()");
        long nowTime=System.currentTimeMillis();
        // Seeds the init checkpoint; each measureInitStep call then logs the milliseconds since
        // the previous call.
        initStepTime.set(nowTime);
        Logger.e(logTag,"initApp(),(1),time="+measureInitStep());

        //尝试加载远程配置信息
        new LoadRemoteConfigTask(logTag){}.execute();
        //尝试加载渠道信息
        new InitUmengChanelIdTask(this).run();

        Logger.e(logTag,"initApp(),(3),time="+measureInitStep());

        // setDelay gets this value times 1000; for example a configured 3 becomes 3000.
        int adDelaySeconds=UserManager.getRemoteConfig().getA26();

        registerActivityLifecycleCallbacks(GuideLauncher.getInstance()
                .setDelay(adDelaySeconds*1000)
                .addListener(new ActivityStatListener())
                .getCallbacks());

        //初始化页面字号
        initFontSize();
        Logger.e(logTag,"initApp(),(4),time="+measureInitStep());
        //启动公共服务
        startAllServices();
        //初始化华为操作
        initHuawei();
        Logger.e(logTag,"initApp(),(5),time="+measureInitStep());
        //执行广告信息拉取的操作
        new AdvStateTask(logTag){}.execute();

        //清除缓存信息
        if(DeviceInfo.getVersionCode() != UserManager.getSavedVersionCode()){
          UserManager.clearCachedData();
        }

        //初始化图片加载器
        ConfigExecutor.execute(new InitImageLoaderTask(this));

        ConfigExecutor.execute(new InitShareListTask());

        ConfigExecutor.execute(new InitHotWordsTask());

        ConfigExecutor.execute(new StartupServicesTask());

        ConfigExecutor.execute(new SaveDefaultConfigTask());

        Logger.e(logTag,"initApp(),(6),time="+measureInitStep());
        //记录填写剪切板内容
        try {
            // The flag is set after the first attempt whether or not the clipboard held text, so
            // the clipboard is read at most once; any text found is saved as an invitation code on
            // the pool.
            if (!UserManager.isTuRegistered()) {
                String clipText = ClipboardUtil.paste(ctx);
                if (StringUtil.isNotEmpty(clipText)) {
                    ConfigExecutor.execute(new SaveInvitationCodeTask(clipText));
                }
                UserManager.markTuRegistered();
            } else {
                Logger.e(logTag, "getShi_TU_Registed() is true");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(logTag, "err:", e);
        }
        Logger.e(logTag,"initApp(),(7),time="+measureInitStep());

        long usedTime=System.currentTimeMillis()-nowTime;
        Logger.e(logTag,"initApp(),total_used_time="+usedTime);

        RequestSigner.init(this);

        registerPackageReceiver();
    }

    private ApplicationStateReceiver stateReceiver;

    /**
     * The receiver object is created only once, but registerReceiver runs on every call.
     */
    private void registerPackageReceiver(){
        if(stateReceiver==null){
            stateReceiver=new ApplicationStateReceiver();
        }
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // not match any of the four actions.
        intentFilter.addDataScheme("package");

        registerReceiver(stateReceiver,intentFilter);
    }

    /**
     * 发送统计记录
     */
    public static void sendStats() {
        try {
            // Both calls share one try, so an exception while sending the read log skips the ad
            // stat submission.
            ReadLogManager.sendReadLog2();
            AdStatHelper.submitForStatRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 初始化页面的字号信息
     */
    private void initFontSize() {
        //设置默认字号
        try {
            final int normalWidth = 720;
            // The width is scaled against a 720-pixel baseline, using integer multiplication
            // before the float division: 1080*36/720f = 54, and 1440 gives 72.
            fontSize = (int) (getScreenWidth() * 36 / (float) normalWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 华为相关支持初始化
     */
    private void initHuawei() {
        if (StatUtil.isHuaweiDevice()) {
            try {
                // The class is looked up by name at run time, so this file compiles without it.
                // The static no-argument initHw is invoked with a null receiver, and a missing
                // class or method is caught and printed.
                Class<?> hwclass = Class.forName("com.hw.HwConstant");
                Method m = hwclass.getDeclaredMethod("initHw");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Object getSystemService(String name) {
        try
        {
            // Only the layout inflater gets special handling; every other service name falls
            // through to super.
            if(name.equals(Context.LAYOUT_INFLATER_SERVICE))
            {
                LayoutInflater layoutInflater=(LayoutInflater)super.getSystemService(name);
                // LayoutInflater.setFactory throws if a factory is already set, so LayoutFactory
                // is installed only when the inflater has none.
                if(layoutInflater!=null && layoutInflater.getFactory()==null)
                {
                    layoutInflater.setFactory(new LayoutFactory());
                }
                return layoutInflater;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return super.getSystemService(name);
    }

    @Override
    protected boolean isDebugOrTestMode() {
        return false;
    }

    @Override
    protected boolean isRecordErrLog() {
        return true;
    }

    /**
     * Null runnables are ignored. Otherwise the caller's class name is logged and the task runs on
     * ThreadPoolConfig's pool.
     */
    public static void startNewThread2(Runnable runnable)
    {
        if(runnable==null)
            return;
        Logger.e(logTag,"startNewThread(),from=" + runnable.getClass().getSimpleName());
        ThreadPoolConfig.execute(runnable);
    }

    /**
     * 启动所需的服务
     */
    private void startAllServices() {
        Logger.e(logTag, "startAllService(),Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        // The ThreadPoolConfig pool is set up and started first, before the device info and the
        // send and download services are set up.
        ThreadPoolConfig.getInstance()
                .init(this)
                .start();
        DeviceInfo.getInstance().initialize();
        WifiSendManager.getInstance().init(this);
        AppDownloadService.getInstance().init(this);
    }

    /**
     * 取得当前用户id，没有用户时返回空串
     *
     * @return
     */
    public static String getCurrentUserId() {
        User user = UserManager.getCurrentUser();
        // Returns an empty string, never null, when no user is logged in.
        return user != null ? user.getUserID() : "";
    }

    /**
     * 取得当前进程的名称
     *
     * @return
     */
    public static String getProcessName(Context context) {
        // Finds the entry in the running-process list whose pid matches this process. It returns
        // null when context is null, when there is no match, or when the lookup throws (for
        // example on a null list), since the exception is swallowed.
        if (context == null) return null;
        String processName = null;
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    processName = appProcess.processName;
                    return processName;
                }
            }
        } catch (Exception e) {

        }
        return processName;
    }

    /**
     * 初始化完成
     *
     * @return
     */
    public static boolean isInitialized() {
        return init_done;
    }

    /**
     * 设置初始化已完成
     *
     * @param initialized
     */
    public static void setInitialized(boolean initialized) {
        SupperApplication.init_done = initialized;
    }

    /**
     * Double-checked locking: the unlocked check skips the lock once a channel is set, and the
     * second check stops a thread that waited on the lock from running initChannel again.
     */
    public static void ensureChannel(Context ctx) {
        if (StringUtil.isEmpty(SupperApplication.channel)) {
            synchronized (channelLock) {
                if (StringUtil.isEmpty(SupperApplication.channel)) {
                    initChannel(ctx);
                }
            }
        }
    }

    /**
     * 初始化渠道
     *
     * @param ctx
     */
    @SuppressWarnings("all")
    private static void initChannel(Context ctx) {
        // Works in two phases. The first reads the packaged channel-book info, builds a prefixed
        // candidate name and, if that book was never opened, records its hobby and queues its
        // reading progress. The second picks the channel by priority: saved name, then the
        // book-derived name, then ChannelUtil (outside debug mode), then the manifest meta-data,
        // then defaultChannel. Exceptions are swallowed, so if every step fails the channel stays
        // empty and the next getChannel tries again.
        String defaultChannelName=null;
        try {
            ChannelBookInfo channelBookInfo = ChannelUtil.getChannelBookInfo(ctx);
            if(channelBookInfo!=null)
            {
                defaultChannelName=(DeviceInfo.getAppType() == 28 ? "jymfxs_" : "mian_fei_du_shu_")+channelBookInfo.getChannel();
            }
            if(channelBookInfo!=null){
                if(!ReadProgress.isOpened(channelBookInfo.getBookId())){
                    //未曾打开过该书籍
                    int hobbyType=channelBookInfo.getHobbyId();
                    // Only hobby ids 1, 2, 3 and 22 are stored; any other value skips the hobby
                    // step but not the progress step.
                    if(hobbyType==1 || hobbyType==2 || hobbyType==3 || hobbyType==22){
                        UserManager.markFlag(true,"initUmengChannelId");
                        //尝试设置爱好
                        UserManager.setHobbyId(hobbyType);
                        startNewThread2(new SaveRecordRunnable(hobbyType,"外推包"));
                    }
                    String bookId=channelBookInfo.getBookId();
                    int cIdx=channelBookInfo.getChapterIndex();
                    // A chapter index of -1 or an empty book id means there is no position to
                    // open, so no progress is queued.
                    if(StringUtil.isNotEmpty(bookId)&&cIdx!=-1){
                        ReadProgress progress=new ReadProgress(bookId,cIdx,null);
                        MainActivity.addWork2(progress,logTag+"->initUmengChannelId()");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String channelName=UserManager.getChannelName();
            if(StringUtil.isNotEmpty(channelName)){
                // A channel name already saved through UserManager wins, and the new candidate is
                // neither used nor saved.
                setChannel(channelName);
                return;
            }

            if (StringUtil.isNotEmpty(defaultChannelName))
            {
                defaultChannelName = StringUtil.toLowerCase(defaultChannelName);
            }

            if (!GlobalConfig.isDebugModel()) {
                if (StringUtil.isEmpty(defaultChannelName)) {
                    defaultChannelName = ChannelUtil.getChannel(ctx);
                }
                if(StringUtil.isEmpty(defaultChannelName)){
                    defaultChannelName=getMetaData(ctx,"UMENG_CHANNEL");
                }
            }else{
                if(StringUtil.isEmpty(defaultChannelName)){
                    defaultChannelName=getMetaData(ctx,"UMENG_CHANNEL");
                }
            }
            if(StringUtil.isEmpty(defaultChannelName)){
                defaultChannelName=SupperApplication.defaultChannel;
            }

            // The chosen name is saved so that later launches take the early return above.
            UserManager.setChannelName(defaultChannelName);
            setChannel(defaultChannelName);
        } catch (Exception e) {
        }
    }

    /**
     * 读取一个元素数据
     *
     * @param context
     * @param key
     * @return
     */
    public static String getMetaData(Context context, String key) {
        // Returns null when the app has no meta-data, when the key is missing or not a String
        // (Bundle.getString returns null for other types), or when the lookup throws.
        String result = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            result = (appInfo != null && appInfo.metaData != null) ? appInfo.metaData.getString(key) : null;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Last-resort channel, used when every other source in initChannel comes up empty.
     */
    private static String defaultChannel = "aireader_qq";

    private static String defaultAppName="即阅免费小说";

    private static final AtomicReference<String> cachedAppName =new AtomicReference<String>(null);

    /**
     * 取得应用名称
     *
     * @return
     */
    public static String getAppName() {
        String result=cachedAppName.get();
        if(StringUtil.isNotEmpty(result)){
            return result;
        }
        Context context = SupperApplication.getInstance();
        // The fallback returned before the instance exists is not cached, so a later call can
        // still read the string resource.
        if(context == null)
        {
            //　防止出现空指针异常
            return defaultAppName;
        }
        try {
           result = context.getResources().getString(R.string.act_name);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even if getString threw, so an empty or failed lookup caches the default name
            // and the resource is never read again.
            result=StringUtil.isEmpty(result)?defaultAppName:result;
            cachedAppName.set(result);
        }
        return result;
    }

    private final AtomicLong initStepTime=new AtomicLong(0);
    private final AtomicLong createStepTime=new AtomicLong(0);

    /**
     * Returns the milliseconds since the previous checkpoint and moves the checkpoint forward. For
     * example, seeded at 1000, a call at 1040 returns 40 and a next call at 1100 returns 60.
     */
    private long measureInitStep(){
        long nowTime=System.currentTimeMillis();
        long dTime=nowTime-initStepTime.get();
        initStepTime.set(nowTime);
        return dTime;
    }

    private long measureCreateStep(){
        long nowTime=System.currentTimeMillis();
        long dTime=nowTime-createStepTime.get();
        createStepTime.set(nowTime);
        return dTime;
    }

    /**
     * 页面统计操作
     */
    public static class ActivityStatListener implements GuideLauncher.StopListener{

        /**
         * Each step has its own try, so a failed background-entry stat still lets sendStats run.
         */
        @Override
        public void onStop(Activity activity) {
            try {
                uploadStat(activity.getClass().getName(), GlobalConfig.STAT("进入后台"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sendStats();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private final String msaTag="TAG_MSA";

    /**
     * Returns -1 only when JLibrary.InitEntry throws. Otherwise it returns InitSdk's result, or 0
     * when InitSdk itself throws.
     */
    private int initMsa(Context context){
        try{
            JLibrary.InitEntry(context);
        }catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
        int ret=0;
        try{
            ret= MdidSdkHelper.InitSdk(this, true, (isSupport, _supplier) -> onSupport(isSupport, _supplier));
        }catch (Exception e)
        {
            Log.e(msaTag,"init failed :",e);
        }
        return ret;
    }

    /**
     * Decides by _supplier.isSupported() rather than the isSupport argument; the IDs are logged
     * and bound into DeviceIds only when a supplier exists and reports support.
     */
    private void onSupport(boolean isSupport, IdSupplier _supplier) {
        if(_supplier==null)
        {
            Log.e(msaTag,"initMSA(),idSupplier is null");
            return;
        }
        //判断厂商是否支持获取OAID等编号以做不同处理
        boolean supported=_supplier.isSupported();
        if(!supported)
        {
            Log.e(msaTag,"initMSA(),supported == false");
            return;
        }
        //OAID参数为isSupport为true时返回
        String oaid = _supplier.getOAID();
        Log.e(msaTag,"initMSA(),oaid="+oaid);
        //VAID 参数为isSupport为true时返回
        String vaid = _supplier.getVAID();
        Log.e(msaTag,"initMSA(),vaid="+vaid);
        //AAID 参数为isSupport为true时返回
        String aaid = _supplier.getAAID();
        Log.e(msaTag,"initMSA(),aaid="+aaid);
        //得到OAID等编号以后可以做设备持久标志

        DeviceIds deviceIds=DeviceIds.getInstance();
        deviceIds.bindValue(oaid,vaid,aaid);
    }


}
