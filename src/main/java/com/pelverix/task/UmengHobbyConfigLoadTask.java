/*
 * Loads a map from string keys to ":::"-joined id strings. It prefers a JSON cache file under
 * FileUtil.basePath. The map is refreshed from the local config value
 * "user_hobby_book_list_config" when the cache is missing, empty, unreadable or at least four
 * hours old. A built-in JSON map is the fallback when neither source yields entries. run() only
 * returns loadHobbyMap(). A refreshed map is written back to the cache file, and that write
 * restarts the four-hour window through the file's modification time.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.AppConfigLoader;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.util.FileUtil;
import kit.GsonUtil;
import kit.TextFileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UmengHobbyConfigLoadTask extends BaseRoboAsyncTask {
    public UmengHobbyConfigLoadTask(Context context) {
        super(context);
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    @Override
    public Object run() throws Exception {
        return loadHobbyMap();
    }

    public Map<String, String> loadHobbyMap() throws Exception {
        Map<String, String> hobbysMap = null;
        String filePath = FileUtil.basePath + "hobby_list.data";
        File f = new File(filePath);
        boolean fExi = f.exists();
        // The file is read only when it exists and is non-empty. A parse failure is swallowed and
        // leaves hobbysMap null, which forces the refresh below.
        if (fExi && f.length() > 0) {
            try {
                String content = TextFileUtil.getTextByFilePath(filePath);
                hobbysMap = GsonUtil.getGson().fromJson(content, new TypeToken<Map<String, String>>() {
                }.getType());
            } catch (Exception e) {
            }
        }
        // Age is measured from the file's lastModified. For a missing file that value is 0, so the
        // age is huge and a refresh always runs. The limit is 4*60*60*1000 = 14,400,000 ms.
        long now = System.currentTimeMillis();
        // the cached file is reused for 4 hours
        if (hobbysMap == null || hobbysMap.size() <= 0 || (now - f.lastModified() >= 4 * 60 * 60 * 1000)) {
            String umVal = null;
            try {
                umVal = AppConfigLoader.readLocalConfig(getContext(), "user_hobby_book_list_config");
            } catch (Exception e) {
            }
            // An empty or missing config value returns the built-in map at once, even when a stale
            // but non-empty cache was loaded above.
            if (umVal == null || umVal.trim().length() == 0) {
                return defaultHobbyMap();
            }
            try {
                // If fromJson throws, hobbysMap keeps the stale cached map. If it returns null or
                // an empty map, the check below falls back to the built-in map.
                hobbysMap = GsonUtil.getGson().fromJson(umVal, new TypeToken<Map<String, String>>() {
                }.getType());
                // Only non-empty results are written, so an empty JSON object never overwrites the
                // cache file.
                if (hobbysMap != null && hobbysMap.size() > 0) {
                    TextFileUtil.saveTextToFilePath(filePath, GsonUtil.getGson().toJson(hobbysMap));
                }
            } catch (Exception e) {
            }
        }
        if (hobbysMap == null || hobbysMap.size() == 0) {
            return defaultHobbyMap();
        }
        return hobbysMap;
    }

    /**
     * Parses a constant JSON literal on every call and returns a new mutable HashMap. The map is
     * empty if parsing fails.
     */
    private static HashMap<String, String> defaultHobbyMap() {
        String content = "{\"3\":\"262aa2bff779419bbc2a8529d9c44c1e:::8d0ced252454433f924d3308e5f2fad0:::4e64f8ae26104766a584402db8b16bf8:::4d2dfa9558864baa8b86a92443cc0530:::05dcea21c70e44229bcb14dbf88a3cec:::07f702baf6cb4093a8ae4ac7d95e92af:::b533e28839664c56a2117b7abf0eebfc\",\"2\":\"cb10764558cb4684b07e35ba37a676d0:::cc59c4064a774155acd259f09fee350a:::6caa2cbe9fb446b6911b78bd8c6840f6:::6e1b330b9771424e848d6de8a8104f98:::ad009f002be447b3a8e7f65112b45141:::e8e7342eaf0c4fe698d31203bc5425f7:::fd498597ea3d41a68da8c387d9c5cc33:::051d6b389c304675a0599eb16a25f18f:::395bd140c8f247a9a03cf943ac0c8568\",\"1\":\"07f702baf6cb4093a8ae4ac7d95e92af:::10a6ba4615a04deaa9b6b27f743422a4:::75d6f6f2ffca4423919dc8974408701b:::ccd5d58b21cf40899683e983b345608e:::e296c8462e0e47c5bfca9a8ef6284eef:::6b3ea00c9abb4186b36de076053b7054:::71e88fe0ed7849b3ac2ac9d0384a3a9b:::9409afc69a19470bb9ac03ca8a6dff5f:::8b5545b9ab83460da21aa4c69f6d4b2c\",\"22\":\"0d9a736a7dff46ad83dfe94e8e02e439:::acf2fd46a3354bbaba0de745e83f2dec:::401a689833b343d19a4a25fffd366894\"}";
        HashMap<String, String> map = null;
        try {
            map = GsonUtil.getGson().fromJson(content, new TypeToken<HashMap<String, String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (map == null)
            map = new HashMap<>();
        return map;
    }
}
