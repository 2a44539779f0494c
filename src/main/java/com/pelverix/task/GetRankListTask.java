/*
 * Loads the ranking list with a file cache in front of the server. The JSON file cfg_rank.data
 * under the data dir is returned directly while it is younger than four hours. Otherwise the
 * server is asked, and a non-empty answer rewrites the file. The cached list is the fallback when
 * the network fails or returns nothing.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.BookStoreApi;
import com.pelverix.util.FileUtil;
import kit.GsonUtil;
import kit.TextFileUtil;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.RankItem;
import com.pelverix.util.DataDirUtil;

import java.io.File;
import java.util.List;

public class GetRankListTask extends BaseRoboAsyncTask<List<RankItem>> {

    @Inject
    BookStoreApi rankService;

    @Override
    protected List<RankItem> run() throws Exception {
        return loadRankList();
    }

    public GetRankListTask(Context context){
        super(context);
    }

    protected List<RankItem> loadRankList() throws Exception {
        String cacheFile = DataDirUtil.getDataDir() + "cfg_rank.data";
        File cFile = new File(cacheFile);
        String str = null;
        if (!cFile.exists() || cFile.length() <= 0) {
            str = null;
        } else {
            try {
                str = TextFileUtil.getTextByFilePath(cFile.getAbsolutePath());
            } catch (Exception e) {
                // An unreadable cache file is deleted, so the next run starts without it.
                FileUtil.deleteFile(cFile);
                str = null;
            }
        }
        List<RankItem> result = null;
        if (str != null && str.trim().length() > 0) {
            try {
                result = GsonUtil.getGson().fromJson(str, new TypeToken<List<RankItem>>() {
                }.getType());
                // The limit is 4*60*60*1000 = 14,400,000 ms. The age comes from the file's
                // last-modified time, which each save below refreshes.
                if (result != null && result.size() > 0) {
                    // 本地缓存未超过4小时，直接返回。略过网络请求
                    if (System.currentTimeMillis() - cFile.lastModified() < 4 * 60 * 60 * 1000) {
                        return result;
                    }
                }
            } catch (Exception e) {
                // Unparseable JSON also deletes the file. In that case result stays null, because
                // the assignment never completed.
                FileUtil.deleteFile(cFile);
            }
        }
        List<RankItem> netResult = null;
        // Network errors are swallowed, so a stale cached list can still be returned.
        try {
            netResult = rankService.getAllRanks();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a non-empty server list overwrites both the cache file and the result.
        if (netResult != null && netResult.size() > 0) {
            FileUtil.saveFileForText(cacheFile, GsonUtil.getGson().toJson(netResult));
            result = netResult;
        }
        // 如果加载错误，则返回本地缓存。如果本地缓存也没有，那么将获得null结果对象
        return result;
    }
}
