/*
 * Keeps the app's persisted settings and cached server data in one SharedPreferences file, offered
 * as static getter and setter pairs. init must run before nearly every other method, because most
 * of them use prefs without a null check; only a few guard against an unopened store and return a
 * default. Complex values such as the user, configs, records and lists are stored as JSON through
 * GsonUtil and parsed back on read. Missing or unparsable text gives a default object, an empty
 * collection or null, depending on the method. Several values are also held in static fields so
 * that later reads skip parsing, and the matching setters update those fields. Many keys carry a
 * user ID, book ID or caller tag as a suffix, so one setting becomes a family of keys.
 */
package com.pelverix.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.core.sdk.core.Logger;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.ConfigExecutor;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.ApprenticeInviteInfo;
import com.pelverix.model.AppConfig;
import com.pelverix.model.AppConfig2;
import com.pelverix.model.GoldConfig;
import com.pelverix.model.HomeItem;
import com.pelverix.model.OpenLimitConfig;
import com.pelverix.model.ReadRecord;
import com.pelverix.model.ReadRewardLimit;
import com.pelverix.model.ShareRecord;
import com.pelverix.model.ShowFlags;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.pay.PayType;
import com.pelverix.task.AdvStateTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import ad.model.AdConfig;
import pay.DiscountInfo;
import hobby.HobbyType;
import app.response.IrcInfo;
import kit.DateUtil2;
import kit.GsonUtil;
import kit.Md5Util;
import kit.StringUtil;
import pub.devrel.easypermissions.EasyPermissions;
import app.stat.PageKey;

public class AppPreferences {

    /**
     * The one store behind every method, null until init opens it; methods that skip the null
     * check throw NullPointerException if called earlier.
     */
    static SharedPreferences prefs = null;
    /**
     * Held while the user JSON is read or written and while the ShowFlags JSON is written, so a
     * parse in getUserInfo can't interleave with the cache update and commit in setUserInfo.
     */
    private static final Object lock = new Object();
    /**
     * Parsed user cached by getUserInfo and replaced by setUserInfo; volatile so the unlocked fast
     * path in getUserInfo sees a user published under the lock by another thread.
     */
    static volatile User userInfo = null;
    private static final String TAG = AppPreferences.class.getSimpleName();
    /**
     * In-memory reading record; once set, getReadRecord returns this same object without touching
     * storage, so changes a caller makes to it are seen by later callers even before setReadRecord
     * persists them.
     */
    private static volatile ReadRecord readRecord;
    /**
     * Filled only by setGlobalConfig; while it stays null, getGlobalConfig parses storage again on
     * each call.
     */
    private static volatile AppConfig appConfig = null;
    /**
     * Filled only by setUmengConfig; until then the getter parses storage on every call.
     */
    private static volatile AppConfig2 umengConfig = null;
    /**
     * Cache for getCircleRewardConfig, set on a successful parse or by the setter, and cleared
     * when the setter receives null.
     */
    private static volatile OpenLimitConfig circleRewardConfig;
    /**
     * Filled from storage on the first getLastReadBookId call and overwritten by
     * setLastReadBookId.
     */
    private static String lastReadBookId = null;
    /**
     * Switch read and written by getFlag and setFlag; it is never stored, so it starts as true
     * each time the process starts.
     */
    private static final AtomicBoolean flag = new AtomicBoolean(true);
    /**
     * Caches the advert switch so that isAdvertEnabled reads storage once and then answers from
     * memory.
     */
    private static final AtomicInteger advertState = new AtomicInteger(-1);//-1=初始状态，0=关闭，1=打开

    /**
     * The key ends with the current user's ID, so each account keeps its own value; with no stored
     * user the suffix is empty, and every logged-out state shares one key. commit writes
     * synchronously, and any failure, including an unopened store, is only printed.
     */
    public static void setFocusDonYin(boolean isFocus) {
        try {
            User user = getUserInfo();
            String uId = user != null ? user.getUserID() : "";
            prefs.edit().putBoolean("FOCUS_DON_YIN_" + uId, isFocus).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same per-user key as setFocusDonYin, false by default; unlike the setter it has no
     * try block, so an unopened store throws here.
     */
    public static boolean isFocusDonYin() {
        User user = getUserInfo();
        String uId = user != null ? user.getUserID() : "";
        return prefs.getBoolean("FOCUS_DON_YIN_" + uId, false);
    }

    /**
     * The key joins user ID and task ID with an underscore; for example, user u1 and task 7 give
     * TASK_FINISH_STATUS_u1_7. apply updates memory at once and writes to disk asynchronously.
     */
    public static void setTaskFinished(int taskId, boolean isFinished) {
        try {
            User user = getUserInfo();
            String uId = user != null ? user.getUserID() : "";
            prefs.edit().putBoolean("TASK_FINISH_STATUS_" + uId + "_" + taskId, isFinished).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the key scheme of setTaskFinished; a task never recorded, or recorded under another
     * user, reads as false.
     */
    public static boolean isTaskFinished(int taskId) {
        User user = getUserInfo();
        String uId = user != null ? user.getUserID() : "";
        return prefs.getBoolean("TASK_FINISH_STATUS_" + uId + "_" + taskId, false);
    }

    public static void setDisplayCircleStatementPop(boolean displayCircleStatementPop) {
        try {
            prefs.edit().putBoolean("KEY_DISPLAY_CIRCLE_STATEMENT_POP", displayCircleStatementPop).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives false both when the key is absent and when the read throws.
     */
    public static boolean isDisplayCircleStatementPop() {
        boolean r = false;
        try {
            r = prefs.getBoolean("KEY_DISPLAY_CIRCLE_STATEMENT_POP", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * The category ID is appended with no separator, and a null categoryId becomes the text "null"
     * through string concatenation.
     */
    public static void setEnteredCircle(String categoryId) {
        try {
            String key = "KEY_ENTERED_CIRCLE" + categoryId;
            prefs.edit().putBoolean(key, true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An absent key gives false, but a read that throws gives true, so with an unopened store
     * every circle counts as entered.
     */
    public static boolean isEnteredCircle(String categoryId) {
        try {
            String key = "KEY_ENTERED_CIRCLE" + categoryId;
            return prefs.getBoolean(key, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns the cached object when there is one; otherwise parses the stored JSON and caches the
     * result only if parsing yields an object. Missing, blank or unparsable text returns null
     * without caching, so the next call tries storage again.
     */
    public static OpenLimitConfig getCircleRewardConfig() {
        if (circleRewardConfig != null) {
            return circleRewardConfig;
        }
        String json = prefs.getString("KEY_CIRCLE_REWARD_CONF", null);
        OpenLimitConfig rewardConfig = null;
        if (!(json == null || json.trim().length() == 0)) {
            try {
                rewardConfig = GsonUtil.getGson().fromJson(json, OpenLimitConfig.class);
            } catch (Exception e) {
            }
            if (rewardConfig != null) {
                circleRewardConfig = rewardConfig;
            }
        }
        return rewardConfig;
    }

    /**
     * A null argument clears the cache and stores an empty string, which the getter treats as
     * absent, so the next read returns null.
     */
    public static void setCircleRewardConfig(OpenLimitConfig circleRewardConfig) {

        try {
            String json = "";
            if (circleRewardConfig != null) {
                json = GsonUtil.getGson().toJson(circleRewardConfig);
                AppPreferences.circleRewardConfig = circleRewardConfig;
            } else {
                AppPreferences.circleRewardConfig = null;
            }
            prefs.edit().putString("KEY_CIRCLE_REWARD_CONF", json).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null. When nothing is stored or parsing fails, a new ReadRecord is created and
     * cached but not written back, so it reaches storage only through setReadRecord.
     */
    public static ReadRecord getReadRecord() {
        if (readRecord != null) {
            return readRecord;
        }
        ReadRecord resultRecord = null;

        try {
            String json = prefs.getString("KEY_BAO_XIANG_READ_RECORD", null);
            if (StringUtil.isNotEmpty(json)) {
                resultRecord = GsonUtil.getGson().fromJson(json, ReadRecord.class);
            }
        } catch (Exception e) {

        }

        if (resultRecord == null) {
            resultRecord = new ReadRecord();
        }

        readRecord = resultRecord;

        return resultRecord;
    }

    /**
     * Null clears the cache and stores an empty string, so the next getReadRecord builds a fresh
     * record instead of reusing the old one.
     */
    public static void setReadRecord(ReadRecord readRecord) {

        try {
            String json = "";
            if (readRecord != null) {
                json = GsonUtil.getGson().toJson(readRecord);
                AppPreferences.readRecord = readRecord;
            } else {
                AppPreferences.readRecord = null;
            }
            prefs.edit().putString("KEY_BAO_XIANG_READ_RECORD", json).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The install counts as new only when none of four keys exists: the last sent hobby tag, the
     * hobby-selected flag, the last install version code and the user info. contains checks
     * presence, not content, so the empty user string that setUserInfo(null) stores still marks an
     * existing install. Returns false before init.
     */
    public static boolean isNewInstall() {

        if (prefs == null) {
            return false;
        }

        boolean hasHobbyTagId = false;
        boolean hasHobbySelected = false;
        boolean hasInstallVersionCode = false;
        boolean hasUserInfo = false;

        hasHobbyTagId = prefs.contains("KEY_HOBBY_LAST_SEND_TAG_ID");

        hasHobbySelected = prefs.contains("hobby_selected");

        hasInstallVersionCode = prefs.contains("KEY_LAST_INSTALL_VERSION_CODE");

        hasUserInfo = prefs.contains("KEY_USER_INFO");

        return !hasHobbyTagId && !hasHobbySelected && !hasInstallVersionCode && !hasUserInfo;
    }

    /**
     * Double-checked locking on the class opens the store once; the inner null check stops a
     * thread that waited on the lock from opening it again. MODE_MULTI_PROCESS asks the platform
     * to reload the file when another process changes it.
     */
    public static void init(Context context) {
        if (prefs == null) {
            synchronized (AppPreferences.class) {
                if (prefs == null) {
                    prefs = context.getSharedPreferences("com_ireader_city_you_qi", Context.MODE_MULTI_PROCESS);

                    try {
                        // isNewInstall runs only after prefs is assigned, because it returns false
                        // for a null store. On a new install it stores now plus 3 × 24 × 60 × 60 ×
                        // 1000 = 259,200,000 ms, a moment three days ahead; the int product fits
                        // before it is widened to long.
                        if (isNewInstall()) {
                            long nowTime = System.currentTimeMillis();
                            prefs.edit().putLong("key_user_install_time_3days", nowTime + 3 * 24 * 60 * 60 * 1000).apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Returns -1 both when nothing is stored and before init, so callers can't tell the two apart.
     */
    public static int getImeiUploadStatus() {
        if (prefs != null) {
            return prefs.getInt("KEY_IMEI_UPLOAD_STATUS", -1);
        }
        return -1;
    }

    public static void setImeiUploadStatus(int status) {
        if (prefs != null) {
            prefs.edit().putInt("KEY_IMEI_UPLOAD_STATUS", status).commit();
        }
    }

    /**
     * One key per book; 0 means the header was never closed for that book, and the setter records
     * the current wall-clock time.
     */
    public static long getBookCircleMsgHeadCloseTime(String bkId) {
        return prefs.getLong("KEY_BOOK_CIRCLE_MSG_HEAD_CLOSE_TIME_" + bkId, 0L);
    }

    public static void setBookCircleMsgHeadCloseTime(String bkId) {
        try {
            prefs.edit().putLong("KEY_BOOK_CIRCLE_MSG_HEAD_CLOSE_TIME_" + bkId, System.currentTimeMillis()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to the value of HobbyType.woman when no tag has been stored yet.
     */
    public static int getHobbyLastSendTagId() {
        return prefs.getInt("KEY_HOBBY_LAST_SEND_TAG_ID", HobbyType.woman.getValue());
    }

    public static void setHobbyLastSendTagId(int hobbyTagId) {
        // Storing this key also makes isNewInstall return false on later launches.
        prefs.edit().putInt("KEY_HOBBY_LAST_SEND_TAG_ID", hobbyTagId).commit();
    }

    /**
     * A long per book, kept under "_UID_" plus the book ID; 0 when absent.
     */
    public static long getUid(String bookId) {
        return prefs.getLong("_UID_" + bookId, 0L);
    }

    public static void setUid(String bookId, long uid) {
        prefs.edit().putLong("_UID_" + bookId, uid).commit();
    }

    /**
     * The return inside finally replaces a null parse result with an empty map, which covers both
     * a thrown exception and JSON text that parses to null; missing or empty text also gives an
     * empty map, so callers never receive null.
     */
    public static Map<String, String> getAdvShowedMap() {
        String json = prefs.getString("KEY_ADV_SHOWED_MAP", "");
        Map<String, String> map = null;
        if (StringUtil.isEmpty(json)) {
            return new HashMap<>();
        }
        try {

            map = GsonUtil.getGson().fromJson(json,
                    new TypeToken<Map<String, String>>() {
                    }.getType());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (map == null) {
                return new HashMap<>();
            }
        }
        return map;
    }

    /**
     * An advert is identified by the MD5 of its image URL, so two items sharing an image count as
     * one, and an item whose image changes counts as unseen.
     */
    public static boolean isAdvShowed(HomeItem advItem) {
        if (advItem == null) {
            return false;
        }
        String key = Md5Util.toMd5(advItem.getImg());
        Map<String, String> map = getAdvShowedMap();
        return map.containsKey(key);
    }

    /**
     * The set is capped by clearing it entirely once it holds 50 entries and then adding the new
     * key; for example, with 50 stored, the next mark leaves just 1. Values are empty strings, so
     * the map works as a set.
     */
    public static void markAdvShowed(HomeItem advItem) {
        if (advItem == null) {
            return;
        }
        Map<String, String> map = getAdvShowedMap();
        if (map.size() >= 50) {
            map.clear();
        }
        map.put(Md5Util.toMd5(advItem.getImg()), "");
        try {
            String json = GsonUtil.getGson().toJson(map);
            prefs.edit().putString("KEY_ADV_SHOWED_MAP", json).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isHobbyListDownloaded() {
        return prefs.getBoolean("KEY_HOBBY_LIST_DOWNLOADED", false);
    }

    public static void setHobbyListDownloaded() {
        prefs.edit().putBoolean("KEY_HOBBY_LIST_DOWNLOADED", true).commit();
    }

    public static void setBgLocalPath(String path) {
        prefs.edit().putString("bg_local_path", path).commit();
    }

    public static boolean isHobbySelected() {
        return prefs.getBoolean("hobby_selected", false);
    }

    /**
     * Besides storing the flag, uploads a stat event labelled with the given label.
     */
    public static void setHobbySelected(boolean hobbySelected, String label) {
        Logger.e(TAG, "setHobbySelected(" + label + ")");
        // This key is also one of the markers isNewInstall checks, so selecting a hobby makes
        // later launches count as not new.
        prefs.edit().putBoolean("hobby_selected", hobbySelected).commit();
        SupperApplication.uploadStat(PageKey.background.name(), GlobalConfig.STAT("偏好标记_" + label));
    }

    public static long getLastPullBuiltInTime() {
        return (prefs.getLong("KEY_LastPullBuiltInTime", 0L));
    }

    /**
     * Records the current wall-clock time; until this is called, getLastPullBuiltInTime returns 0.
     */
    public static void setLastPullBuiltInTime() {
        prefs.edit().putLong("KEY_LastPullBuiltInTime", System.currentTimeMillis()).commit();
    }

    public static long getUserUploadNotesLastTime() {
        return (prefs.getLong("userUploadNotesLastTime", 0L));
    }

    public static void setUserUploadNotesLastTime() {
        prefs.edit().putLong("userUploadNotesLastTime", System.currentTimeMillis()).commit();
    }

    /**
     * 0 means no sync time has been recorded; setUserSyncTime stores the current wall-clock time.
     */
    public static long getUserSyncTime() {
        return prefs.getLong("key-user-sync-time", 0l);
    }

    public static void setUserSyncTime() {
        prefs.edit().putLong("key-user-sync-time", System.currentTimeMillis()).commit();
    }

    /**
     * Returns null when nothing is stored for the user or parsing fails; the key puts the user ID
     * first.
     */
    public static ShareRecord getShareRecord(String userId) {
        String json = prefs.getString(userId + "_KEY_SHARE_COUNT_RECORD", null);
        ShareRecord record = null;
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        try {
            record = GsonUtil.getGson().fromJson(json, ShareRecord.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return record;
    }

    /**
     * Keeps one daily counter per user. A missing record, or one whose yyyyMMdd date differs from
     * today's, restarts at 0 before the increment. The result is kept between 1 and maxCount: with
     * maxCount 3 and a count of 3, newVal 4 is stored as 3. A count of Integer.MAX_VALUE overflows
     * to a negative and becomes 1. If maxCount is 0 or less, the second branch stores maxCount
     * itself.
     */
    public static void increaseShareCount(String userId) {
        ShareRecord record = getShareRecord(userId);
        String curDate = DateUtil2.formatDate(System.currentTimeMillis(), "yyyyMMdd");
        if (record == null) {
            record = new ShareRecord(curDate, 0);
        } else if (!curDate.equals(record.getShareDate())) {
            record = new ShareRecord(curDate, 0);
        }
        // getUmengConfig falls back to a new AppConfig2 and never returns null, so no null check
        // is needed before reading the limit.
        int maxCount = AppPreferences.getUmengConfig().getMaxShareCount();
        int newVal = record.getShareCount() + 1;
        if (newVal <= 0) {
            newVal = 1;
        } else if (newVal > maxCount) {
            newVal = maxCount;
        }
        record.setShareCount(newVal);
        String json = GsonUtil.getGson().toJson(record);
        prefs.edit().putString(userId + "_KEY_SHARE_COUNT_RECORD", json).commit();
    }

    /**
     * The key is the user ID followed by "bind"; false when never set.
     */
    public static boolean isBound(String userId) {
        return prefs.getBoolean(userId + "bind", false);
    }

    public static void setBound(String userId, boolean yes) {
        prefs.edit().putBoolean(userId + "bind", yes).commit();
    }

    /**
     * The key is the open ID followed by "recharge", separate from the lowercased per-user key
     * that isRecharged and setRecharged use.
     */
    public static boolean isRechargedFor(String openId) {
        return prefs.getBoolean(openId + "recharge", false);
    }

    /**
     * The fast path returns the cached user without locking. Otherwise, under lock, it reads the
     * JSON: missing or blank text returns null, and a failed parse also yields null. A parsed user
     * is cached and has its success flag set to "false" before being returned; this reset happens
     * only on a load from storage, not for a user cached by setUserInfo. Every caller gets the
     * same cached object.
     */
    public static User getUserInfo() {
        if (userInfo != null) {
            return userInfo;
        }
        User user = null;
        synchronized (lock) {
            String userJson = prefs.getString("KEY_USER_INFO", null);
            if (userJson == null || userJson.trim().length() == 0) {
                return null;
            }
            try {
                user = GsonUtil.getGson().fromJson(userJson, User.class);
            } catch (Exception ex) {
            }

            if (user != null) {
                AppPreferences.userInfo = user;

                user.setIsSuccess("false");
            }

        }
        return user;
    }

    /**
     * Replaces both the cache and the stored JSON under the same lock as getUserInfo. A null user
     * first clears the VIP info and then stores an empty string, which getUserInfo treats as no
     * user; from is only logged.
     */
    public static void setUserInfo(User user, String from) {
        Logger.e(TAG, "setUserInfo(),from=" + from);
        synchronized (lock) {
            String userJson = "";
            if (user != null) {
                userJson = GsonUtil.getGson().toJson(user);
                AppPreferences.userInfo = user;
            } else {
                setVipInfo(null);
                AppPreferences.userInfo = null;
            }
            prefs.edit().putString("KEY_USER_INFO", userJson).commit();
        }
    }

    /**
     * Null or blank paths are ignored, keeping the previous value.
     */
    public static void setAppRootDir(String path) {
        if (path == null || path.trim().length() == 0) {
            return;
        }
        prefs.edit().putString("KEY_APP_ROOT_DIR_2", path).commit();
    }

    public static String getAppRootDir() {
        return prefs.getString("KEY_APP_ROOT_DIR_2", null);
    }

    public static String getFirstChannelName() {
        return prefs.getString("KEY_FIRST_CHANNEL_NAME", null);
    }

    /**
     * Null or blank names are ignored, so an earlier stored channel name can't be erased through
     * this method.
     */
    public static void setFirstChannelName(String channelName) {
        if (channelName == null || channelName.trim().length() == 0) {
            return;
        }
        prefs.edit().putString("KEY_FIRST_CHANNEL_NAME", channelName).commit();
    }

    /**
     * Defaults to true, so push counts as on until it is turned off.
     */
    public static boolean isOpenUmengPush() {
        return prefs.getBoolean("KEY_OPEN_UMENG_PUSH_STATUS", true);
    }

    public static void setOpenUmengPush(boolean openUmengPush) {
        prefs.edit().putBoolean("KEY_OPEN_UMENG_PUSH_STATUS", openUmengPush).commit();
    }

    /**
     * Falls back to "xiaoyan" when no speaker was chosen; the setter ignores blank names.
     */
    public static String getTtsSpeakerName() {
        return prefs.getString("KEY_TTS_SPEAKER_NAME", "xiaoyan");
    }

    public static void setTtsSpeakerName(String speakerName) {
        if (speakerName == null || speakerName.trim().length() == 0) {
            return;
        }
        prefs.edit().putString("KEY_TTS_SPEAKER_NAME", speakerName).commit();
    }

    public static int getTtsSpeedNum() {
        return prefs.getInt("KEY_TTS_SPEED_NUM", 50);
    }

    /**
     * Raises speeds at or below 10 to 10; for example, 5 and 10 both store 10, and 60 stays 60. No
     * upper bound is applied here.
     */
    public static void setTtsSpeedNum(int speedNum) {
        if (speedNum <= 10) {
            speedNum = 10;
        }

        prefs.edit().putInt("KEY_TTS_SPEED_NUM", speedNum).commit();
    }

    public static void setShareSmsCfgFlag(String shareSmsSign) {
        prefs.edit().putString("KEY_SHARE_SMS_CFG_FLAG", shareSmsSign).commit();
    }

    /**
     * Returns null when nothing is stored or parsing fails. An entry with an empty user ID gets
     * the current user's ID before it is returned; this is not written back, so it happens again
     * on each call.
     */
    public static VipInfo getVipInfo() {

        String json = prefs.getString("KEY_VIP_INFO", null);
        VipInfo info = null;
        if (StringUtil.isEmpty(json)) {
            return info;
        }
        try {
            info = GsonUtil.getGson().fromJson(json, new TypeToken<VipInfo>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info != null && StringUtil.isEmpty(info.getUserID())) {
            User u = getUserInfo();
            if (u != null) {
                info.setUserID(u.getUserID());
            }
        }
        return info;
    }

    /**
     * Stamps the passed object's lastUpdateTime with the current time before serializing, so the
     * caller's object is changed. Null stores an empty string, which getVipInfo reads as absent.
     */
    public static void setVipInfo(VipInfo vipInfo) {
        String json = "";
        if (vipInfo != null) {
            vipInfo.setLastUpdateTime(System.currentTimeMillis());
            json = GsonUtil.getGson().toJson(vipInfo);
        }
        prefs.edit().putString("KEY_VIP_INFO", json).commit();
    }

    /**
     * Empty IDs are ignored. A non-empty ID is stored and then handed to saveDeviceIdToFile, which
     * uses the application instance for its permission check and writes files in the background.
     */
    public static void setDeviceId(String deviceId) {
        if (StringUtil.isEmpty(deviceId)) {
            return;
        }
        prefs.edit().putString("KEY_DEVICE_ID_ANDROID_V1", deviceId).commit();
        Logger.e("DeviceUtils", TAG + "->setDeviceID(" + deviceId + ")");
        saveDeviceIdToFile(SupperApplication.getInstance(), deviceId, TAG + "->setDeviceID()");
    }

    /**
     * Looks in preferences first. If the value is empty, it reads the first non-empty device-ID
     * file and passes it to setDeviceId, which stores it in preferences and writes it to any
     * listed file that doesn't exist yet. A null or empty result from the files passes
     * setDeviceId's empty check without effect and is returned as is.
     */
    public static String getDeviceId() {

        String tmp_deviceId = prefs.getString("KEY_DEVICE_ID_ANDROID_V1", "");

        Logger.e("DeviceUtils", TAG + "->getDeviceID()," + "tmp_deviceId=" + tmp_deviceId + ", from sharedPreferences");

        if (StringUtil.isNotEmpty(tmp_deviceId)) {
            return tmp_deviceId;
        }

        String tmpDeviceId = readDeviceIdFromFile();

        Logger.e("DeviceUtils", TAG + "->getDeviceID()," + "tmp_deviceId=" + tmp_deviceId + ", from file");

        try {
            setDeviceId(tmpDeviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tmpDeviceId;
    }


    public static String getDeviceMacAddress() {
        return prefs.getString("KEY_DEVICE_MAC_ADDRESS", "");
    }

    public static void setDeviceMacAddress(String macAddress) {
        prefs.edit().putString("KEY_DEVICE_MAC_ADDRESS", macAddress).commit();
    }


    /**
     * Returns the cached config when there is one. Otherwise it parses the stored JSON and falls
     * back to a new AppConfig when the text is missing, empty or unparsable. The parsed result is
     * not cached, so before setGlobalConfig runs, each call parses again and returns a separate
     * object.
     */
    public static AppConfig getGlobalConfig() {
        if (appConfig != null) {
            return appConfig;
        }
        String json = null;

        try {
            json = prefs.getString("KEY_GLOBAL_SERVER_CONFIG", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppConfig result = null;

        if (StringUtil.isNotEmpty(json)) {
            try {
                result = GsonUtil.getGson().fromJson(json, new TypeToken<AppConfig>() {
                }.getType());
            } catch (Exception e) {

            }
        }
        if (result == null) {
            result = new AppConfig();
        }
        return result;
    }

    /**
     * Null is ignored. The cache is set only after toJson succeeds, so a serialization failure
     * leaves both memory and storage unchanged.
     */
    public static void setGlobalConfig(AppConfig appConfig) {
        if (appConfig == null) {
            return;
        }
        try {
            String json = GsonUtil.getGson().toJson(appConfig);
            AppPreferences.appConfig = appConfig;
            prefs.edit().putString("KEY_GLOBAL_SERVER_CONFIG", json).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the pattern of getGlobalConfig: the cached object, or else a fresh parse on each
     * call, with a new AppConfig2 when the text is missing or bad.
     */
    public static AppConfig2 getUmengConfig() {
        if (umengConfig != null) {
            return umengConfig;
        }
        String json = null;

        try {
            json = prefs.getString("KEY_ALL_UMENG_CONFIG", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppConfig2 result = null;

        if (StringUtil.isNotEmpty(json)) {
            try {
                result = GsonUtil.getGson().fromJson(json, AppConfig2.class);
            } catch (Exception e) {

            }
        }
        if (result == null) {
            result = new AppConfig2();
        }
        return result;
    }

    /**
     * Unlike setGlobalConfig there is no try block, so a serialization or storage failure reaches
     * the caller.
     */
    public static void setUmengConfig(AppConfig2 umengConfig) {
        if (umengConfig == null) {
            return;
        }
        String json = GsonUtil.getGson().toJson(umengConfig);
        AppPreferences.umengConfig = umengConfig;
        prefs.edit().putString("KEY_ALL_UMENG_CONFIG", json).commit();
    }

    /**
     * Reads storage only while the field is null. The "" default makes the first read non-null, so
     * later calls skip storage.
     */
    public static String getLastReadBookId() {
        if (lastReadBookId == null) {
            lastReadBookId = prefs.getString("KEY_LAST_READ_BOOK_ID", "");
        }
        return lastReadBookId;
    }

    /**
     * Memory is updated before storage. On the platform editor, a null value removes the key, and
     * the null field then makes the next getLastReadBookId read storage again and get "".
     */
    public static void setLastReadBookId(String bookId) {
        AppPreferences.lastReadBookId = bookId;
        prefs.edit().putString("KEY_LAST_READ_BOOK_ID", bookId).commit();
    }

    /**
     * 红点标记
     */
    public static void markRedPoint(String key) {
        // Empty keys are ignored. The stored mark is today's date as yyyyMMdd, so a caller can
        // compare it with the current date to tell a mark made today from an older one.
        if (StringUtil.isEmpty(key)) {
            return;
        }
        String dateStr = DateUtil2.formatDate(System.currentTimeMillis(), "yyyyMMdd");
        prefs.edit().putString("KEY_RED_POINT_" + key, dateStr).commit();
    }

    /**
     * 获取红点
     */
    public static String getRedPoint(String key) {
        // Returns "" for a key that was never marked.
        return prefs.getString("KEY_RED_POINT_" + key, "");
    }

    public static void setNewUserIsDouDong(boolean isDouDong) {
        prefs.edit().putBoolean("NEW_USER_IS_DOU_DONG_BOOL", isDouDong).commit();
    }

    /**
     * 标记安装时间
     */
    public static void markInstallTime() {
        // apply writes asynchronously, so the time is in memory at once and reaches disk later.
        prefs.edit().putLong("KEY_INSTALL_TIME_LAST_V2", System.currentTimeMillis()).apply();
    }

    /**
     * 最后一次安装时间
     */
    public static long getInstallTimeLast() {
        // 0 means the install time was never marked.
        return prefs.getLong("KEY_INSTALL_TIME_LAST_V2", 0L);
    }

    /**
     * 设置上次选择的支付方式
     */
    public static void setLastPayType(PayType payType) {
        // payType must be non-null; its enum name is stored so getLastPayType can map it back with
        // valueOf.
        prefs.edit().putString("KEY_LAST_SELECT_PAY_TYPE_V1", payType.name()).commit();
    }

    /**
     * 获取上次选择的支付方式
     */
    public static PayType getLastPayType() {
        // Defaults to wxpay when nothing is stored; stored text that matches no PayType constant
        // makes valueOf throw IllegalArgumentException.
        return PayType.valueOf(prefs.getString("KEY_LAST_SELECT_PAY_TYPE_V1", PayType.wxpay.name()));
    }

    /**
     * 设置上次安装版本
     */
    public static void setLastInstallVersionCode(int versionCode) {
        // This key is also one of the markers isNewInstall checks.
        prefs.edit().putInt("KEY_LAST_INSTALL_VERSION_CODE", versionCode).commit();
    }

    /**
     * 获取上次安装版本
     */
    public static int getLastInstallVersionCode() {
        // 0 when no version code has been stored.
        return prefs.getInt("KEY_LAST_INSTALL_VERSION_CODE", 0);
    }

    /**
     * Uses the same lock as the user JSON; null stores an empty string.
     */
    public static void setServerConfigModelInfo(ShowFlags showFlags) {

        synchronized (lock) {
            String userJson = "";
            if (showFlags != null) {
                userJson = GsonUtil.getGson().toJson(showFlags);
            }
            prefs.edit().putString("KEY_SERVER_CONFIG_MODEL_INFO", userJson).commit();
        }
    }

    /**
     * Defaults to false until setMiuiSystem stores a value.
     */
    public static boolean isMiuiSystem() {
        return prefs.getBoolean("is_miui_system", false);
    }

    public static void setMiuiSystem(boolean miuiSystem) {

        try {
            prefs.edit().putBoolean("is_miui_system", miuiSystem).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isTipsForEye() {
        return prefs.getBoolean("is_tips_for_eye", false);
    }

    public static void setTipsForEye(boolean tipForEye) {

        try {
            prefs.edit().putBoolean("is_tips_for_eye", tipForEye).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 means the cache was never cleared; the setter stores whatever time the caller passes.
     */
    public static long getLastClearCacheDate() {
        return prefs.getLong("KEY_LAST_CLEAR_CACHE_DATE", 0L);
    }

    public static void setLastClearCacheDate(long date) {

        try {
            prefs.edit().putLong("KEY_LAST_CLEAR_CACHE_DATE", date).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to sort type 4 when the user never chose one.
     */
    public static int getLastSortTypeByUser() {
        return prefs.getInt("KEY_LAST_SORT_TYPE_BY_USER", 4);
    }

    public static void setLastSortTypeByUser(int sortType) {

        try {
            prefs.edit().putInt("KEY_LAST_SORT_TYPE_BY_USER", sortType).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The user ID is appended directly after the "_v2" suffix, with no separator.
     */
    public static void setSignLastSignDate(String uId, String dateStr) {

        try {
            prefs.edit().putString("KEY_SIGN_LAST_SIGN_DATE_v2" + uId, dateStr).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * False until markCameraPermissionTip has run once; the mark is never reset here.
     */
    public static boolean hasCameraPermissionTip() {
        return prefs.getBoolean("KEY_CAMERA_Permission_HAS_TIP_2", false);

    }

    public static void markCameraPermissionTip() {

        try {
            prefs.edit().putBoolean("KEY_CAMERA_Permission_HAS_TIP_2", true).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 0 when no default group was set.
     */
    public static int getDefaultBookGroupId() {

        return prefs.getInt("KEY_DEFAULT_BOOK_GROUP_ID", 0);

    }


    public static void setDefaultBookGroupId(int id) {

        try {
            prefs.edit().putInt("KEY_DEFAULT_BOOK_GROUP_ID", id).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns a modifiable list. A missing or empty value gives a new ArrayList, and the finally
     * block does the same when parsing yields null. Only JsonSyntaxException is caught here; any
     * other failure propagates to the catch in addRechargeRecord.
     */
    private static List<String> getRechargeList() {
        String json = prefs.getString("KEY_USER_HAS_RECHARGE_MAP_1109", "");
        List<String> map = null;

        if (StringUtil.isEmpty(json)) {
            return new ArrayList<>();
        }

        try {

            map = GsonUtil.getGson().fromJson(json,
                    new TypeToken<List<String>>() {
                    }.getType());

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } finally {
            if (map == null) {
                return new ArrayList<>();
            }
        }
        return map;

    }

    /**
     * Adds each user ID once; a repeated ID returns before any write, so the stored list holds no
     * duplicates.
     */
    public static void addRechargeRecord(String uId) {
        try {
            List<String> rcList = getRechargeList();

            if (rcList.contains(uId)) {
                return;
            }

            rcList.add(uId);
            String json = GsonUtil.getGson().toJson(rcList);
            prefs.edit().putString("KEY_USER_HAS_RECHARGE_MAP_1109", json).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Once set, returns "true" or "false" as text, and "" for a user never flagged.
     */
    public static String getRcFlag(String uId) {
        String key = uId + "_rc";
        return prefs.getString(key, "");
    }

    public static void setRcFlag(String uId, boolean v) {
        String key = uId + "_rc";
        // The boolean is stored as text through string concatenation, which is why getRcFlag
        // returns a String.
        prefs.edit().putString(key, v + "").apply();
    }

    /**
     * Most recent first, in the order addSpeakerChoice keeps; never null, and empty when nothing
     * is stored or parsing fails.
     */
    public static List<String> getLastSpeakerChoices() {

        String json = prefs.getString("KEY_LAST_SPEAKER_CHOICE_v3", "");
        List<String> results = null;
        if (StringUtil.isNotEmpty(json)) {
            try {
                results = GsonUtil.getGson().fromJson(json,
                        new TypeToken<List<String>>() {
                        }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (results == null) {
            results = new ArrayList<>();
        }
        return results;
    }


    /**
     * Moves the speaker to the front without duplicates: [a, b, c] with b gives [b, a, c], and
     * with d gives [d, a, b, c]. The list has no size limit here. Returns null for an empty name,
     * and otherwise the updated list, even if saving fails.
     */
    public static List<String> addSpeakerChoice(String speaker) {

        if (StringUtil.isEmpty(speaker)) {
            return null;
        }

        List<String> choices = getLastSpeakerChoices();
        Map<String, String> choicesMap = toSelectedMap(choices);

        if (choicesMap.containsKey(speaker)) {
            choices.remove(speaker);
        }

        choices.add(0, speaker);

        try {
            String json = GsonUtil.getGson().toJson(choices);
            prefs.edit().putString("KEY_LAST_SPEAKER_CHOICE_v3", json).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return choices;
    }

    /**
     * Maps each entry to itself so membership tests are constant time; duplicates collapse into
     * one key, and null or empty input gives an empty map.
     */
    public static Map<String, String> toSelectedMap(List<String> choices) {
        Map<String, String> results = new HashMap<>();
        if (choices == null || choices.size() == 0) {
            return results;
        }
        for (String s : choices) {
            results.put(s, s);
        }
        return results;
    }


    public static void setShakeUserIcon(boolean shake) {

        try {
            prefs.edit().putBoolean("KEY_SHAKE_USER_ICON", shake).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasMessageForUserCenter() {
        return prefs.getBoolean("KEY_HAS_MESSAGE_FOR_USER_CENTER", false);
    }

    public static void setMessageForUserCenter(boolean has) {

        try {
            prefs.edit().putBoolean("KEY_HAS_MESSAGE_FOR_USER_CENTER", has).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the key is absent and null when the read throws.
     */
    public static String getIrcValue(String key) {
        String result = null;
        try {
            result = prefs.getString("irc_key_" + key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void setIrcValue(String key, String value) {

        try {
            prefs.edit().putString("irc_key_" + key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAppUpdateClickedClose(boolean isClicked) {

        try {
            prefs.edit().putBoolean("KEY_APP_UPDATE_CLICKED_CLOSE", isClicked).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isAppUpdateClickedClose() {
        boolean result = false;
        try {
            result = prefs.getBoolean("KEY_APP_UPDATE_CLICKED_CLOSE", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public static void setAppLastVersion(float version) {

        try {
            prefs.edit().putFloat("KEY_APP_LAST_VERSION", version).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 when the version was never stored or the read fails.
     */
    public static float getAppLastVersion() {
        float result = 0;
        try {
            result = prefs.getFloat("KEY_APP_LAST_VERSION", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void setReaderPageLightness(float v) {

        try {
            prefs.edit().putFloat("KEY_READER_PAGE_LIGHTENESS", v).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 when the lightness was never stored or the read fails.
     */
    public static float getReaderPageLightness() {
        float result = 0;
        try {
            result = prefs.getFloat("KEY_READER_PAGE_LIGHTENESS", 0F);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void setFlag(boolean b) {
        flag.set(b);
    }

    public static boolean getFlag() {
        return flag.get();
    }

    /**
     * Falls back to IrcInfo.getDefault when nothing is stored, when parsing throws a syntax error,
     * or when it yields null.
     */
    public static IrcInfo getIrcInfo() {
        String json = null;
        IrcInfo ircInfo = null;
        try {
            json = prefs.getString("RespIrcGeneralInfo_v1", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtil.isEmpty(json)) {
            return IrcInfo.getDefault();
        }
        try {
            ircInfo = GsonUtil.getGson().fromJson(json,
                    IrcInfo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (ircInfo == null) {
            return IrcInfo.getDefault();
        }
        return ircInfo;
    }

    public static void setIrcInfo(IrcInfo ircInfo) {
        try {
            // Gson turns a null argument into the text "null", which getIrcInfo parses to null and
            // replaces with the default.
            String json = GsonUtil.getGson().toJson(ircInfo);
            prefs.edit().putString("RespIrcGeneralInfo_v1", json).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置小主题id
     */
    public static void setWidgetThemeId(int id) {
        try {
            prefs.edit().putInt("KEY_WIDGET_THEME_ID", id).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取小主题id
     */
    public static int getWidgetThemeId() {
        int result = 0;
        try {
            result = prefs.getInt("KEY_WIDGET_THEME_ID", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 标记小主题最后更新时间(yyyy-MM-dd)
     */
    public static void markWidgetDataTime() {
        // The date uses yyyy-MM-dd, unlike the yyyyMMdd form of markRedPoint, so values from the
        // two must not be compared.
        String dateStr = DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
        try {
            prefs.edit().putString("KEY_WIDGET_DATA_LAST_TIME", dateStr).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取小主题最后更新时间(yyyy-MM-dd)
     */
    public static String getWidgetDataLastTime() {
        // "" when the widget data was never marked.
        String dateStr = "";
        try {
            dateStr = prefs.getString("KEY_WIDGET_DATA_LAST_TIME", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }


    public static boolean isWidgetFlagFromV1() {
        try {
            return prefs.getBoolean("KEY_WIDGET_FLAG_FROM_V1", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void setWidgetFlagFromV1(boolean fromV1) {
        try {
            prefs.edit().putBoolean("KEY_WIDGET_FLAG_FROM_V1", fromV1).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void setFollowWechat(String uId, boolean followed) {
        try {
            prefs.edit().putBoolean(uId + "_follow_wechat", followed).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A per-user key with the user ID first; false when unset or when the read throws.
     */
    public static boolean isFollowWechat(String uId) {
        try {
            return prefs.getBoolean(uId + "_follow_wechat", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否锁定屏幕方向
     *
     * @param isLockScreenOrientation
     */
    public static void setCartoonScreenOrientation(boolean isLockScreenOrientation) {
        try {
            prefs.edit().putBoolean("KEY_CARTOON_READER_SCREEN_ORIENTATION", isLockScreenOrientation).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否锁定屏幕方向
     */
    public static boolean isCartoonScreenOrientation() {
        // Defaults to true, meaning locked, both when unset and when the read fails.
        try {
            return prefs.getBoolean("KEY_CARTOON_READER_SCREEN_ORIENTATION", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 设置漫画阅读器浏览方式
     *
     * @param isStripMode 竖向条漫模式=true，否则横向阅读模式
     */
    public static void setCartoonBrowseMode(boolean isStripMode) {
        try {
            prefs.edit().putBoolean("KEY_CARTOON_READER_BROWSE_MODE", isStripMode).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取漫画阅读器浏览方式
     *
     * @return 竖向条漫模式=true，否则横向阅读模式
     */
    public static boolean isCartoonBrowseMode() {
        // An unset key gives false, the page-turn mode, but a failed read gives true, the strip
        // mode.
        try {
            return prefs.getBoolean("KEY_CARTOON_READER_BROWSE_MODE", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean isCartoonGuideShowed() {
        try {
            return prefs.getBoolean("KEY_CARTOON_READING_GUIDE_IS_SHOWED_V2", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void markCartoonGuideShowed() {
        try {
            prefs.edit().putBoolean("KEY_CARTOON_READING_GUIDE_IS_SHOWED_V2", true).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses its own key, separate from KEY_CARTOON_STRIP_GUIDE_SHOWN, which isStripGuideShown
     * reads.
     */
    public static boolean isCartoonGuideStripShowed() {
        try {
            return prefs.getBoolean("KEY_CARTOON_READING_GUIDE_IS_SHOWED_strip", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void markCartoonGuideStripShowed() {
        try {
            prefs.edit().putBoolean("KEY_CARTOON_READING_GUIDE_IS_SHOWED_strip", true).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True unless the stored text equals today's yyyy-MM-dd date, so an empty stored value gives
     * true.
     */
    public static boolean shouldShowShelfBanner() {
        long now = System.currentTimeMillis();
        String value = prefs.getString("KEY_SHELF_BANNER", "");
        String today = DateUtil2.formatDate(now, "yyyy-MM-dd");
        return !today.equals(value);
    }

    /**
     * 标记引导已经提示
     */
    public static void markBfrGuideTips(int bookSourceType) {
        // Keeps one flag per book source type, so marking one type leaves the others unshown.
        try {
            prefs.edit().putBoolean("KEY_BFR_GUIDE_TIPS_STATUS_" + bookSourceType, true).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 引导是否已经提示
     */
    public static boolean isBfrGuideTipsShown(int bookSourceType) {
        try {
            return prefs.getBoolean("KEY_BFR_GUIDE_TIPS_STATUS_" + bookSourceType, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * A per-user value under a lowercased key made of "__rd__" and the user ID. Null when there is
     * no user or ID, nothing is stored, or parsing fails.
     */
    public static DiscountInfo getDiscountInfo() {
        User u = getUserInfo();
        if (u == null || StringUtil.isEmpty(u.getUserID())) {
            return null;
        }
        String key = StringUtil.toLowerCase("__RD__" + u.getUserID());
        String json = prefs.getString(key, null);
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        DiscountInfo rt = null;
        try {
            rt = GsonUtil.getGson().fromJson(json, DiscountInfo.class);
        } catch (Exception e) {
        }
        return rt;
    }

    /**
     * Does nothing for null info or when there is no user with an ID, so nothing can be stored
     * before login.
     */
    public static void setDiscountInfo(DiscountInfo discountInfo) {
        if (discountInfo == null) {
            return;
        }
        User u = getUserInfo();
        if (u == null || StringUtil.isEmpty(u.getUserID())) {
            return;
        }
        String key = StringUtil.toLowerCase("__RD__" + u.getUserID());
        try {
            String json = GsonUtil.getGson().toJson(discountInfo);
            prefs.edit().putString(key, json).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the stored info, calls invalid on it and stores it back; nothing happens without a
     * user or stored info.
     */
    public static void invalidateDiscountInfo() {
        try {
            User u = getUserInfo();
            if (u == null || StringUtil.isEmpty(u.getUserID())) {
                return;
            }
            DiscountInfo info = getDiscountInfo();
            if (info != null) {
                info.invalid();
                setDiscountInfo(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A per-user flag under a lowercased key; false without a user with an ID, or when the read
     * throws.
     */
    public static boolean isRecharged() {
        try {

            User u = getUserInfo();
            if (u == null || StringUtil.isEmpty(u.getUserID())) {
                return false;
            }
            String key = StringUtil.toLowerCase("recharge_" + u.getUserID());

            return prefs.getBoolean(key, false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void setRecharged(boolean rec) {
        try {
            User u = getUserInfo();
            if (u == null || StringUtil.isEmpty(u.getUserID())) {
                return;
            }

            String key = StringUtil.toLowerCase("recharge_" + u.getUserID());

            prefs.edit().putBoolean(key, rec).commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * True only if markNewUserRechargeDiscount ran on the same calendar day, compared as
     * yyyy-MM-dd text; a read failure gives false.
     */
    public static boolean isNewUserRechargeDiscountToday() {

        try {
            String dateStr = prefs.getString("KEY_NEW_USER_RECHARGE_DISCOUNT_LAST_DATE_20180507", "");

            String todayStr = DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");

            return todayStr.equals(dateStr);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    public static void markNewUserRechargeDiscount() {

        try {

            String todayStr = DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");

            prefs.edit().putString("KEY_NEW_USER_RECHARGE_DISCOUNT_LAST_DATE_20180507", todayStr).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void setApprenticeConfig(ApprenticeInviteInfo info) {

        try {
            // A null info is serialized as the text "null"; failures are only printed.
            String json = GsonUtil.getGson().toJson(info);

            prefs.edit().putString("KEY_APPRENTICE_CONFIG_INFO", json).commit();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Returns the default config when nothing is stored or parsing throws.
     */
    public static ApprenticeInviteInfo getApprenticeConfig() {
        try {
            String json = prefs.getString("KEY_APPRENTICE_CONFIG_INFO", "");
            if (StringUtil.isEmpty(json)) {
                return ApprenticeInviteInfo.getDefaultApprenticeConfigInfo();
            }
            return GsonUtil.getGson().fromJson(json, new TypeToken<ApprenticeInviteInfo>() {
            }.getType());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ApprenticeInviteInfo.getDefaultApprenticeConfigInfo();
    }


    /**
     * The first call reads storage and fills advertState; later calls answer from memory, so a
     * value another process writes to storage after that first read is not seen here.
     */
    public static boolean isAdvertEnabled() {

        try {
            if (advertState.get() == -1) {
                boolean result = prefs.getBoolean("KEY_HAS_ADVERT_GDT_20180803", false);
                advertState.set(result ? 1 : 0);
                return result;
            } else {
                return advertState.get() == 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Memory is updated before storage, so isAdvertEnabled reflects the change even if the commit
     * throws.
     */
    public static void setAdvertEnabled(boolean enabled) {
        try {
            advertState.set(enabled ? 1 : 0);
            prefs.edit().putBoolean("KEY_HAS_ADVERT_GDT_20180803", enabled).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isCodeShiTuRegistered() {
        return prefs.getBoolean("is_code_shi_tu_registed_v1", false);
    }

    public static void markCodeShiTuRegistered() {
        if (prefs != null) {
            try {
                prefs.edit().putBoolean("is_code_shi_tu_registed_v1", true).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Falls back to 488 both when nothing is stored and before init.
     */
    public static int getSoftKeyboardHeight() {
        if (prefs != null) {
            return prefs.getInt("KeySoftKeyboardHeight", 488);
        }
        return 488;
    }

    public static void setSoftKeyboardHeight(int h) {
        if (prefs != null) {
            try {
                prefs.edit().putInt("KeySoftKeyboardHeight", h).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * While adverts are off, the stored config is ignored and AdConfig.getEmptyInstance is
     * returned; missing text and parse failures give the same empty instance.
     */
    public static AdConfig getAdvertConfig() {
        AdConfig result = null;
        String json = null;

        try {
            if (isAdvertEnabled()) {
                json = prefs.getString("KEY_ADVERT_CONFIG_MODEL_20180920", null);
                if (StringUtil.isNotEmpty(json)) {
                    result = GsonUtil.getGson().fromJson(json, AdConfig.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null) {
            result = AdConfig.getEmptyInstance();
        }
        return result;
    }

    public static void setAdvertConfig(AdConfig adConfig) {
        if (adConfig == null) {
            return;
        }

        try {
            String json = GsonUtil.getGson().toJson(adConfig);
            prefs.edit().putString("KEY_ADVERT_CONFIG_MODEL_20180920", json).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Putting null removes the key on the platform editor, so the next getAdvertConfig falls back
     * to the empty instance.
     */
    public static void clearAdvertConfig() {

        try {
            if (prefs != null) {
                prefs.edit().putString("KEY_ADVERT_CONFIG_MODEL_20180920", null).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored count, stores one more and returns it; for example, 2 stored becomes 3, and
     * 3 is returned. Any exception returns 0.
     */
    public static int incrementPermissionRequestCount() {
        try {
            int count = getPermissionRequestCount();
            prefs.edit().putInt("KEY_PERMISSON_REQUEST_COUNT_v2", count + 1).commit();
            return count + 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getPermissionRequestCount() {
        try {
            return prefs.getInt("KEY_PERMISSON_REQUEST_COUNT_v2", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void setDisplayStatementPop(String uId, boolean display) {
        try {
            prefs.edit().putBoolean("KEY_DISPLAY_STATEMENT_POP_" + uId, display).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isDisplayStatementPop(String uId) {
        boolean r = false;
        try {
            r = prefs.getBoolean("KEY_DISPLAY_STATEMENT_POP_" + uId, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }


    /**
     * The raw JSON is stored as given; getReadConfig parses it only when read.
     */
    public static void setReadConfig(String json) {

        try {
            prefs.edit().putString("KEY_READ_CONFIG", json).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Falls back to GoldConfig.loadDefaultConfig when nothing is stored, when parsing throws, or
     * when it yields null.
     */
    public static GoldConfig getReadConfig() {

        try {
            String json = prefs.getString("KEY_READ_CONFIG", "");

            GoldConfig configs = null;

            if (StringUtil.isNotEmpty(json)) {
                configs = GsonUtil.getGson().fromJson(json, new TypeToken<GoldConfig>() {
                }.getType());
            }

            if (configs != null) {
                return configs;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return GoldConfig.loadDefaultConfig();
    }


    /**
     * Overwrites any stored accumulation with rt as is.
     */
    public static void setReadTimeInfo(ReadRewardLimit rt) {

        String json = GsonUtil.getGson().toJson(rt);

        prefs.edit().putString("KEY_READ_TIME_INFO", json).commit();
    }

    /**
     * With a stored record, the current coin and number go to plusCoin and plusNumber, while date,
     * max time and space time are replaced by the current values; with nothing stored, currentRt
     * is saved as is. currentRt must be non-null when a record exists.
     */
    public static void addReadTimeInfo(ReadRewardLimit currentRt) {
        ReadRewardLimit prevRt = getReadTimeInfo();
        String info = "";
        if (prevRt != null) {
            prevRt.plusCoin(currentRt.getGoldCoin());
            prevRt.plusNumber(currentRt.getNumber());
            prevRt.setDate(currentRt.getDate());
            prevRt.setMaxTime(currentRt.getMaxTime());
            prevRt.setSpaceTime(currentRt.getSpaceTime());
            info = GsonUtil.getGson().toJson(prevRt);
        } else {
            info = GsonUtil.getGson().toJson(currentRt);
        }

        prefs.edit().putString("KEY_READ_TIME_INFO", info).commit();

    }

    /**
     * After an upload, the current number goes to plusUploadCount, number and gold coin are
     * zeroed, and date, max time and space time come from currentRt; with nothing stored,
     * currentRt is saved unchanged.
     */
    public static void updateReadTimeAfterUpload(ReadRewardLimit currentRt) {
        ReadRewardLimit prevRt = getReadTimeInfo();

        String info = "";
        if (prevRt != null) {
            prevRt.plusUploadCount(currentRt.getNumber());
            prevRt.setNumber(0);
            prevRt.setGoldCoin(0);
            prevRt.setDate(currentRt.getDate());
            prevRt.setMaxTime(currentRt.getMaxTime());
            prevRt.setSpaceTime(currentRt.getSpaceTime());
            info = GsonUtil.getGson().toJson(prevRt);
        } else {
            info = GsonUtil.getGson().toJson(currentRt);
        }

        prefs.edit().putString("KEY_READ_TIME_INFO", info).commit();
    }


    /**
     * 获取阅读时长
     */
    public static ReadRewardLimit getReadTimeInfo() {
        // Null when nothing is stored or parsing throws.
        String json = prefs.getString("KEY_READ_TIME_INFO", "");

        if (TextUtils.isEmpty(json)) {
            return null;
        }

        Type type = new TypeToken<ReadRewardLimit>() {
        }.getType();

        ReadRewardLimit rt = null;

        try {
            rt = GsonUtil.getGson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rt;
    }

    /**
     * One lowercased key per book ID; false until markBkIdRead stores true.
     */
    public static boolean isBkIdRead(final String bkId) {
        String k = StringUtil.toLowerCase("k_bk_id_" + bkId);
        return prefs.getBoolean(k, false);
    }

    public static void markBkIdRead(final String bkId) {
        String k = StringUtil.toLowerCase("k_bk_id_" + bkId);
        prefs.edit().putBoolean(k, true).commit();
    }


    public static void setReadTimeCurrentUserId(String uId) {
        prefs.edit().putString("KEY_READ_TIME_CURRENT_USER_ID", uId).commit();
    }

    public static String getReadTimeCurrentUserId() {
        return prefs.getString("KEY_READ_TIME_CURRENT_USER_ID", "");
    }

    /**
     * Skips the write before init.
     */
    public static void setVivoToastStatus(int toastNum) {
        try {
            if (prefs != null)
                prefs.edit().putInt("KEY_VIVO_TOAST_STATUS", toastNum).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getVivoToastStatus() {
        int result = 0;
        try {
            if (prefs != null)
                result = prefs.getInt("KEY_VIVO_TOAST_STATUS", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns false early while the advert switch is off, then asks AdvStateTask; any exception
     * gives false.
     */
    public static boolean isBookReadingAdvNeeded() {
        try {
            if (!isAdvertEnabled()) {
                Logger.e(TAG, "getHAS_BOOK_READING_ADV(),广告开关~关闭");
                return false;
            }
            return AdvStateTask.getAdvState().isNeedShowAdv();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void setNoAdvExpireTime(String time) {
        try {
            prefs.edit().putString("KEY_NO_ADV_EXPIRE_TIME", time).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getNoAdvExpireTime() {
        String result = "";
        try {
            result = prefs.getString("KEY_NO_ADV_EXPIRE_TIME", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getNoAdvExpireTimeByLookVideo() {
        String result = "";
        try {
            result = prefs.getString("KEY_NO_ADV_EXPIRE_TIME_BY_LOOK_VIDEO", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 0 when unset or when the read throws.
     */
    public static int getNoAdvWatchNumByLookVideo() {
        try {
            return prefs.getInt("KEY_NO_ADV_WATCH_NUM_BY_LOOK_VIDEO", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * A daily value. On the same yyyy-MM-dd day the stored number is returned, or 10 if none is
     * stored. On a new day the number comes from getVideoGoldNumber of getReadConfig and is stored
     * with today's date before it is returned. For example, the first call of a day with a config
     * value of 15 stores and returns 15, and later calls that day read 15. Any exception returns
     * 10.
     */
    public static int getWelfareRewardAdVideoNumber() {
        try {
            String oldDate = prefs.getString("key_welfare_look_reward_ad_date", "");
            String newDate = DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");

            if (newDate.equals(oldDate)) {
                return prefs.getInt("KEY_WELFARE_REWARD_ADVIDEO_NUMBER", 10);
            } else {
                int videoGoldNumber = 10;
                if (AppPreferences.getReadConfig() != null) {
                    videoGoldNumber = AppPreferences.getReadConfig().getVideoGoldNumber();
                }
                setWelfareRewardAdVideoNumber(videoGoldNumber);
                prefs.edit().putString("key_welfare_look_reward_ad_date", newDate).apply();
                return videoGoldNumber;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 10;
    }

    public static void setWelfareRewardAdVideoNumber(int nu) {
        try {
            prefs.edit().putInt("KEY_WELFARE_REWARD_ADVIDEO_NUMBER", nu).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Needs a context and a non-empty ID, and returns early without the external-storage write
     * permission. The writing runs on ConfigExecutor, so it may finish after this method returns.
     */
    public static void saveDeviceIdToFile(final Context context, final String deviceId, String from) {

        if (context == null || StringUtil.isEmpty(deviceId)) {
            return;
        }

        if (!EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Logger.e("DeviceUtils", TAG + "->saveDeviceIdToFile()," + "没有SD卡读写权限,from=" + from);
            return;
        }


        Logger.e("DeviceUtils", TAG + "->saveDeviceIdToFile()," + "from=" + from);

        ConfigExecutor.execute(new Runnable() {
            @Override
            public void run() {

                try {

                    List<String> lists = FileUtil.getDeviceIdFilePaths(TAG + "->saveDeviceIdToFile()");

                    for (String path : lists) {
                        try {
                            boolean fileExists = FileUtil.fileExist(path);

                            // Existing files are left as they are, so a path that already holds an
                            // ID keeps it; only missing files receive the new one.
                            if (fileExists) {
                                Logger.e("DeviceUtils", TAG + "->saveDeviceIdToFile()," + "deviceId=" + deviceId + ",file exists,path=" + path);
                                continue;
                            }
                            Logger.e("DeviceUtils", TAG + "->saveDeviceIdToFile()," + "deviceId=" + deviceId + ",saveFile=" + path);

                            // A failure on one path is logged, and the loop goes on to the next
                            // path.
                            kit.TextFileUtil.saveTextToFilePath(path, deviceId);

                        } catch (Exception e) {
                            Logger.e(TAG, "saveDeviceIdToFile(),save '" + deviceId + "' to path:" + path + " failed!");
                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * Returns null without the storage permission. Paths are tried in the order
     * getDeviceIdFilePaths gives, and the first file with non-empty text wins; if none has any,
     * the result is null or an empty string.
     */
    private static String readDeviceIdFromFile() {

        String tmp_deviceId = null;
        try {
            if (!EasyPermissions.hasPermissions(SupperApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Logger.e("DeviceUtils", TAG + "->" + "getDeviceID()," + "没有SD卡读取权限");
                return null;
            }

            List<String> lists = FileUtil.getDeviceIdFilePaths(TAG + "->getDeviceID()");

            for (String path : lists) {

                boolean fileExists = FileUtil.fileExist(path);

                if (!fileExists) {
                    continue;
                }
                try {
                    tmp_deviceId = kit.TextFileUtil.getTextByFilePath(path);
                } catch (Exception e) {

                }
                if (StringUtil.isNotEmpty(tmp_deviceId)) {
                    Logger.e("DeviceUtils", TAG + "->getDeviceID()," + "tmp_device_id=" + tmp_deviceId + ",fromFile=" + path);
                    break;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmp_deviceId;

    }

    /**
     * The key is a fixed lowercased text; false before init.
     */
    public static boolean isReadingGuideShown() {
        if (prefs != null) {
            String k = StringUtil.toLowerCase("usr_reading_guide_show_ed");
            return prefs.getBoolean(k, false);
        }

        return false;
    }

    public static void markReadingGuideShown() {
        if (prefs != null) {
            String k = StringUtil.toLowerCase("usr_reading_guide_show_ed");
            prefs.edit().putBoolean(k, true).commit();
        }
    }


    /**
     * Null before init or when no value was stored.
     */
    public static String getImei() {

        if (prefs == null) {
            return null;
        }

        return prefs.getString("imei_20190703_v1", null);
    }

    public static void setImei(String imei) {

        if (prefs != null) {
            prefs.edit().putString("imei_20190703_v1", imei).commit();
        }

    }


    /**
     * Failures, including an unopened store, are dropped without logging.
     */
    public static void setAdHelpProcess(Map<String, Integer> map) {

        try {

            String saveStr = GsonUtil.getGson().toJson(map);

            prefs.edit().putString("KEY_AD_HELP_PROCESS", saveStr).commit();

        } catch (Exception e) {

        }

    }


    public static void clearAdHelpProcess() {
        try {
            prefs.edit().putString("KEY_AD_HELP_PROCESS", "").commit();
        } catch (Exception e) {

        }
    }


    /**
     * An empty map when nothing is stored or anything throws.
     */
    public static Map<String, Integer> getAdHelpProcess() {

        try {
            String jsonStr = prefs.getString("KEY_AD_HELP_PROCESS", "");

            Map<String, Integer> lists = new HashMap<>();

            if (StringUtil.isNotEmpty(jsonStr)) {
                lists = GsonUtil.getGson().fromJson(jsonStr, new TypeToken<Map<String, Integer>>() {
                }.getType());
            }

            return lists;
        } catch (Exception e) {

        }
        return new HashMap<>();
    }


    /**
     * 0 when never set, and 488 before init.
     */
    public static long getWelfareAdLastToastTime() {

        if (prefs != null) {
            return prefs.getLong("KEY_WELFARE_ADV_LAST_TOAST_TIME", 0L);
        }
        return 488L;
    }

    public static void setWelfareAdLastToastTime() {
        if (prefs != null) {
            try {
                prefs.edit().putLong("KEY_WELFARE_ADV_LAST_TOAST_TIME", System.currentTimeMillis())
                        .apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setWeiXinAutoRechargeSub(boolean isSub) {
        if (prefs != null) {
            try {
                prefs.edit().putBoolean("KEY_WEI_XIN_AUTO_RECHARGE_SUB", isSub)
                        .apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isWeiXinAutoRechargeSub() {
        if (prefs != null) {
            try {
                return prefs.getBoolean("KEY_WEI_XIN_AUTO_RECHARGE_SUB", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * A per-day counter: on the same yyyy-MM-dd day it returns the stored count; on a new day it
     * resets the count to 0, records today's date and returns 0. Any failure also returns 0.
     */
    public static int getFullVideoToastCount() {
        try {
            String lastDateStr = prefs.getString("key_toast_full_video_count_date", "");
            String newDateStr = DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
            if (newDateStr.equals(lastDateStr)) {
                return prefs.getInt("KEY_TOAST_FULL_VIDEO_COUNT_20191106", 0);
            } else {
                setFullVideoToastCount(0);
                prefs.edit().putString("key_toast_full_video_count_date", newDateStr).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void setFullVideoToastCount(int count) {
        try {
            if (prefs != null) {
                prefs.edit().putInt("KEY_TOAST_FULL_VIDEO_COUNT_20191106", count).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False before init and until agreement is stored.
     */
    public static boolean isAgreeProtocol() {
        if (prefs == null) {
            return false;
        }
        return prefs.getBoolean("key_is_agree_protocol_20191120", false);
    }

    public static void setAgreeProtocol(boolean isAgree) {
        if (prefs != null) {
            prefs.edit().putBoolean("key_is_agree_protocol_20191120", isAgree).apply();
        }
    }

    /**
     * Keeps one date per caller tag from; true only when that tag was marked today, compared in
     * yyyy-MM-dd form.
     */
    public static boolean isSdPermissionRequestedToday(String from) {
        if (prefs == null) {
            return false;
        }
        String key = "key_request_sd_wr_permission_20191120_" + from;
        String lastDate = prefs.getString(key, "");
        if (StringUtil.isEmpty(lastDate)) {
            return false;
        }
        String dateNow = DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
        return dateNow.equals(lastDate);
    }

    public static void markSdPermissionRequested(String from) {
        if (prefs != null) {
            String key = "key_request_sd_wr_permission_20191120_" + from;
            String dateStr = DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
            prefs.edit().putString(key, dateStr).apply();
        }
    }


    public static boolean isUmengTjAgreed() {
        if (prefs == null) {
            return false;
        }
        return prefs.getBoolean("yy_umeng_tj_agree_20200107", false);
    }

    public static void markUmengTjAgreed() {
        if (prefs != null) {
            prefs.edit().putBoolean("yy_umeng_tj_agree_20200107", true).apply();
        }
    }

    /**
     * Maps hobby codes to names: 1 to hobby_boy, 2 to hobby_girl and 22 to hobby_publishing. Codes
     * of 0 or less are treated as 1, so 0 gives hobby_boy; 3 and any other code, such as 7, give
     * hobby_none.
     */
    public static String getHobbyName(int key) {
        if (key <= 0) {
            key = 1;
        }
        String rt = "hobby_none";
        if (key == 1) {
            rt = "hobby_boy";
        } else if (key == 2) {
            rt = "hobby_girl";
        } else if (key == 3) {
            rt = "hobby_none";
        } else if (key == 22) {
            rt = "hobby_publishing";
        }
        return rt;
    }


    /** The stored user (a temporary user before login), or null. */
    public static User getCurrentUser() {
        return getUserInfo();
    }

    /**
     * Returns the same object as getCurrentUser; both call getUserInfo, so no separate login check
     * happens here.
     */
    public static User getLoginUser() {
        return getUserInfo();
    }

    /**
     * Delegates to getAdvertConfig, so the advert switch still decides between the stored and the
     * empty config.
     */
    public static AdConfig getAdConfig() {
        return getAdvertConfig();
    }

    public static void saveLastBookId(String bookId) {
        setLastReadBookId(bookId);
    }

    public static int getHobbyTag() {
        return getHobbyLastSendTagId();
    }

    /** A home-page banner is shown once: the last one shown is kept by its picture and title. */
    public static boolean isBannerShown(HomeItem banner) {
        // Only one banner is remembered: marking banner B overwrites A, so A reads as not shown
        // again. The key joins image and title with "|", and a null field becomes the text "null".
        // A null banner throws here, while setBannerShown ignores it.
        return bannerKey(banner).equals(prefs.getString("KEY_RECOMMEND_BANNER_SHOWN", null));
    }

    public static void setBannerShown(HomeItem banner) {
        if (banner != null) prefs.edit().putString("KEY_RECOMMEND_BANNER_SHOWN", bannerKey(banner)).apply();
    }

    private static String bannerKey(HomeItem banner) {
        return banner.getImg() + "|" + banner.getTitle();
    }

    // ---- comic reader ----

    /** Pages scroll top to bottom (true, the default) or turn left and right. */
    public static boolean isVerticalScroll() {
        return prefs.getBoolean("KEY_CARTOON_VERTICAL_SCROLL", true);
    }

    public static void saveVerticalScroll(boolean vertical) {
        prefs.edit().putBoolean("KEY_CARTOON_VERTICAL_SCROLL", vertical).apply();
    }

    /**
     * False until saveRollMode stores a value.
     */
    public static boolean isRollMode() {
        return prefs.getBoolean("KEY_CARTOON_ROLL_MODE", false);
    }

    public static void saveRollMode(boolean rollMode) {
        prefs.edit().putBoolean("KEY_CARTOON_ROLL_MODE", rollMode).apply();
    }

    /** How much the page is dimmed (the cover's alpha, 0 = not at all). */
    public static float getLightLevel() {
        return prefs.getFloat("KEY_CARTOON_LIGHT_LEVEL", 0f);
    }

    public static void saveLightLevel(float level) {
        prefs.edit().putFloat("KEY_CARTOON_LIGHT_LEVEL", level).apply();
    }

    /**
     * Uses its own key, separate from the strip-guide flag of isCartoonGuideStripShowed.
     */
    public static boolean isStripGuideShown() {
        return prefs.getBoolean("KEY_CARTOON_STRIP_GUIDE_SHOWN", false);
    }

    public static void setStripGuideShown() {
        prefs.edit().putBoolean("KEY_CARTOON_STRIP_GUIDE_SHOWN", true).apply();
    }

    /**
     * False until setVerticalGuideShown stores true; nothing here resets it.
     */
    public static boolean isVerticalGuideShown() {
        return prefs.getBoolean("KEY_CARTOON_VERTICAL_GUIDE_SHOWN", false);
    }

    public static void setVerticalGuideShown() {
        prefs.edit().putBoolean("KEY_CARTOON_VERTICAL_GUIDE_SHOWN", true).apply();
    }
}
