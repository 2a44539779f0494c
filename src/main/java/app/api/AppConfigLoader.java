/*
 * Fetches remote key/value configuration, writes each value to its own file under the config
 * directory and serves later reads from those files. loadAppConfigs is the entry point: for each
 * entry it saves the text, runs a blocking download of two tab images for one key, parses and
 * stores an AppConfig2 for another, and then copies one stored value into UserManager. getScConfig
 * reads the same per-key file back and keeps the parsed TabItem in a static cache shared by all
 * callers. loadIrcAndInvitationConfig fetches two more server objects and stores them through
 * UserManager, and getUrlInfo reads one of them back.
 */
package app.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.core.sdk.core.Logger;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ImageDownloadTask;
import com.pelverix.model.ApprenticeInviteInfo;
import com.pelverix.model.AppConfig2;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.TabItem;
import com.pelverix.util.FileUtil;
import com.pelverix.util.UserManager;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.response.IrcInfo;
import app.response.UrlConfig;
import kit.GsonUtil;
import kit.StringUtil;
import kit.TextFileUtil;
import download.ThreadPoolConfig;

public class AppConfigLoader extends ApiClient {

    /**
     * Returns the fetched map, or null if the request threw; a null or empty map skips all file
     * writes but still runs syncShareSdkSetting.
     */
    public static Map<String, String> loadAppConfigs() {
        Map<String, String> map = null;
        try {
            map = new ReaderApi().getAppConfigs();
            if (map != null && map.size() > 0) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // readLocalConfig builds the file name the same way, so the prefix and suffix
                    // must stay identical in both places or local reads miss; for example key
                    // "abc" maps to the config directory plus "lol_abc.lol".
                    String path = FileUtil.getConfigDir() + "lol_" + key + ".lol";
                    // A failed write is only printed and the loop goes on, so the key-specific
                    // handling below still uses the in-memory value.
                    try {
                        TextFileUtil.saveTextToFilePath(path, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs on the calling thread and waits for both image downloads, so this call
                    // lasts as long as the slower one.
                    if (key.equalsIgnoreCase("_sc_config_v1") && StringUtil.isNotEmpty(value)) {
                        downloadScImages(value);
                    }
                    // Empty or malformed JSON leaves appConfig2 null, and then nothing is saved
                    // for this key.
                    if (key.equalsIgnoreCase("cfg_by_all_online_param")) {
                        try {
                            AppConfig2 appConfig2=null;
                            if(StringUtil.isNotEmpty(value)){
                                try {
                                    appConfig2 = GsonUtil.getGson().fromJson(value, AppConfig2.class);
                                } catch (Exception e) {
                                    // 解析失败时视为没有配置
                                }
                            }
                            if(appConfig2!=null){
                                // Stamped with the local time of this fetch before it is stored.
                                appConfig2.setLastUpdateTime(System.currentTimeMillis());
                                UserManager.saveAppConfig(appConfig2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String str = null;
            Logger.e("UmengService", "str=" + str);
        }
        // Logs 0 for both a null and an empty map.
        Logger.d("UmengService", "map.size()=" + ((map == null || map.size() <= 0) ? 0 : map.size()));
        // Runs after the loop so it reads the file just written for that key, when the server sent
        // one.
        syncShareSdkSetting();
        return map;
    }

    // 将已下载的 is_open_share_smssdk 配置保存到本地设置
    private static void syncShareSdkSetting() {
        try {
            String path = "is_open_share_smssdk";
            Context context = SupperApplication.getInstance();
            // path here is a config key, which readLocalConfig turns into the full file path.
            String content = readLocalConfig(context, path);
            // Blank or missing content leaves the stored setting untouched; otherwise the trimmed
            // text is saved.
            if (content == null || content.trim().length() == 0)
                return;
            UserManager.saveShareSmsSdk(content.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the file text for a config key, or "" when the read throws or yields empty text;
     * context plays no part in the lookup.
     */
    public static String readLocalConfig(Context context, String fileName) {
        String str = "";
        String path = FileUtil.getConfigDir() + "lol_" + fileName + ".lol";
        try {
            str = TextFileUtil.getTextByFilePath(path);
            if (StringUtil.isNotEmpty(str))
                return str;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!StringUtil.isEmpty(str))
            return str;
        return "";
    }

    /**
     * Set on the first successful parse in getScConfig and not cleared anywhere in this class, so
     * files rewritten later by loadAppConfigs do not change it.
     */
    static volatile TabItem cachedConfig;

    public static TabItem getScConfig() {
        // Locking on the string literal lets only one thread read and parse the file at a time.
        synchronized ("_sc_config_v1") {
            if (cachedConfig == null) {
                String json = readLocalConfig(SupperApplication.getInstance(), "_sc_config_v1");
                cachedConfig = parseScConfig(json);
                // In debug builds a missing or unparsable config yields TabItem.getDefault()
                // without caching it; in other builds null is returned, and either way the next
                // call tries the file again.
                if (GlobalConfig.isDebugModel() && cachedConfig == null) {
                    return TabItem.getDefault();
                }
            }
            return cachedConfig;
        }
    }

    /**
     * Returns null for empty JSON or when Gson throws, after printing the error.
     */
    private static TabItem parseScConfig(String json) {
        if (StringUtil.isEmpty(json))
            return null;
        TabItem tabItems = null;
        try {
            tabItems = GsonUtil.getGson().fromJson(json, new TypeToken<TabItem>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();

        }
        return tabItems;
    }

    private static void downloadScImages(String json) {
        TabItem tabItem = parseScConfig(json);
        if (tabItem == null)
            return;
        try {
            // Creates a new pool on each call; shutdown lets the two submitted tasks finish and
            // then lets its threads end.
            ExecutorService executorService = Executors.newFixedThreadPool(ThreadPoolConfig.getCorePoolSize() + 1);
            // The count of 2 matches the two tasks submitted below; await returns only after two
            // countDown calls on this latch.
            CountDownLatch countDownLatch = new CountDownLatch(2);
            executorService.submit(new ImageDownloadTask(tabItem.getItemNormalUrl(), tabItem.getSavePathByNoramlUrl(), countDownLatch));
            executorService.submit(new ImageDownloadTask(tabItem.getItemSelectUrl(), tabItem.getSavePathBySelectedUrl(), countDownLatch));
            executorService.shutdown();
            countDownLatch.await();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadIrcAndInvitationConfig() {
        ReaderApi api = new ReaderApi();
        try {
            // If this returns null, the first getter below throws and the inner catch skips all
            // saves.
            IrcInfo ircInfo = api.getIrcGeneralInfo();
            try {
                // Empty salts are not written, so any earlier stored value stays.
                if (StringUtil.isNotEmpty(ircInfo.getSalt1()))
                    UserManager.putString("salt1", ircInfo.getSalt1());
                if (StringUtil.isNotEmpty(ircInfo.getSalt2()))
                    UserManager.putString("salt2", ircInfo.getSalt2());
                UserManager.saveIrcInfo(ircInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The finally block stores an invitation config even when the request throws, using the
        // built-in default in that case.
        ApprenticeInviteInfo apprenticeInviteInfo = null;
        try {
            apprenticeInviteInfo = api.getInvitationConfig();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (apprenticeInviteInfo == null)
                apprenticeInviteInfo = ApprenticeInviteInfo.getDefaultApprenticeConfigInfo();
            UserManager.saveApprenticeInfo(apprenticeInviteInfo);
        }
    }

    public static UrlConfig getUrlInfo() {
        // Null when no IRC info has been stored yet.
        IrcInfo ircInfo = UserManager.getIrcInfo();
        return ircInfo == null ? null : ircInfo.getUrlInfo();
    }
}
