/*
 * Answers whether a server message id appears in the handled-message file in the data directory.
 * The file name includes the app version code, so each app version reads its own file. isHanded
 * clears the map and rereads the JSON on each call, so it sees entries written by
 * ServerMessageTask.saveStatus since the last lookup.
 */
package servermessage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelverix.util.FileUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.device.DeviceInfo;
import kit.GsonUtil;
import kit.StringUtil;
import kit.TextFileUtil;

/**
 * 已处理的服务器消息缓存（id -> status）
 * 数据存储在本地，通过messageId标识每个消息是否已经处理完毕
 */
public class HandedMessageStore {

    private static Map<String, String> handedCache;

    private static String cacheFilePath() {
        return FileUtil.getDataDir() + "server_message_handed_" + DeviceInfo.getVersionCode() + ".data";
    }

    /**
     * The map is assigned before reading, so a missing or unreadable file leaves an empty map
     * until the next lookup reads the file again.
     */
    private static void loadCache() {
        if (handedCache != null) return;

        handedCache = new LinkedHashMap<String, String>();
        Map<String, String> cacheMap = new HashMap<String, String>();

        try {
            String json = TextFileUtil.getTextByFilePath(cacheFilePath());
            if (StringUtil.isNotEmpty(json)) {
                Gson gson = GsonUtil.getGson();
                // Parsing errors are caught and printed, leaving the map empty for this lookup.
                cacheMap = gson.fromJson(json, new TypeToken<Map<String, String>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cacheMap.size() > 0) {
            handedCache.putAll(cacheMap);
        }
    }

    /**
     * Any stored status counts as handled, whatever its value.
     */
    public static boolean isHanded(String messageId) {
        handedCache = null;
        loadCache();
        return handedCache.containsKey(messageId);
    }
}
