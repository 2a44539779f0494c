/*
 * Puts the login state and stored settings behind one facade: it inherits AppPreferences' store
 * prefs and its in-memory user, and most methods forward to an inherited getter or setter under
 * another name. init must run first; it keeps the application context that clearCachedData and
 * setBookDirPath need, then starts AppPreferences and UrlParams with the given context. Some
 * settings live only here, written straight into prefs under their own keys, several per user by
 * appending the user id. setCurrentLoginedUsr also broadcasts a login or logout event through the
 * application's message sender.
 */
package com.pelverix.util;

import android.content.Context;

import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.AdvSwitch;
import com.pelverix.model.AppConfig;
import com.pelverix.model.AppConfig2;
import com.pelverix.model.ApprenticeInviteInfo;
import com.pelverix.model.GoldConfig;
import com.pelverix.model.OpenLimitConfig;
import com.pelverix.model.ReadRewardLimit;
import com.pelverix.model.ShowFlags;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.pay.PayType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.model.AdConfig;
import app.device.DeviceInfo;
import app.response.IrcInfo;
import kit.DateUtil2;
import kit.GsonUtil;
import kit.StringUtil;
import kit.UrlParams;
import pay.DiscountInfo;

/**
 * The login state and the app's remembered settings, under the names the screens and tasks use.
 * It is AppPreferences (same store, same keys): the current user, VIP info, server configs, ad
 * switches and the many one-time flags; what AppPreferences has is handed on to it.
 */
public class UserManager extends AppPreferences {

    /**
     * volatile, so the context set by init on one thread is seen by readers on others; null until
     * init runs.
     */
    private static volatile Context appContext;

    /** Opens the store; runs before anything else (SupperApplication.attachBaseContext). */
    public static void init(Context context) {
        // Falls back to the given context when it has no application context, so after init with a
        // non-null context this is never null.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // AppPreferences receives the original context, not appContext.
        AppPreferences.init(context);
        UrlParams.init(context);
    }

    public static Context getContext() {
        return appContext;
    }

    // ---- the user ----

    public static User getUser() {
        return getUserInfo();
    }

    /** Stores the user (null logs out and drops the VIP info). */
    public static void saveUser(User user, String from) {
        // saveUser and saveLoginUser store the user but send no event; only setCurrentLoginedUsr
        // tells listeners.
        setUserInfo(user, from);
    }

    public static void saveLoginUser(User user, String from) {
        setUserInfo(user, from);
    }

    /** Sets the logged-in user; the screens that show the account (settings) hear of the login or logout. */
    public static void setCurrentLoginedUsr(User user, String from) {
        setUserInfo(user, from);
        // Addressed from UserManager to any target; a null user selects the logout code, any other
        // user the login code.
        Event event = new Event(new EventTarget(UserManager.class.getName()), EventTarget.any);
        event.setWhat(user == null ? DeviceInfo.userLogoutWhat : DeviceInfo.userLoginWhat);
        // Sent after the store is updated, so a receiver that calls getUser() sees the new user.
        SupperApplication.getDefaultMessageSender().sendEvent(event);
    }

    /** Reads the user from the store again on the next request. */
    public static void refreshUser() {
        // Only the memory copy is dropped; the stored user stays as it was.
        AppPreferences.userInfo = null;
    }

    /** A real (not temporary) user is logged in. */
    public static boolean isLogin() {
        User u = getUserInfo();
        // A temporary user with an id passes isAvailUser but fails this check.
        return u != null && StringUtil.isNotEmpty(u.getUserID()) && !u.isTempUser();
    }

    /** There is a user with an id, temporary or not. */
    public static boolean isAvailUser() {
        User u = getUserInfo();
        return u != null && StringUtil.isNotEmpty(u.getUserID());
    }

    /** The numeric id of the current user, 0 when there is none or it is not a number. */
    public static int getUserId() {
        User u = getUserInfo();
        try {
            // trim allows spaces around the id; a null id, text like "u12" or a number beyond int
            // range throws, and the catch turns that into 0.
            return u == null ? 0 : Integer.parseInt(u.getUserID().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The id the read-time rewards were counted for. */
    public static String getCurrentUserId() {
        return getReadTimeCurrentUserId();
    }

    public static void saveUserId(String userId) {
        setReadTimeCurrentUserId(userId);
    }

    /** The user the welfare sign-in state belongs to. */
    public static String getSignUserId() {
        // Kept only here under its own key; the empty string until setSignUserId runs.
        return prefs.getString("KEY_SIGN_USER_ID", "");
    }

    public static void setSignUserId(String userId) {
        // apply writes to disk in the background, but reads through prefs see the new value at
        // once.
        prefs.edit().putString("KEY_SIGN_USER_ID", userId).apply();
    }

    // ---- VIP ----

    private static long vipEnd() {
        VipInfo v = getVipInfo();
        // Missing VIP info counts as an end time of 0, which makes isPermanentVip false.
        return v == null ? 0 : v.getVipEndTime();
    }

    /** The VIP end as yyyy-MM-dd HH:mm:ss (the epoch when there is no VIP). */
    public static String getVipEndDate() {
        return DateUtil2.formatDate(vipEnd(), "yyyy-MM-dd HH:mm:ss");
    }

    public static String getVipExpireDate() {
        return getVipEndDate();
    }

    public static String getVipExpireTime() {
        return getVipEndDate();
    }

    /** A VIP that ends more than 30 years from now counts as permanent. */
    public static boolean isPermanentVip() {
        // 30 years is 946,080,000,000 ms; the 30L keeps the product in long arithmetic instead of
        // overflowing int. An end 31 years away passes, one 29 years away does not.
        return vipEnd() - System.currentTimeMillis() > 30L * 365 * 24 * 3600 * 1000;
    }

    /** The user has VIP time left. */
    public static boolean isVipUser() {
        VipInfo vipInfo = getVipInfo();
        // Decided by the remaining free time, a field separate from the end time behind
        // isPermanentVip; zero or less means no VIP.
        return vipInfo != null && vipInfo.getVipFreeTime() > 0;
    }

    /** Permanent members see no expiry notice. */
    public static boolean isVipExpireHidden() {
        return isPermanentVip();
    }

    // ---- server configs ----

    public static AppConfig getAppConfig() {
        // All the AppConfig getters here, from getAppConfig to getAdvSettings, return the same
        // stored config.
        return getGlobalConfig();
    }

    public static AppConfig getRemoteConfig() {
        return getGlobalConfig();
    }

    public static AppConfig getSettings() {
        return getGlobalConfig();
    }

    public static AppConfig getGlobalSettings() {
        return getGlobalConfig();
    }

    public static AppConfig getAdvSettings() {
        return getGlobalConfig();
    }

    public static void saveAppConfig(AppConfig config) {
        setGlobalConfig(config);
    }

    public static AppConfig2 getAppConfig2() {
        // The AppConfig2 getters, the static getInstance included, return the stored config on
        // each call rather than an instance of this class.
        return getUmengConfig();
    }

    public static AppConfig2 getConfig() {
        return getUmengConfig();
    }

    public static AppConfig2 getInstance() {
        return getUmengConfig();
    }

    public static AppConfig2 getSwitchConfig() {
        return getUmengConfig();
    }

    public static void saveAppConfig(AppConfig2 config) {
        setUmengConfig(config);
    }

    /** After an update: drops the cached ad config and the user kept in memory, and records the version. */
    public static void clearCachedData() {
        // Used after an update: the stored ad config is dropped so it is not reused, and the
        // memory user is cleared so the next read comes from the store.
        clearAdvertConfig();
        AppPreferences.userInfo = null;
        try {
            // Needs appContext from init; without it the exception is caught and printed, and the
            // version is not recorded.
            setLastInstallVersionCode(appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getSavedVersionCode() {
        return getLastInstallVersionCode();
    }

    public static GoldConfig getGoldConfig() {
        return getReadConfig();
    }

    public static void saveGoldConfigJson(String json) {
        setReadConfig(json);
    }

    public static OpenLimitConfig getOpenLimitConfig() {
        return getCircleRewardConfig();
    }

    public static void saveOpenLimitConfig(OpenLimitConfig config) {
        setCircleRewardConfig(config);
    }

    public static void saveIrcInfo(IrcInfo info) {
        setIrcInfo(info);
    }

    public static String getString(String key) {
        // getString and putString go through the irc value accessors, not straight to prefs.
        return getIrcValue(key);
    }

    public static void putString(String key, String value) {
        setIrcValue(key, value);
    }

    public static void saveApprenticeInfo(ApprenticeInviteInfo info) {
        setApprenticeConfig(info);
    }

    public static void saveShowFlags(ShowFlags flags) {
        setServerConfigModelInfo(flags);
    }

    public static void saveShareSmsSdk(String sign) {
        setShareSmsCfgFlag(sign);
    }

    // ---- ads ----

    public static AdConfig getAdvConfig() {
        return getAdvertConfig();
    }

    public static AdConfig getAdPosConfig() {
        return getAdvertConfig();
    }

    public static AdConfig getAdPosResult() {
        return getAdvertConfig();
    }

    public static AdConfig getAdvPosResult() {
        return getAdvertConfig();
    }

    public static void saveAdConfig(AdConfig config) {
        setAdvertConfig(config);
    }

    /** The server's ad switch. */
    public static void saveAdvShowFlag(boolean show) {
        setAdvertEnabled(show);
    }

    /**
     * isAdvOpen and the other switch getters through isBannerEnabled all read the one flag
     * saveAdvShowFlag writes.
     */
    public static boolean isAdvOpen() {
        return isAdvertEnabled();
    }

    public static boolean isAdvEnabled() {
        return isAdvertEnabled();
    }

    public static boolean isAdEnabled() {
        return isAdvertEnabled();
    }

    public static boolean isAdSwitchOn() {
        return isAdvertEnabled();
    }

    public static boolean isAdLoadEnabled() {
        return isAdvertEnabled();
    }

    public static boolean isBannerEnabled() {
        return isAdvertEnabled();
    }

    /** Ads are on and this user is not free of them (VIP or an ad-free period). */
    public static boolean canShowAdvert() {
        return isBookReadingAdvNeeded();
    }

    public static boolean isAdAllowedForUser() {
        return isBookReadingAdvNeeded();
    }

    public static boolean isAdReadMode() {
        return isBookReadingAdvNeeded();
    }

    public static String getAdvExpireTime() {
        return getNoAdvExpireTime();
    }

    public static String getExpireTime() {
        return getNoAdvExpireTime();
    }

    public static String getExpireTimeByLookVideo() {
        return getNoAdvExpireTimeByLookVideo();
    }

    public static void saveHaExpireDate(String date) {
        setNoAdvExpireTime(date);
    }

    public static void setHaExpireDate(String date) {
        setNoAdvExpireTime(date);
    }

    public static int getUsedAdVideoCount() {
        return getNoAdvWatchNumByLookVideo();
    }

    public static int getMayWatchNumber() {
        return getWelfareRewardAdVideoNumber();
    }

    public static void setMayWatchNumber(int n) {
        setWelfareRewardAdVideoNumber(n);
    }

    public static void setVideoGold(int n) {
        // setVideoGold writes the same counter as setMayWatchNumber, so either overwrites the
        // other.
        setWelfareRewardAdVideoNumber(n);
    }

    public static int getTodayFullVideoCount() {
        return getFullVideoToastCount();
    }

    public static void setTodayFullVideoCount(int n) {
        setFullVideoToastCount(n);
    }

    /** The promotions' shown counts (AppPreferences' ad help process), by promotion id. */
    public static Map<String, String> getAdHelpCache() {
        // Read straight from prefs under its own key; empty or unparsable JSON gives a fresh empty
        // map rather than null.
        return fromJson(prefs.getString("KEY_AD_HELP_PROCESS", ""), new TypeToken<Map<String, String>>() {
        }, new HashMap<String, String>());
    }

    public static void saveAdHelpCache(Map<String, String> cache) {
        // Replaces the whole stored map, so callers must pass every entry, not just the changed
        // ones.
        prefs.edit().putString("KEY_AD_HELP_PROCESS", GsonUtil.getGson().toJson(cache)).apply();
    }

    public static void clearAdHelpCache() {
        clearAdHelpProcess();
    }

    /** How often each promotion was shown. */
    public static Map<String, Integer> loadLimitCache() {
        return getAdHelpProcess();
    }

    public static void saveLimitCache(Map<String, Integer> cache) {
        setAdHelpProcess(cache);
    }

    // ---- pay ----

    public static void saveLastPayType(PayType type) {
        setLastPayType(type);
    }

    public static PayType getPayType() {
        return getLastPayType();
    }

    public static void setPayType(PayType type) {
        setLastPayType(type);
    }

    public static void saveDiscount(DiscountInfo info) {
        setDiscountInfo(info);
    }

    public static void clearDiscount() {
        invalidateDiscountInfo();
    }

    public static DiscountInfo getRechargeDiscount() {
        return getDiscountInfo();
    }

    /** The discount saved with saveDiscount tells it (getDiscountInfo); false makes it invalid. */
    public static void setHasDiscount(boolean has) {
        // true does nothing here; a discount becomes valid again only through saveDiscount.
        if (!has) invalidateDiscountInfo();
    }

    /** The discount offer was shown today. */
    public static boolean isDiscountDialogShown() {
        return isNewUserRechargeDiscountToday();
    }

    public static void setDiscountDialogShown(boolean shown) {
        // false is ignored, so this method can never clear the mark once it is set.
        if (shown) markNewUserRechargeDiscount();
    }

    public static boolean isDiscountEntranceHidden() {
        // false on a fresh store; markDiscountEntranceClosed sets it and nothing here sets it
        // back.
        return prefs.getBoolean("KEY_DISCOUNT_ENTRANCE_CLOSED", false);
    }

    public static void markDiscountEntranceClosed() {
        prefs.edit().putBoolean("KEY_DISCOUNT_ENTRANCE_CLOSED", true).apply();
    }

    public static void saveSubscribeFlag(boolean subscribed) {
        setWeiXinAutoRechargeSub(subscribed);
    }

    // ---- reading ----

    public static void saveReadRecord(com.pelverix.model.ReadRecord record) {
        setReadRecord(record);
    }

    public static ReadRewardLimit getReadRewardLimit() {
        return getReadTimeInfo();
    }

    public static ReadRewardLimit getReadTimeModel() {
        return getReadTimeInfo();
    }

    public static void saveReadRewardLimit(ReadRewardLimit limit) {
        setReadTimeInfo(limit);
    }

    public static void saveReadTimeModel(ReadRewardLimit limit) {
        setReadTimeInfo(limit);
    }

    /** The uploaded reading time is added to the stored count, which starts again. */
    public static void markReadTimeUploaded(ReadRewardLimit limit) {
        updateReadTimeAfterUpload(limit);
    }

    public static String getDefaultSpeaker() {
        return getTtsSpeakerName();
    }

    public static void setDefaultSpeaker(String speaker) {
        setTtsSpeakerName(speaker);
    }

    public static void setSpeakSpeed(int speed) {
        setTtsSpeedNum(speed);
    }

    public static int getVoiceSeekValue() {
        return getTtsSpeedNum();
    }

    public static List<String> getSpeakerList() {
        return getLastSpeakerChoices();
    }

    public static Map<String, String> toSpeakerMap(List<String> speakers) {
        return toSelectedMap(speakers);
    }

    public static float getTopPanelAlpha() {
        return getReaderPageLightness();
    }

    public static void saveTopPanelAlpha(float alpha) {
        setReaderPageLightness(alpha);
    }

    public static void setBrightnessAlpha(float alpha) {
        setReaderPageLightness(alpha);
    }

    public static void setBgImagePath(String path) {
        setBgLocalPath(path);
    }

    public static boolean isReadGuideShown() {
        return isReadingGuideShown();
    }

    public static void setReadGuideShown() {
        markReadingGuideShown();
    }

    public static int getFullScreenTipState() {
        return getVivoToastStatus();
    }

    public static void setFullScreenTipState(int state) {
        setVivoToastStatus(state);
    }

    public static boolean isMiuiTipShown() {
        return isTipsForEye();
    }

    /** The overlay was granted for eye care: as setOverlayGranted, the MIUI tip is not shown again. */
    public static void setEyeCareEnabled(boolean enabled) {
        // setEyeCareEnabled and setOverlayGranted write the same tip flag that isMiuiTipShown
        // reads, so either one also decides the other's answer.
        setTipsForEye(enabled);
    }

    /** Marks the MIUI overlay tip shown (BookReadSetting calls it once the tip sent the user to the settings). */
    public static void setOverlayGranted(boolean granted) {
        setTipsForEye(granted);
    }

    // ---- shelf and library ----

    /** The storage that holds the app's folder (see PathUtil). */
    public static String getBookDirPath() {
        String dir = getAppRootDir();
        // An empty stored root falls back to PathUtil's storage dir, so a fresh install still gets
        // a path.
        return StringUtil.isNotEmpty(dir) ? dir : PathUtil.getStorageDir();
    }

    /** Keeps the storage chosen for the app's folder and moves the folder paths there. */
    public static void setBookDirPath(String path) {
        setAppRootDir(path);
        // FileUtil.init is run again so paths built from the root follow the new one; before init,
        // with no appContext, only the setting changes.
        if (appContext != null) FileUtil.init(appContext);
    }

    public static int getBookSortType() {
        return getLastSortTypeByUser();
    }

    public static void setBookSortType(int type) {
        setLastSortTypeByUser(type);
    }

    public static int getStartupGroupId() {
        return getDefaultBookGroupId();
    }

    public static int getGroupId() {
        return getDefaultBookGroupId();
    }

    public static boolean isShelfInited() {
        return prefs.getBoolean("KEY_SHELF_INITED", false);
    }

    public static void setShelfInited(boolean inited) {
        prefs.edit().putBoolean("KEY_SHELF_INITED", inited).apply();
    }

    /** No setting holds it: its one caller (ShelfSync) drops the answer. */
    public static boolean isBookShelfPromptWithdraw() {
        // The answer is fixed; nothing stored is read.
        return false;
    }

    public static long getLastBuiltInSyncTime() {
        return getLastPullBuiltInTime();
    }

    /** The reading progress was synced once with the cloud. */
    public static void onProgressSynced() {
        setUserSyncTime();
    }

    public static boolean isSyncDone() {
        // True once a sync time above 0 is stored; 0 or less counts as never synced.
        return getUserSyncTime() > 0;
    }

    public static long getLastCacheClearTime() {
        return getLastClearCacheDate();
    }

    public static void setLastCacheClearTime(long time) {
        setLastClearCacheDate(time);
    }

    /** The library's first channel follows the chosen preference (1 man, 2 woman ...), as getCategoryMode. */
    public static int getSavedTab() {
        return getHobbyLastSendTagId();
    }

    /** The one mode the reader settings change besides the style: eye care (1 on). */
    public static int getSavedUiMode() {
        // Not read from the store: it asks EyeProtectHelper on every call.
        return EyeProtectHelper.isEyeProtectEnabled() ? 1 : 0;
    }

    public static void saveWidgetThemeIndex(int index) {
        setWidgetThemeId(index);
    }

    public static boolean isFromWidget() {
        return isWidgetFlagFromV1();
    }

    public static void setFromWidget(boolean fromWidget) {
        setWidgetFlagFromV1(fromWidget);
    }

    // ---- preference (the reader's audience: 1 man, 2 woman, 22 publish, 3 ...) ----

    public static int getHobbyId() {
        // getHobbyId through getDefaultCategoryId, and getSavedTab above, all return the same
        // stored id, so setHobbyId changes every one of them.
        return getHobbyLastSendTagId();
    }

    public static void setHobbyId(int hobby) {
        setHobbyLastSendTagId(hobby);
    }

    public static int getHobbyTagId() {
        return getHobbyLastSendTagId();
    }

    public static int getHobbyTagType() {
        return getHobbyLastSendTagId();
    }

    public static int getBigTagType() {
        return getHobbyLastSendTagId();
    }

    public static int getGender() {
        return getHobbyLastSendTagId();
    }

    public static int getSex() {
        return getHobbyLastSendTagId();
    }

    public static int getAudience() {
        return getHobbyLastSendTagId();
    }

    public static int getPreferenceType() {
        return getHobbyLastSendTagId();
    }

    public static int getCategoryMode() {
        return getHobbyLastSendTagId();
    }

    public static int getDefaultCategoryId() {
        return getHobbyLastSendTagId();
    }

    public static boolean isHobbyChosen() {
        return isHobbySelected();
    }

    public static boolean isPreferenceChosen() {
        return isHobbySelected();
    }

    public static void savePreference(String name) {
        // Records the name through addSpeakerChoice, not through the hobby setting the methods
        // above read.
        addSpeakerChoice(name);
    }

    /** When the user's new preference was last fetched. */
    public static long getHobbyTime(String userId) {
        // One key per user, made by appending the id; a null id gives a key ending in "null". 0
        // until a time is saved.
        return prefs.getLong("KEY_HOBBY_TIME_" + userId, 0);
    }

    public static void saveHobbyTime(String userId, long time) {
        prefs.edit().putLong("KEY_HOBBY_TIME_" + userId, time).apply();
    }

    // ---- install and consent ----

    public static long getFirstLaunchTime() {
        return getInstallTimeLast();
    }

    public static void initDefaults() {
        markInstallTime();
    }

    public static boolean isFirstLaunch() {
        return isNewInstall();
    }

    public static boolean isFirstLaunchDone() {
        // The inverse of isFirstLaunch, read from the same flag.
        return !isNewInstall();
    }

    /** Within the first three days after installing. */
    public static boolean isNewUser() {
        // The key holds the end of the three-day window, not the install time; when nothing is
        // stored the default 0 makes this false.
        return System.currentTimeMillis() < prefs.getLong("key_user_install_time_3days", 0);
    }

    public static boolean isProtocolAgreed() {
        return isAgreeProtocol();
    }

    public static void setProtocolAgreed(boolean agreed) {
        setAgreeProtocol(agreed);
    }

    public static boolean isAgreeCounted() {
        return isUmengTjAgreed();
    }

    public static void markAgreeCounted() {
        markUmengTjAgreed();
    }

    public static boolean isTuRegistered() {
        return isCodeShiTuRegistered();
    }

    public static void markTuRegistered() {
        markCodeShiTuRegistered();
    }

    public static void markFlag(boolean flag, String from) {
        // Writes the hobby-selected flag that isHobbyChosen and isPreferenceChosen read; from goes
        // through unchanged.
        setHobbySelected(flag, from);
    }

    public static void increasePermissionRequestCount() {
        incrementPermissionRequestCount();
    }

    public static boolean isPermissionDialogShown(String kind) {
        return isSdPermissionRequestedToday(kind);
    }

    public static void setPermissionDialogShown(String kind) {
        markSdPermissionRequested(kind);
    }

    public static void setUpdateIgnored(boolean ignored) {
        setAppUpdateClickedClose(ignored);
    }

    public static boolean isPushEnabled() {
        return isOpenUmengPush();
    }

    public static void setPushEnabled(boolean enabled) {
        setOpenUmengPush(enabled);
    }

    // ---- device ----

    public static void saveDeviceId(String deviceId) {
        setDeviceId(deviceId);
    }

    /** Keeps the id in the store and in the files that outlive a reinstall. */
    public static void saveDeviceId(Context context, String deviceId, String from) {
        // The preference is written before the file copy.
        setDeviceId(deviceId);
        saveDeviceIdToFile(context, deviceId, from);
    }

    public static String getMacAddress() {
        return getDeviceMacAddress();
    }

    public static void saveMacAddress(String mac) {
        setDeviceMacAddress(mac);
    }

    public static void saveImeiUploadStatus(int status) {
        setImeiUploadStatus(status);
    }

    public static int getKeyboardHeight() {
        return getSoftKeyboardHeight();
    }

    public static void setKeyboardHeight(int h) {
        setSoftKeyboardHeight(h);
    }

    /** The chat menu panel opens at the keyboard's height. */
    public static int getMenuHeight() {
        // Reads the saved keyboard height, so setKeyboardHeight moves the menu too.
        return getSoftKeyboardHeight();
    }

    public static boolean isMiuiDevice() {
        return isMiuiSystem();
    }

    public static boolean isMiuiRom() {
        return isMiuiSystem();
    }

    public static void setMiui(boolean miui) {
        setMiuiSystem(miui);
    }

    public static boolean isMiuiCameraTipShown() {
        return hasCameraPermissionTip();
    }

    public static void setMiuiCameraTipShown() {
        markCameraPermissionTip();
    }

    public static boolean isUseHttps() {
        // Defaults to true until setUseHttps(false) is stored.
        return prefs.getBoolean("KEY_USE_HTTPS", true);
    }

    public static void setUseHttps(boolean https) {
        prefs.edit().putBoolean("KEY_USE_HTTPS", https).apply();
    }

    // ---- channel and promotion ----

    public static String getChannelName() {
        return getFirstChannelName();
    }

    public static void setChannelName(String name) {
        setFirstChannelName(name);
    }

    public static void saveChannel(String channel) {
        setFirstChannelName(channel);
    }

    /** The promotion id the app was installed through, once it was received (0 before). */
    public static int getPerfId() {
        return prefs.getInt("KEY_PERF_ID", 0);
    }

    public static boolean hasPerfId() {
        // Needs both the enabled flag and a positive id; an id saved while disabled is kept but
        // not reported.
        return prefs.getBoolean("KEY_PERF_ID_ENABLED", false) && getPerfId() > 0;
    }

    public static void savePerId(int perfId) {
        prefs.edit().putInt("KEY_PERF_ID", perfId).apply();
    }

    public static void setPerIdEnabled(boolean enabled, String from) {
        // from is not stored.
        prefs.edit().putBoolean("KEY_PERF_ID_ENABLED", enabled).apply();
    }

    // ---- welfare, tasks and messages ----

    public static boolean isWelfareDone(int welfare) {
        return isTaskFinished(welfare);
    }

    public static void setWelfareDone(int welfare, boolean done) {
        setTaskFinished(welfare, done);
    }

    public static boolean isDouyinWelfareDone() {
        return isFocusDonYin();
    }

    public static void setDouyinWelfareDone(boolean done) {
        setFocusDonYin(done);
    }

    /** The welfares that run ads (5 video, 7 and 8 partner pages) show while the server's ad switch is on. */
    public static boolean isWelfareVisible() {
        // Not a per-welfare rule: it returns the global ad switch.
        return isAdvertEnabled();
    }

    /** A one-time welfare the user finished (setWelfareDone) is not listed again. */
    public static boolean isHiddenWelfare(int welfare) {
        return isTaskFinished(welfare);
    }

    public static long getLastHuoDongShowTime() {
        return getWelfareAdLastToastTime();
    }

    public static void saveHuoDongShowTime() {
        setWelfareAdLastToastTime();
    }

    public static void grantShareReward(String userId) {
        increaseShareCount(userId);
    }

    public static boolean isBindRewardClaimed(String userId) {
        return isBound(userId);
    }

    public static boolean isRechargeRewardClaimed(String userId) {
        return isRechargedFor(userId);
    }

    public static boolean isWeixinFollowed(String userId) {
        return isFollowWechat(userId);
    }

    public static boolean hasReceivedCoupon(String userId) {
        // One key per user by id suffix; false until setCouponReceived runs for that id.
        return prefs.getBoolean("KEY_COUPON_RECEIVED_" + userId, false);
    }

    public static void setCouponReceived(String userId, boolean received) {
        prefs.edit().putBoolean("KEY_COUPON_RECEIVED_" + userId, received).apply();
    }

    public static boolean isCouponStatusSaved(String key) {
        // Tests only whether the key exists, so a saved false still counts as saved.
        return prefs.contains("KEY_COUPON_STATUS_" + key);
    }

    public static void saveCouponStatus(String key, boolean status) {
        prefs.edit().putBoolean("KEY_COUPON_STATUS_" + key, status).apply();
    }

    public static boolean hasShownWelfareDialog(String userId) {
        // Per user like the coupon flag; once marked it stays true, since nothing here clears it.
        return prefs.getBoolean("KEY_WELFARE_DIALOG_" + userId, false);
    }

    public static void markWelfareDialogShown(String userId) {
        prefs.edit().putBoolean("KEY_WELFARE_DIALOG_" + userId, true).apply();
    }

    /** Whether a page's statement was read (BookFriendRecommendListActivity.showStatementPopup marks it). */
    public static boolean hasShown(String page) {
        return isDisplayStatementPop(page);
    }

    public static boolean isCircleStatementRead() {
        return isDisplayCircleStatementPop();
    }

    public static void setCircleStatementRead(boolean read) {
        setDisplayCircleStatementPop(read);
    }

    public static boolean isStatementAgreed(String page) {
        return isDisplayStatementPop(page);
    }

    public static void setStatementAgreed(String page, boolean agreed) {
        setDisplayStatementPop(page, agreed);
    }

    public static boolean isStatementAccepted() {
        // "web" is the fixed page key for this pair, shared with isStatementAgreed("web") and
        // hasShown("web").
        return isDisplayStatementPop("web");
    }

    public static void setStatementAccepted(boolean accepted) {
        setDisplayStatementPop("web", accepted);
    }

    /** When the reading circle's message header was closed for the user. */
    public static long getDismissTime(String userId) {
        return getBookCircleMsgHeadCloseTime(userId);
    }

    public static void saveDismissTime(String userId) {
        setBookCircleMsgHeadCloseTime(userId);
    }

    public static String getCustomCategoryFlag(String userId) {
        // Holds "1" or "0" as setCustomCategoryFlag writes; "" means never set for this user.
        return prefs.getString("KEY_CUSTOM_CATEGORY_" + userId, "");
    }

    public static String getCustomCategoryState(String userId) {
        return getCustomCategoryFlag(userId);
    }

    public static void setCustomCategoryFlag(String userId, boolean set) {
        prefs.edit().putString("KEY_CUSTOM_CATEGORY_" + userId, set ? "1" : "0").apply();
    }

    public static void setHasNewMsg(boolean has) {
        setMessageForUserCenter(has);
    }

    public static void setHasUnreadMessages(boolean has) {
        setMessageForUserCenter(has);
    }

    public static void setFirstNewMsgNotice(boolean notice) {
        setShakeUserIcon(notice);
    }

    public static boolean isImDisabled() {
        // Decided by AdvSwitch on each call, not by this store.
        return !AdvSwitch.im_is_opened();
    }

    /**
     * Decoder for JSON kept in prefs: empty text, a parse failure or a JSON null all give the
     * fallback, never null or an exception.
     */
    private static <T> T fromJson(String json, TypeToken<T> type, T fallback) {
        if (StringUtil.isEmpty(json)) return fallback;
        try {
            T t = GsonUtil.getGson().fromJson(json, type.getType());
            return t != null ? t : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }
}
