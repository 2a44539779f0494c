/*
 * Keeps a cached list of open-screen items and their images, and draws one item by weight from
 * that cache. loadBanners fetches the list from ReaderApi, saves it as JSON to the cache file,
 * queues downloads for missing images of type-1 items and deletes unused cached "_x_jpg" files.
 * pickBanner reads only that file, so it returns null until some loadBanners run has saved a
 * non-empty list.
 */
package com.pelverix.task;

import com.core.sdk.core.BaseApplication;
import com.google.gson.reflect.TypeToken;
import app.api.ReaderApi;
import com.pelverix.model.ScreenItem;
import com.pelverix.util.PathUtil;

import service.DownloadService;
import handler.AppHandler;
import kit.DateUtil2;
import com.pelverix.util.FileUtil;
import kit.GsonUtil;
import kit.StringUtil;
import kit.TextFileUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * banner加载任务
 */
public class BannerTask extends AppHandler {

    @Override
    protected Object doInBackground() throws Exception {
        return loadBanners();
    }

    protected List<ScreenItem> loadBanners() throws Exception {
        List<ScreenItem> result = ReaderApi.getInstance().getOpenScreens();
        // A null or empty response returns at once and leaves the old cache file and images
        // untouched.
        if (result == null || result.size() == 0) {
            return result;
        }

        String bannerListCacheFile = PathUtil.getCacheFile();
        // A failed save is printed and ignored, and pickBanner then keeps reading the older list.
        try {
            TextFileUtil.saveTextToFilePath(bannerListCacheFile, GsonUtil.getGson().toJson(result));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Map<String, File> tmpLocalFileMap = new HashMap<>();
        Map<String, File> tmpCacheFileMap = new HashMap<>();
        try {
            // Cached images are searched for in the cache file's own directory, and only names
            // ending in "_x_jpg" count.
            File localImageDirs = new File(bannerListCacheFile).getParentFile();
            File[] allCacheFiles = localImageDirs.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    if (s != null && s.endsWith("_x_jpg")) {
                        return true;
                    }
                    return false;
                }
            });
            // 本地已缓存的图片
            if (allCacheFiles != null && allCacheFiles.length > 0) {
                for (File f : allCacheFiles) {
                    tmpLocalFileMap.put(f.getName(), f);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        for (ScreenItem item : result) {
            int screenType = item.getScreenType();
            // 非图片不缓存
            if (screenType != 1) continue;

            // 处理图片
            for (final String img : item.getImages()) {
                if (img == null || img.trim().length() == 0) continue;
                String imgPath = PathUtil.getImageFile(img);
                File imgFile = new File(imgPath);
                // The name is recorded before the existence check, so images already on disk are
                // also kept by the cleanup below.
                tmpCacheFileMap.put(imgFile.getName(), imgFile);
                File tmpImgFile = new File(imgPath);
                // Only a file with non-zero length counts as present, so an empty file is
                // downloaded again.
                if (tmpImgFile.exists() && tmpImgFile.length() > 0) continue;
                DownloadService.createTask(BaseApplication.getDefaultMessageSender(), null, img, imgFile.getAbsolutePath());
            }
        }

        // 排除仍在使用的图片
        if (tmpCacheFileMap.size() > 0) {
            // Cleanup runs only when at least one image is referenced. Removing the referenced
            // names leaves just stale files in tmpLocalFileMap, and those are deleted.
            for (String fileName : tmpCacheFileMap.keySet()) {
                if (tmpLocalFileMap.containsKey(fileName)) {
                    tmpLocalFileMap.remove(fileName);
                }
            }
            // 清理已经不用到的图片缓存
            if (tmpLocalFileMap.size() > 0) {
                for (String unusedCache : tmpLocalFileMap.keySet()) {
                    FileUtil.deleteFile(tmpLocalFileMap.get(unusedCache));
                }
            }
        }
        return result;
    }

    /**
     * 按权重随机挑选一个Banner
     */
    public static ScreenItem pickBanner() {
        // A cache that cannot be read or parsed is printed and treated as empty, which gives null.
        List<ScreenItem> totalBanners = null;
        try {
            String bannerCache = TextFileUtil.getTextByFilePath(PathUtil.getCacheFile());
            if (StringUtil.isNotEmpty(bannerCache)) {
                Type type = new TypeToken<List<ScreenItem>>() {
                }.getType();
                totalBanners = GsonUtil.getGson().fromJson(bannerCache, type);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (totalBanners == null || totalBanners.size() == 0) return null;

        // 计算权重
        List<ScreenItem> targetItems = new ArrayList<>();
        // Only type-1 items whose fire and expire times enclose the current time, both ends
        // inclusive, join the draw. Each one stores the running weight total, so weights 2, 3 and
        // 5 give totals 2, 5 and 10.
        int totalDigth = 0;
        for (ScreenItem item : totalBanners) {
            if (item.getScreenType() == 1) {
                // 在有效时间内
                long fireTime = DateUtil2.getMillonsByDateStr(item.getFire(), "yyyy-MM-dd HH:mm:ss");
                long expireTime = DateUtil2.getMillonsByDateStr(item.getExpire(), "yyyy-MM-dd HH:mm:ss");
                long lastTime=System.currentTimeMillis();
                if (lastTime>=fireTime&&lastTime<=expireTime){
                    totalDigth+=item.getWeight();
                    item.setTmpTotal(totalDigth);
                    targetItems.add(item);
                }
            }
        }
        int size=targetItems.size();
        if (size==0) return null;

        // The draw is uniform in 1..totalDigth, and the first item whose total reaches it wins.
        // With totals 2, 5 and 10, a draw of 4 picks the second item. If all eligible weights are
        // zero, nextInt(0) throws IllegalArgumentException.
        int randDth= new Random().nextInt(totalDigth)+1;
        for (int i=0;i<size;i++){
            ScreenItem item=targetItems.get(i);
            if (item.getTmpTotal()>=randDth){
                return item;
            }
        }
        return null;
    }

}
