/*
 * Returns the pick-gold config, using a JSON file in the data directory as a one-day cache. A
 * cached config whose timestamp is less than 86,400,000 ms old is returned without a request.
 * Otherwise the server is asked. On success the config is stamped with the current time and saved;
 * on failure the stale cached config is returned, or a built-in default if there is none.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.util.PickGoldConfig;
import com.pelverix.util.StoragePathUtil;

import app.api.ReaderApi;
import kit.GsonUtil;
import kit.StringUtil;
import kit.TextFileUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 加载捡金币配置
 */
public class LoadPickUpGoldConfigTask extends BaseRoboAsyncTask {
    final String cachePath;

    @Inject
    ReaderApi apiService;

    public LoadPickUpGoldConfigTask(Context context) {
        super(context);
        // Fixed at construction, so every load and save of this instance uses the same file.
        cachePath = StoragePathUtil.getDataDir() + "pick_up_gold_config.data";
    }

    @Override
    protected Object run() throws Exception {
        return loadPickUpGoldConfig();
    }

    protected PickGoldConfig loadPickUpGoldConfig() throws Exception {
        String lastConfigStr = TextFileUtil.getTextByFilePath(cachePath);
        PickGoldConfig lastConfig = null;
        if (StringUtil.isNotEmpty(lastConfigStr)) {
            Type type = new TypeToken<PickGoldConfig>() {
            }.getType();
            try {
                lastConfig = GsonUtil.getGson().fromJson(lastConfigStr, type);
            } catch (Exception e) {
                lastConfig = null;
            }
            if (lastConfig != null) {
                long timestamp = lastConfig.getTimestamp();
                // Example: saved 23 hours ago gives 82,800,000, under the limit, so it is
                // returned; at 25 hours a fetch is made. A timestamp in the future also passes
                // because the difference is negative.
                if (System.currentTimeMillis() - timestamp < 86400000) {
                    return lastConfig;
                }
            }
        }
        PickGoldConfig remoteConfig = null;
        try {
            remoteConfig = apiService.getPickGoldConfig();
        } catch (Exception e) {
        }
        if (remoteConfig == null) {
            if (lastConfig != null) {
                return lastConfig;
            } else {
                return createDefaultConfig();
            }
        } else {
            savePickGoldConfig(remoteConfig);
            return remoteConfig;
        }
    }

    /**
     * Built fresh on each call and never saved, so the next load tries the server again.
     */
    private PickGoldConfig createDefaultConfig() {
        Map<String, Integer> map = new HashMap<>();
        map.put("1", 50);
        map.put("2", 40);
        map.put("5", 10);
        return new PickGoldConfig(map, 2000, 5, System.currentTimeMillis());
    }

    private void savePickGoldConfig(PickGoldConfig config) {
        // The timestamp is overwritten with local time before saving, so cache age counts from the
        // fetch; this also changes the object that is returned.
        config.setTimestamp(System.currentTimeMillis());
        String json = GsonUtil.getGson().toJson(config);
        try {
            TextFileUtil.saveTextToFilePath(cachePath, json);
        } catch (Exception e) {
        }
    }
}
