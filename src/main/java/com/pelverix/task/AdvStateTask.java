/*
 * Decides whether ads should be shown, both by a background check against the server and by a fast
 * local check over stored expiry times. queryAdvResult runs in the background: a VIP with free
 * time, or a closed local ad switch, gives false, and otherwise the server's close flag decides.
 * Each decided result is saved through UserManager and stamps lastLoadTime. getAdvState reads the
 * stored expiry strings, turns them into an AdConfig through parseAdvState and formatFreeRemain,
 * and caches the answer for 20 ms. appStartTime is used only for logging.
 */
package com.pelverix.task;

import ad.model.AdConfig2;
import app.api.ApiClient;
import app.api.ServerApi;
import handler.AppHandler;
import com.core.sdk.core.Logger;
import com.pelverix.model.AdConfig;
import com.pelverix.model.AdvSwitch;
import com.pelverix.model.AppConfig;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.util.UserManager;
import kit.DateUtil2;
import kit.ExceptionUtil;
import kit.StringUtil;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 广告展示状态task
 */
public class AdvStateTask extends AppHandler
{
    private final String from;
    /**
     * Shared by all instances; stays 0 until a first result is decided, so callers can tell
     * whether a check has completed.
     */
    private static final AtomicLong lastLoadTime = new AtomicLong(0);

    /**
     * Overwritten by every constructor call, so it holds the time of the most recent task
     * creation.
     */
    private static volatile long appStartTime=0;

    private static final String TAG=AdvStateTask.class.getSimpleName();

    @Override
    protected Object doInBackground() throws Exception
    {
        return queryAdvResult();
    }

    public static long getLastLoadTime() {
        return lastLoadTime.get();
    }

    public AdvStateTask(String from)
    {

        markAppStart();
        this.from = from;
    }

    protected AdConfig2 queryAdvResult() throws Exception
    {
        AdConfig2 adConfig=new AdConfig2();
        VipInfo vipInfo= UserManager.getVipInfo();
        // VIP counts only with positive free time; a null VipInfo is treated as non-VIP.
        boolean vipIsValid=vipInfo!=null&&vipInfo.getVipFreeTime()>0;
        if(!(vipIsValid))
        {
            boolean f= AdvSwitch.adv_is_opened();
            if(f)
            {
                try
                {
                    // The server flag is inverted into the result: closed means false.
                    boolean closeFlag=ServerApi.getInstance().isSpecificAdClosed();
                    long timeMillis2 = System.currentTimeMillis();
                    lastLoadTime.set(timeMillis2);
                    adConfig.setResult(!closeFlag);
                    Logger.e("ADV_LOAD_FLAG",TAG+"->doInBackground(),from="+from+",是否关闭广告="+closeFlag);
                    UserManager.saveAdvShowFlag(adConfig.isResult());
                }
                catch (Exception e)
                {
                    // On failure, lastLoadTime and the saved flag stay unchanged and the returned
                    // config keeps AdConfig2's default result.
                    Logger.e("ADV_LOAD_FLAG",TAG+"->doInBackground(),from="+from+",err="+ExceptionUtil.getStackTrace(e));
                    e.printStackTrace();
                }
            }
            else
            {

                // With the local ad switch off, ads are hidden without asking the server.
                adConfig.setResult(false);
                long timeMillis2 = System.currentTimeMillis();
                lastLoadTime.set(timeMillis2);
                Logger.e("ADV_LOAD_FLAG",TAG+"->doInBackground(),from="+from+",state=false,用VIP用户");
                UserManager.saveAdvShowFlag(adConfig.isResult());
            }
        }
        else
        {
            adConfig.setResult(false);
            long timeMillis2 = System.currentTimeMillis();
            lastLoadTime.set(timeMillis2);
            Logger.e("ADV_LOAD_FLAG",TAG+"->doInBackground(),from="+from+",state=false,用VIP用户");
            UserManager.saveAdvShowFlag(adConfig.isResult());
        }
        return adConfig;
    }

    public static boolean isFreeTimeValid()
    {
        // Missing or unparsable expiry strings give 0, so they count as not valid.
        long et=getExpireTime();
        long timeMillis2 = System.currentTimeMillis();
        return timeMillis2 < et;
    }

    public static long getExpireTime()
    {
        String expireTime=UserManager.getAdvExpireTime();
        if(StringUtil.isNotEmpty(expireTime))
        {
            try
            {
                // Expects the "yyyy-MM-dd HH:mm:ss" layout; any other layout falls to the catch
                // and ends at 0.
                return DateUtil2.getMillonsByDateStr(expireTime,"yyyy-MM-dd HH:mm:ss");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return 0;
    }

    private static void markAppStart()
    {
        appStartTime=System.currentTimeMillis();
    }

    private static volatile AdConfig cachedAdvState=null;
    private static volatile long cachedAtTime=0;

    public static AdConfig getAdvState() {
        long curTime = System.currentTimeMillis();
        //对很短时间内（不超过20ms）的重复调用做缓存，防止频繁计算
        if(cachedAdvState!=null&&Math.abs(curTime-cachedAtTime)<=20)return cachedAdvState;
        String expireTime = UserManager.getAdvExpireTime();
        String expireTimeByLookVideo = UserManager.getExpireTimeByLookVideo();//看小视频时间
        Logger.e(TAG, "expireTime=" + expireTime+",expireTimeByLookVideo="+expireTimeByLookVideo);
        boolean needCheckLookVideo = true;
        boolean needCheckFull = true;
        AdConfig ati = null;
        // Sources in order of precedence: global free, then the full ad-free expiry, then the
        // video-reward expiry. A later source replaces ati, and fromType records which one won: 4,
        // 8, 2, or 0 for the default.
        if (User.hasGlobalFree()) {//新用户全场免广告
            ati = new AdConfig();
            ati.setTips("新用户全场免广告~");
            ati.setNeedShowAdv(false);
            ati.setFromType(4);
            needCheckLookVideo = false;
            needCheckFull = false;
        }

        if (needCheckFull&&StringUtil.isNotEmpty(expireTime)) {
            ati = parseAdvState(expireTime, 1);
            ati.setFromType(8);
            // If the full expiry already hides ads, the video expiry is not consulted.
            if (!ati.isNeedShowAdv()) {//不需要展示广告
                needCheckLookVideo = false;
            }
        }
        if (needCheckLookVideo&&StringUtil.isNotEmpty(expireTimeByLookVideo)) {
            ati = parseAdvState(expireTimeByLookVideo, 2);
            ati.setFromType(2);
        }
        // Any result that still shows ads is replaced by a plain default with empty tips, so a
        // source's tips survive only when ads are hidden.
        if (ati == null||ati.isNeedShowAdv()) {
            ati = new AdConfig();
            ati.setTips("");
            ati.setNeedShowAdv(true);
            ati.setFromType(0);
        }

        String curTime2=DateUtil2.formatDate(curTime, "yyyy-MM-dd HH:mm:ss");
        String appStartTime2=DateUtil2.formatDate(appStartTime, "yyyy-MM-dd HH:mm:ss");
        Logger.e(TAG,"curTime="+curTime2+",appStartTime="+appStartTime2
                +",expireTimeByLookVideo="+expireTimeByLookVideo
                +",ati.showAdv="+ati.isNeedShowAdv()
                +",ati.tips="+ati.getTips()
        );
        // Written last, so a call within the next 20 ms returns this same object.
        cachedAdvState=ati;
        cachedAtTime=curTime;
        return ati;
    }

    /**
     * Counts whole days, rounded down. With 36 hours left this gives 1 day; with 10 hours left it
     * gives 0 days and the "less than 1 day" text. It returns an empty string once the expiry has
     * passed.
     */
    private static String formatFreeRemain(long et, long curTime2) {
        if (curTime2 >= et) return "";
        try {
            long interval = Math.abs((et - curTime2));
            long days = interval / (1000 * 60 * 60 * 24);
            String tips = days == 0 ? String.format(Locale.CHINA, "免广告特权不足%d天", 1) : String.format(Locale.CHINA, "免广告特权还剩%d天", days);
            return tips;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * from selects the tips: 2 is the video-reward expiry, with minutes taken from AppConfig, and
     * 1 is the full expiry, with days remaining. A year of 9999 or more, as in "9999-12-31
     * 23:59:59", means permanently ad-free.
     */
    private static AdConfig parseAdvState(String et, int from) {
        long et2 = 0;
        String tips = "";
        String year = null;
        boolean alwaysNoAdv=false;
        boolean showAdv = true;
        try {
            // A string of four characters or fewer has no year prefix and goes straight to date
            // parsing.
            if (et.length() > 4) {
                year = et.substring(0, 4);
            }
            if (year != null && Integer.valueOf(year) >= 9999) {
                tips = "永久免广告中";
                alwaysNoAdv = true;
                showAdv = false;
            } else {
                long expireMillis = DateUtil2.getMillonsByDateStr(et, "yyyy-MM-dd HH:mm:ss");
                long curTime2 = System.currentTimeMillis();
                boolean expired=ApiClient.isTimeExpired();
                // When isTimeExpired is false, ads are shown whatever the expiry. Only when it is
                // true does the expiry decide, and ads return once now passes it.
                showAdv=expired ? curTime2>expireMillis : true;
                if (from == 2) {
                    if (!showAdv) {
                        AppConfig appConfig=UserManager.getAppConfig();
                        tips = String.format(Locale.getDefault(), "正在享受%d分钟免广告特权", appConfig.getAdMinutes());
                        // Remaining free time in milliseconds; an expiry 30 minutes ahead gives
                        // 1,800,000.
                        et2=expireMillis - curTime2;
                    }
                } else if (from == 1) {
                    if (!showAdv) {
                        tips = formatFreeRemain(expireMillis, curTime2);
                        et2=expireMillis - curTime2;
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure keeps the defaults, so ads are shown with empty tips and zero free
            // time.
            e.printStackTrace();
        }
        AdConfig adConfig=new AdConfig();
        adConfig.setTips(tips);
        adConfig.setFreeTime(et2);
        adConfig.setAlwaysNoAdv(alwaysNoAdv);
        adConfig.setNeedShowAdv(showAdv);
        return adConfig;

    }



}
