/*
 * Loads hobby categories with a JSON file cache in front of CommentService and normalizes the
 * category mode the same way as the book-stack variant. Fresh cache data is returned first.
 * Otherwise the server is tried, stale cache covers an empty or failed fetch, and whatever the
 * server returned is written back as JSON. The cache file is keyed by the installed version code,
 * so each app version uses its own file.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.core.Logger;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.HobbyCategory;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserManager;

import java.io.File;
import java.util.List;

import app.api.CommentService;
import kit.GsonUtil;
import kit.StringUtil;
import kit.TextFileUtil;

public class BookLibraryCategoryTask extends BaseRoboAsyncTask {
    @Inject
    CommentService categoryService;

    @Override
    protected Object run() throws Exception {
        return this.loadCategories();
    }

    private int versionCode, categoryMode;

    public BookLibraryCategoryTask(Context context) {
        super(context);
        // If the lookup fails, versionCode stays 0 and the cache file becomes
        // ver_0_category_info_lst.data.
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
    }

    protected List<HobbyCategory> loadCategories() throws Exception {
        
        categoryMode=UserManager.getCategoryMode();
        
        // Example: a stored mode of -1 or 3 becomes 2, while 1 is kept.
        if(categoryMode<=0||categoryMode==3){
            categoryMode=2;
        }
        
        Exception errorException = null;
        File cacheFile = new File(cacheFilePath(versionCode));
        List<HobbyCategory> cacheData = null;
        List<HobbyCategory> categories = null;

        if (cacheFile.exists() && cacheFile.length() > 0) {
            try {
                String json = TextFileUtil.getTextByFilePath(cacheFile
                        .getAbsolutePath());
                if (StringUtil.isNotEmpty(json)) {
                    cacheData = GsonUtil.getGson().fromJson(
                            json,
                            new TypeToken<List<HobbyCategory>>() {
                            }.getType());
                }
            } catch (Exception e) {
            }
        }
        // Four hours (14,400,000 ms) in normal builds. Debug builds shorten this to 60,000 ms, so
        // fresh server data shows up within a minute.
        long cacheTime = 1000 * 60 * 60 * 4;
        if (GlobalConfig.isDebugModel()) {
            cacheTime = 1000 * 60;
        }
        if (cacheData != null && cacheData.size() > 0
                && (System.currentTimeMillis() - cacheFile.lastModified()) <= cacheTime) {
            Logger.i(tag, "data for local");
            return cacheData;
        }
        
        Logger.i(tag, "data for server");
        
        try {
            categories = categoryService.getHobbyCategories();
        } catch (Exception e) {
            errorException = e;
        }

        // Stale cache is returned in preference to the server's exception. With neither, the
        // exception is rethrown.
        if (categories == null || categories.size() == 0) {
            if (cacheData != null && cacheData.size() > 0) {
                Logger.i(tag, "data for local");
                return cacheData;
            }
            if (errorException != null) {
                throw errorException;
            }
        }

        // Failures writing the cache are ignored, so a write error never replaces the returned
        // list.
        try {
            String json = GsonUtil.getGson().toJson(categories);
            TextFileUtil.saveTextToFilePath(cacheFilePath(versionCode),
                    json);
        } catch (Exception e) {
        }

        return categories;
    }

    /**
     * For versionCode 57 this gives the cache directory string followed by
     * ver_57_category_info_lst.data, joined without adding any separator.
     */
    private static String cacheFilePath(int versionCode) {
        return PathUtil.getCacheDir() + "ver_" + versionCode
                + "_category_info_lst.data";
    }

    public int getCategoryMode() {
        return categoryMode;
    }
    
}
