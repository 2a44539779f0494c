/*
 * Supplies device identity, app version and time values to the rest of the app, and holds the
 * integer event codes that screens compare when they receive events. Static helpers cover the
 * persistent device id, version numbers, app type and a clock that can fall back to server time. A
 * lazily created singleton caches per-process values: the Umeng device id, MAC address, language
 * and device type. Its initialize() starts the user, banner and book-info tasks and then the MAC
 * lookup. Each cached value is computed on first request and reused after that.
 */
package app.device;

import com.pelverix.model.GlobalConfig;
import com.pelverix.util.ThemeUtil;

import android.content.Context;

import app.stat.PageKey;

import com.core.sdk.core.Logger;
import com.core.sdk.core.DeviceCallback;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.ConfigSource;
import com.pelverix.model.User;
import com.pelverix.task.BannerTask;
import com.pelverix.task.ErrorDeviceChecker;
import com.pelverix.task.InitBookExtraInfoTask;
import com.pelverix.task.LoadUserTask;
import com.pelverix.util.UserManager;
import com.pelverix.util.old.IdGenerator;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import kit.DateUtil2;
import kit.DensityUtil;
import kit.StringUtil;
import servermessage.ServerMessageTask;

/**
 * 设备信息
 */

public class DeviceInfo {

    /**
     * Log prefix used by loadDeviceId, so its lines read "DeviceInfo->loadDeviceId()".
     */
    private final static String TAG= DeviceInfo.class.getSimpleName();

    /**
     * Codes are handed out in declaration order from 170, so EVENT_CIRCLE_MESSAGES_RELOAD is 170,
     * EVENT_JOINED_CIRCLE_CHANGED is 171 and EVENT_BOOK_DETAIL_DATA_LOADED is 247. Inserting,
     * removing or reordering a field shifts every code after it.
     */
    private static final AtomicInteger typeCounter=new AtomicInteger(170);

    /**
     * typeCounter must stay declared above the first code. Static fields initialize top to bottom,
     * so a counter declared lower would still be null here and class initialization would fail.
     */
    public static final int EVENT_CIRCLE_MESSAGES_RELOAD=typeCounter.getAndIncrement();

    public static final int EVENT_JOINED_CIRCLE_CHANGED=typeCounter.getAndIncrement();

    public static final int EVENT_CIRCLE_UNREAD_COUNT_CHANGED=typeCounter.getAndIncrement();

    public static final int EVENT_CIRCLE_APPLY_LIST_RELOAD=typeCounter.getAndIncrement();

    public static final int EVENT_CIRCLE_APPLY_AUDITED=typeCounter.getAndIncrement();

    public static final int EVENT_CIRCLE_RENAMED=typeCounter.getAndIncrement();

    public static final int EVENT_CIRCLE_NOTICE_UPDATED=typeCounter.getAndIncrement();

    public static final int EVENT_CIRCLE_MEMBERS_CHANGED=typeCounter.getAndIncrement();

    public static final int EVENT_GROUP_SHARED_BOOK_DOWNLOADED=typeCounter.getAndIncrement();
    public static final int EVENT_CIRCLE_LEFT_OR_DISSOLVED=typeCounter.getAndIncrement();
    public static final int eventRechargeSuccess=typeCounter.getAndIncrement();
    public static final int GROUP_RELOAD=typeCounter.getAndIncrement();
    public static final int EVENT_READ_TIME_UPLOADED=typeCounter.getAndIncrement();


    /**
     * The typeCodeN names follow the counter, so typeCodeN equals 169 + N. For example, typeCode14
     * is 183 and typeCode74 is 243.
     */
    public static final int typeCode14=typeCounter.getAndIncrement();
    public static final int typeCode15=typeCounter.getAndIncrement();
    public static final int typeCode16=typeCounter.getAndIncrement();
    public static final int EVENT_SHELF_OPEN_BOOK_BAG=typeCounter.getAndIncrement();
    public static final int typeCode18=typeCounter.getAndIncrement();
    public static final int typeCode19=typeCounter.getAndIncrement();
    public static final int typeCode20=typeCounter.getAndIncrement();

    public static final int EVENT_PHONE_BOUND_USER_CHANGED=typeCounter.getAndIncrement();
    public static final int eventPayFailed=typeCounter.getAndIncrement();
    public static final int EVENT_AUTO_LOGIN=typeCounter.getAndIncrement();
    public static final int EVENT_LOCAL_SCAN_PROGRESS=typeCounter.getAndIncrement();
    public static final int typeCode25=typeCounter.getAndIncrement();
    public static final int typeCode26=typeCounter.getAndIncrement();
    public static final int typeCode27=typeCounter.getAndIncrement();
    public static final int EVENT_READER_STYLE_CHANGED=typeCounter.getAndIncrement();

    public static final int READING_STATUS_TIMEOUT=typeCounter.getAndIncrement();

    public static final int SPEECH_INIT_TIMEOUT=typeCounter.getAndIncrement();

    public static final int EVENT_SPEECH_SLEEP_TIMER_TICK=typeCounter.getAndIncrement();

    public static final int EVENT_CHAPTER_PROGRESS_FADE_OUT=typeCounter.getAndIncrement();

    public static final int typeCode33=typeCounter.getAndIncrement();

    public static final int EVENT_SPEECH_SLEEP_TIMER_FINISHED=typeCounter.getAndIncrement();

    public static final int EVENT_HIDE_READER_LOADING=typeCounter.getAndIncrement();

    public static final int EVENT_SPLASH_CLICK_JUMP=typeCounter.getAndIncrement();

    /**
     * The Wi-Fi upload service started or failed: the code its listeners (ShareGroupBookActivity,
     * BookReadChoiceFontActivity) read.
     */
    public static final int EVENT_WIFI_SEND_STATE=typeCounter.getAndIncrement();

    public static final int EVENT_PHONE_BOUND_NEW_TEL=typeCounter.getAndIncrement();

    public static final int EVENT_USER_PROFILE_EDITED=typeCounter.getAndIncrement();

    public static final int EVENT_USER_INFO_CHANGED=typeCounter.getAndIncrement();

    public static final int EVENT_RECHECK_UNREAD_MESSAGES=typeCounter.getAndIncrement();

    public static final int typeCode42=typeCounter.getAndIncrement();

    public static final int typeCode43=typeCounter.getAndIncrement();

    public static final int typeCode44=typeCounter.getAndIncrement();

    public static final int EVENT_RELOAD_STORAGE_LIST=typeCounter.getAndIncrement();

    public static final int typeCode46=typeCounter.getAndIncrement();

    public static final int typeCode47=typeCounter.getAndIncrement();

    public static final int typeCode48=typeCounter.getAndIncrement();

    public static final int EVENT_BOOK_REWARD_SENT=typeCounter.getAndIncrement();

    public static final int EVENT_COMMENT_COUNTS_CHANGED=typeCounter.getAndIncrement();

    public static final int EVENT_PROFILE_BOUND_PHONE_CHANGED=typeCounter.getAndIncrement();

    public static final int typeCode52=typeCounter.getAndIncrement();

    public static final int typeCode53=typeCounter.getAndIncrement();

    public static final int typeCode54=typeCounter.getAndIncrement();

    public static final int eventCategoryChanged=typeCounter.getAndIncrement();

    public static final int EVENT_BOOK_UPLOAD_FINISHED=typeCounter.getAndIncrement();

    public static final int EVENT_THEME_SWITCHED_TO_DAY=typeCounter.getAndIncrement();

    public static final int eventVipSuccess=typeCounter.getAndIncrement();

    public static final int EVENT_LIBRARY_SAVED_TAB_CHANGED=typeCounter.getAndIncrement();

    public static final int EVENT_MESSAGE_CENTER_DOT_UPDATED=typeCounter.getAndIncrement();

    public static final int EVENT_NEW_INSTALL_LOGIN_CLOSED=typeCounter.getAndIncrement();

    public static final int EVENT_BACK_TO_SHELF_FROM_BOOK_END=typeCounter.getAndIncrement();

    public static final int typeCode63=typeCounter.getAndIncrement();

    public static final int typeCode64=typeCounter.getAndIncrement();

    public static final int typeCode65=typeCounter.getAndIncrement();

    public static final int typeCode66=typeCounter.getAndIncrement();

    public static final int EVENT_CARTOON_BATCH_CHAPTERS_HANDLED=typeCounter.getAndIncrement();

    public static final int EVENT_SHARE_TASK_CLICKED=typeCounter.getAndIncrement();

    public static final int EVENT_COMMUNITY_POSTS_LOAD_FINISHED=typeCounter.getAndIncrement();

    public static final int typeCode70=typeCounter.getAndIncrement();

    public static final int EVENT_COMMUNITY_PULL_REFRESH=typeCounter.getAndIncrement();

    public static final int EVENT_CLEAR_ALL_MESSAGES_ASKED=typeCounter.getAndIncrement();

    public static final int EVENT_PRIVATE_LETTERS_DELETED=typeCounter.getAndIncrement();

    public static final int typeCode74=typeCounter.getAndIncrement();

    public static final int EVENT_FRIEND_STATE_CHANGED=typeCounter.getAndIncrement();

    public static final int EVENT_REMOVE_INVITE_CODE_ROW=typeCounter.getAndIncrement();

    public static final int EVENT_USER_REWARD_RECEIVED=typeCounter.getAndIncrement();

    public static final int EVENT_BOOK_DETAIL_DATA_LOADED=typeCounter.getAndIncrement();

    // Codes added after EVENT_BOOK_DETAIL_DATA_LOADED, so the ones above keep their values.
    public static final int EVENT_BOOK_LIST_CHANGED=typeCounter.getAndIncrement();
    public static final int EVENT_HOBBY_CHANGED=typeCounter.getAndIncrement();
    public static final int EVENT_SKIN_CHANGED=typeCounter.getAndIncrement();
    /**
     * An alias rather than a new counter value, so THEME_CHANGED and EVENT_SKIN_CHANGED are both
     * 250 and a handler checking either one matches the same event.
     */
    public static final int THEME_CHANGED=EVENT_SKIN_CHANGED;
    public static final int MSG_ON_RESUME=typeCounter.getAndIncrement();
    public static final int checkStorageWhat=typeCounter.getAndIncrement();
    public static final int scanProgressWhat=typeCounter.getAndIncrement();
    public static final int typeDownloadTotal=typeCounter.getAndIncrement();
    public static final int userLoginWhat=typeCounter.getAndIncrement();
    /**
     * The last code taken from the counter, 256, so the codes span 170 to 256.
     */
    public static final int userLogoutWhat=typeCounter.getAndIncrement();
    // The order-paid event under the other name its callers use.
    public static final int typeRechargeSuccess=eventRechargeSuccess;

    /**
     * Volatile because getDeviceId reads it outside stateLock. Without it, a thread could see a
     * stale null after another thread has loaded the id.
     */
    private static volatile String cachedDeviceId = null;

    /**
     * Guards only the one-time load in getDeviceId, so that two threads cannot both generate and
     * save a new id.
     */
    private static Object stateLock = new Object();

    /**
     * Returns the cached id whenever ErrorDeviceChecker does not flag it. Loading runs only on the
     * path where the cached value is flagged and is still null, and the null check repeats inside
     * the lock so that one thread loads it.
     */
    public static String getDeviceId() {
        if (!ErrorDeviceChecker.isBlockedDeviceId(cachedDeviceId)) {
            return cachedDeviceId;
        }
        if (cachedDeviceId == null) {
            synchronized (stateLock) {
                if (cachedDeviceId == null) {
                    loadDeviceId();
                }
            }
        }
        return cachedDeviceId;
    }

    /**
     * Goes through getDeviceId, so the first call can still trigger a load and a save.
     */
    public static String getCachedDeviceId() {
        return getDeviceId();
    }

    /**
     * Same result as getCurrentTime: local time unless a stored server time differs from it by
     * more than four hours.
     */
    public static long getServerTimeMillis() {
        return getCurrentTime();
    }

    /**
     * 3 while the app shows its global (green) colour.
     */
    public static int getSkinType() {
        return ThemeUtil.getThemeColor() == GlobalConfig.GLOBAL_COLOR ? 3 : 0;
    }

    public String getVersion()
    {
        return getVersionName();
    }

    public String getAppVersion()
    {
        // The numeric version code as text, for example "5695" for version name 5.69.5.
        return String.valueOf(getVersionCode());
    }

    public String getVersionName()
    {
        // getVersionCode parses this same literal, so changing the name also changes the version
        // code.
        return "5.69.5";
    }

    public String getSdkVersion()
    {
        return getVersionName();
    }

    public String getApiVersion()
    {
        return "2.9.5";
    }

    /**
     * Server time as a "yyyy-MM-dd HH:mm:ss" string, read by getCurrentTime. While it is null or
     * empty, the local clock is used as is.
     */
    private final static AtomicReference<String> serverTime=new AtomicReference<>();

    /**
     * -1 means the app type resource has not been read yet. getAppType stores the parsed value
     * here so that later calls skip the resource lookup.
     */
    private final static AtomicInteger appType=new AtomicInteger(-1);

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully constructed
     * object.
     */
    private static volatile DeviceInfo instance = null;

    /**
     * Caches the Umeng id for this singleton. It is filled under deviceIdLock by getUmengDeviceId.
     */
    private String deviceId = null;

    private Object deviceIdLock=new Object();

    private final ThreadFactory threadFactory = new ThreadFactory() {

        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named POOL-COVER#1, POOL-COVER#2 and so on, counted per DeviceInfo
            // instance.
            return new Thread(r, "POOL-COVER#" + threadNumber.getAndIncrement());
        }

    };

    /**
     * Core and maximum size are both 4 and the queue is unbounded, so a fifth concurrent task
     * waits in the queue instead of starting another thread. The 10-second keep-alive therefore
     * never removes a core thread.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4,
            10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
            threadFactory);

    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private DeviceInfo() {
    }

    /**
     * Double-checked on an empty string rather than null, so an empty result from DeviceConfig is
     * fetched again on the next call.
     */
    public String getUmengDeviceId(){
        if(StringUtil.isEmpty(deviceId)){
            synchronized (deviceIdLock){
                if(StringUtil.isEmpty(deviceId)){
                    try {
                        deviceId= DeviceConfig.getDeviceId(SupperApplication.getInstance());
                    }catch (Exception e){
                        // A failed lookup stores "err". That value is not empty, so later calls
                        // return "err" without retrying.
                        deviceId="err";
                    }
                }
            }
        }
        return deviceId;
    }

    /**
     * Prefers the id already saved through UserManager. It generates and saves a new id only when
     * the saved one is empty or flagged by ErrorDeviceChecker. The "from" label in the end log
     * line records which of the two paths was taken.
     */
    private static void loadDeviceId() {
        Logger.e("DeviceUtils",TAG+"->loadDeviceId(),==========begin=========");
        String deviceId = UserManager.getDeviceId();
        String from;
        // A saved id that ErrorDeviceChecker flags is treated like a missing one and replaced.
        if (!StringUtil.isEmpty(deviceId) && !ErrorDeviceChecker.isBlockedDeviceId(deviceId)) {
            from = "ShareReference";
        } else {
            deviceId = IdGenerator.createDeviceId();
            // Saving the generated id lets the next process start take the ShareReference path and
            // keep the same id.
            UserManager.saveDeviceId(deviceId);
            from = "DeviceUtils";
        }
        cachedDeviceId = deviceId;
        Logger.e("DeviceUtils",TAG+"->loadDeviceId(),==========end=========,deviceId="+deviceId+",from="+from);
    }

    private static void writeLog(String source,String msg){
        ServerMessageTask.saveStatus(source,msg);
    }

    /**
     * Drops the dots and parses the remaining digits, so "5.69.5" becomes "5695" and returns 5695.
     */
    public static int getVersionCode(){
        String versionNumber="5.69.5".replace(".","");
        return Integer.parseInt(versionNumber);
    }

    /***
     * 写invoke log 异步
     * @param source 来源（地点）
     * @param msg 描述
     */
    public static void writeLogAsync(String source,String msg,DeviceCallback callback){
        // The write to ServerMessageTask.saveStatus is wrapped in a Runnable and passed to
        // SupperApplication.startNewThread2, with source and msg captured as given.
        SupperApplication.startNewThread2(()->{
            writeLog(source,msg);
        });
    }

    public static void logEvent(DeviceCallback callback,String source,String msg){
    }

    /**
     * Picks between the local clock and the stored server time. For example, with a server time
     * two hours off, the local time is returned. With a server time five hours off, the parsed
     * server time is returned. That parsed value is the moment in the string, not advanced by time
     * elapsed since it was stored.
     */
    public static long getCurrentTime(){
        String serverTimeStr=serverTime.get();
        if(StringUtil.isEmpty(serverTimeStr)){
            return System.currentTimeMillis();
        }
        long nowLong=System.currentTimeMillis();
        long svLong=0;
        try {
            svLong=DateUtil2.getMillonsByDateStr(serverTimeStr,"yyyy-MM-dd HH:mm:ss");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A parse failure leaves svLong at 0. Substituting the local time makes diff roughly 0, so
        // the local time is returned.
        if(svLong<=0){
            svLong=System.currentTimeMillis();
        }

        long diff=Math.abs(nowLong-svLong);

        // 3600000 ms per hour times 4 gives 14,400,000 ms. The l suffix keeps the product in long
        // arithmetic.
        long spaceTime=3600000l*4;
        // 4小时
        if(diff<=spaceTime){
            return nowLong;
        }
        // Reached only when the two clocks disagree by more than four hours.
        return svLong;
    }

    /**
     * The user load, the banner task and the book extra-info task are started in that order. Each
     * execute() only starts its task, so completion order is not fixed.
     */
    private  void startTasks(Context context){
        loadUser();
        new BannerTask(){}.execute();
        new InitBookExtraInfoTask(){}.execute();
    }

    private void loadUser(){
        // The constructor argument true is passed to LoadUserTask unchanged. Success handling is
        // routed through handleUser so that extra reporting can follow the base behaviour.
        LoadUserTask loadUserTask=new LoadUserTask(true){

            @Override
            protected void onSuccess(User result) {
                handleUser(result);
            }



            protected void handleUser(User user){
                // The base onSuccess runs first, even for a null user, so the default handling of
                // the result is kept before any statistics are sent.
                super.onSuccess(user);
                if(user==null){
                    return;
                }
                // Statistics are sent only for a user that came from the server, with the login
                // type text reported under PageKey.background. Locally loaded users are not
                // reported.
                if(this.getUsrFrom()!=null){
                    if(this.getUsrFrom()== ConfigSource.Server){
                        String stat  = LoadUserTask.getLoginTypeText(getLoginName(), user);
                        stat_tj(user,PageKey.background,null,stat,null);
                    }
                }
            }
        };
        loadUserTask.execute();
    }
    /**
     * null means not looked up yet. An empty string means the lookup ran and found no valid
     * address.
     */
    private String macAddress = null;

    /**
     * Not synchronized, so two threads can both run loadMacAddress. If the lookup throws, the
     * field stays null and the next call tries again.
     */
    public String getMacAddress() {
        if (macAddress == null) {
            loadMacAddress();
        }
        return macAddress;
    }

    /**
     * Checks the address saved through UserManager first and falls back to DeviceConfig.getMac.
     * Only a fresh address that passes isValidMac is saved back.
     */
    public void loadMacAddress() {
        try {
            String localMac = UserManager.getMacAddress();
            if (isValidMac(localMac)) {
                macAddress = localMac;
                return;
            }
            localMac = DeviceConfig.getMac(SupperApplication.getInstance());
            if (isValidMac(localMac)) {
                macAddress = localMac;
                // Saving means later launches take the early return above without asking
                // DeviceConfig again.
                UserManager.saveMacAddress(macAddress);
            } else {
                // Storing "" instead of leaving null stops getMacAddress from repeating the lookup
                // in this process.
                macAddress = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whitespace is removed, then the address must be 17 characters with six hex pairs joined by
     * separators. For example, "00:1A:2B:3C:4D:5E" strips to "001A2B3C4D5E", loses its zeros to
     * become "1A2B3C4D5E", and is accepted.
     */
    private boolean isValidMac(String mac) {
        if (StringUtil.isEmpty(mac)) {
            return false;
        }
        String newMac = mac.replaceAll("\\s", "");
        if (newMac.length() != 17) {
            return false;
        }
        if (!newMac.matches("^([0-9a-fA-F]{2})(([:|-][0-9a-fA-F]{2}){5})$")) {
            return false;
        }
        String newMac2 = newMac.replaceAll(":", "").replaceAll("-", "");
        // Removing every zero rejects an all-zero address, because "00:00:00:00:00:00" ends up
        // empty.
        newMac2 = newMac2.replaceAll("0", "");
        if (StringUtil.isEmpty(newMac2)) {
            return false;
        }
        if (newMac2.equals("123456789012")) {
            return false;
        }
        // Rejects repeated-digit addresses such as "AA:AA:AA:AA:AA:AA", which reduces to
        // "AAAAAAAAAAAA".
        if (isAllSameChar(newMac2)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Counts the characters that equal the first one after lowercasing, so "aA" counts as all the
     * same. An empty string counts as all the same, which makes the caller reject it.
     */
    private boolean isAllSameChar(String str) {
        if (StringUtil.isEmpty(str)) {
            return true;
        }
        char[] chars = str.toLowerCase().toCharArray();
        char pre = chars[0];
        int equalSize = 0;
        for (int i = 0; i < chars.length; i++) {
            if (pre == chars[i]) {
                equalSize++;
            }
        }

        return equalSize == chars.length;
    }

    /**
     * The two steps sit in separate try blocks, so an exception while starting tasks does not
     * prevent the MAC lookup.
     */
    public void initialize(){
        try {
            startTasks(SupperApplication.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the app type from the app_type string resource once and caches it in appType.
     */
    public static int getAppType(){
        if(appType.get()>=0){
            return appType.get();
        }
        Context context= SupperApplication.getInstance();
        // Returns 0 without caching while no application context exists, so a later call can still
        // read the resource.
        if(context==null){
            return 0;
        }
        String appTypeConfigStr=context.getResources().getString(R.string.app_type);
        int type=0;
        try {
            type=Integer.parseInt(appTypeConfigStr);
        }catch (Exception e){
            // Non-numeric text leaves type at 0, and that 0 is cached like a real value.
            e.printStackTrace();
        }
        appType.set(type);
        return type;
    }

    /**
     * Double-checked locking on the class object, relying on the volatile instance field, so that
     * concurrent first calls create one object.
     */
    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    private String language=null;

    private String deviceType=null;

    /**
     * Caches the default locale's language code, for example "en", after the first non-empty
     * result. It is not refreshed if the locale changes later in the process.
     */
    public String getLanguage(){
        if(StringUtil.isEmpty(language)){
            Locale locale= Locale.getDefault();
            if(locale!=null){
                language=locale.getLanguage();
            }
        }
        return language;
    }
    /**
     * Computes "AndroidPad" or "Android" from DensityUtil.isTablet once. If that check throws, the
     * device is cached as "Android".
     */
    public String getDeviceType(){

        if(StringUtil.isEmpty(deviceType)){

            boolean isTablet=false;

            try {
                isTablet= DensityUtil.isTablet(SupperApplication.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }

            deviceType=isTablet?"AndroidPad":"Android";
        }

        return deviceType;
    }

}
