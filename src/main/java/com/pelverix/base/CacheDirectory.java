/*
 * Works out three storage directory paths once, in a lazily built singleton, creates them on disk,
 * and hands them out through getters. The constructor prefers app-specific external storage and
 * falls back to subfolders of internal storage. Only when shared external storage is mounted does
 * it set the user-data path and fill in any cache or files path that is still empty. The paths are
 * static fields filled by the constructor, so they stay null until getInstance() has run once, and
 * that first call needs SupperApplication.getInstance() to be set already.
 */
package com.pelverix.base;

import android.content.Context;
import android.os.Environment;

import com.core.sdk.core.Logger;

import java.io.File;

import com.pelverix.util.FileUtil;
import kit.StringUtil;

public class CacheDirectory {

    private static final String logTag = CacheDirectory.class.getSimpleName();

    /**
     * 缓存文件目录
     */
    private static String cacheDir = null;

    /**
     * 普通文件目录
     */
    private static String filesDir = null;

    /**
     * 用户使用过程中产生的文件
     */
    private static String userDataDir = null;

    public static CacheDirectory getInstance() {
        return CacheDirectory.InstanceHolder.instance;
    }

    /**
     * Holder idiom: the JVM initializes this class on the first getInstance() call, so the
     * constructor runs exactly once and thread-safely, with no explicit locking.
     */
    private static class InstanceHolder {
        private static CacheDirectory instance = new CacheDirectory();
    }

    private CacheDirectory() {
        // If onCreate has not yet stored the instance, ctx is null and the next call throws a
        // NullPointerException, so this singleton must not be touched before that.
        Context ctx = SupperApplication.getInstance();

        File cacheFile = ctx.getExternalCacheDir();
        if (cacheFile != null) {
            cacheDir = cacheFile.getAbsolutePath();
        }
        // getExternalCacheDir() returns null when shared storage is unavailable; the fallback is
        // internal storage, giving a path ending in files/cache.
        if (StringUtil.isEmpty(cacheDir)) {
            cacheFile = ctx.getFilesDir();
            if (cacheFile != null) {
                cacheDir = cacheFile.getAbsolutePath() + "/cache";
            }
        }

        cacheFile = ctx.getExternalFilesDir(null);
        if (cacheFile != null) {
            filesDir = cacheFile.getAbsolutePath();
        }

        if (StringUtil.isEmpty(filesDir)) {
            cacheFile = ctx.getFilesDir();
            if (cacheFile != null) {
                filesDir = cacheFile.getAbsolutePath() + "/files";
            }
        }

        // userDataDir is assigned only in this branch, so on unmounted storage it stays null and
        // createDirs logs it as empty.
        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
            cacheFile = Environment.getExternalStorageDirectory();
            if (cacheFile != null) {
                userDataDir = cacheFile.getAbsolutePath() + "/" + ctx.getPackageName();
                if (StringUtil.isEmpty(cacheDir)) {
                    cacheDir = cacheFile.getAbsolutePath() + "/Android/data/" + ctx.getPackageName() + "/cache";
                }
                if (StringUtil.isEmpty(filesDir)) {
                    filesDir = cacheFile.getAbsolutePath() + "/Android/data/" + ctx.getPackageName() + "/files";
                }
            }
        }

        createDirs();
    }

    /**
     * 创建默认的3个目录
     */
    private void createDirs() {
        // Each path is handled separately, and a failed mkDir is only logged, so construction
        // always finishes and a getter can return a path that was never created.
        for (String str : new String[]{cacheDir, filesDir, userDataDir}) {
            if (StringUtil.isNotEmpty(str)) {
                if (!FileUtil.mkDir(str)) {
                    Logger.e(logTag, str + " create failed");
                }
            } else {
                Logger.e(logTag, str + " is empty");
            }
        }
    }

    /**
     * A mode matching none of the branches falls back to the cache directory.
     */
    private String getDirByMode(CacheDeleteMode mode) {
        if (mode == CacheDeleteMode.del_on_clear_cache) {
            return cacheDir;
        }
        if (mode == CacheDeleteMode.del_on_uninstall) {
            return filesDir;
        }
        if (mode == CacheDeleteMode.del_on_user) {
            return userDataDir;
        }
        return cacheDir;
    }

    public String getCacheDir() {
        return getDirByMode(CacheDeleteMode.del_on_clear_cache);
    }

    public String getFilesDir() {
        return getDirByMode(CacheDeleteMode.del_on_uninstall);
    }

    /** Downloaded images: a folder of the cache dir, made when asked for. */
    public String getImageDir() {
        // The folder is made on every call and mkDir's result is ignored, so the same path is
        // returned whether or not creation succeeded.
        String dir = getCacheDir() + "/images";
        FileUtil.mkDir(dir);
        return dir;
    }

    private enum CacheDeleteMode {
        /**
         * 应用删除缓存
         */
        del_on_clear_cache,
        /**
         * 应用删除后
         */
        del_on_uninstall,

        /**
         * 用户删除
         */
        del_on_user,
    }
}
