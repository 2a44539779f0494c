/*
 * Builds the set of bought chapter ids for one book as a map whose keys are chapter ids and whose
 * values are null. It starts from the ids in the book's local bought-list file. Depending on the
 * load mode, it then either returns those ids or replaces them with the server's list and rewrites
 * the file. In auto mode, a locally stored config decides whether to ask the server and how long
 * the file counts as fresh. onSuccess passes a non-empty result to the reading screen's buy
 * history.
 */
package app.download;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.User;
import com.pelverix.util.FileUtil;
import com.pelverix.util.UserManager;

import app.api.AppConfigLoader;
import app.api.BookStoreApi;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kit.GsonUtil;
import kit.StringUtil;

import mode.LoadMode;

public class BuyedListTask extends BaseRoboAsyncTask {

    String bookId;

    LoadMode loadMode = LoadMode.load_by_server;

    @Override
    public Object run() throws Exception {
        return loadBuyedMap();
    }

    public BuyedListTask(Context context, String bookId, LoadMode loadMode) {
        super(context);
        this.bookId = bookId;
        this.loadMode = loadMode;
    }

    public HashMap<String, String> loadBuyedMap() throws Exception {
        User u = UserManager.getCurrentUser();
        String userID = "";
        if (u != null) userID = u.getUserID();
        List<String> bl = ChapterDownloadTask.getBuyedList(bookId);
        if (bl == null) bl = new ArrayList<String>();
        HashMap<String, String> map = new HashMap<String, String>();
        if (bl.size() > 0) {
            for (String cid : bl) {
                map.put(cid, null);
            }
        }
        // In auto mode, a missing, unreadable or empty "buyed_cfg" falls back to need_request 1
        // and cache_time 30000 ms. A need_request other than 1 returns the local ids without a
        // request.
        if (loadMode == LoadMode.load_by_auto) {
            String cfgJsonStr = null;
            try {
                cfgJsonStr = AppConfigLoader.readLocalConfig(getContext(), "buyed_cfg");
            } catch (Exception e) {
            }
            Map<String, Long> buyedCfg = null;
            if (StringUtil.isNotEmpty(cfgJsonStr)) {
                try {
                    Type t = new TypeToken<Map<String, Long>>() {
                    }.getType();
                    buyedCfg = GsonUtil.getGson().fromJson(cfgJsonStr, t);
                } catch (Exception e) {
                    buyedCfg = null;
                }
            }
            if (buyedCfg == null || buyedCfg.size() == 0) {
                buyedCfg = new HashMap<String, Long>();
                buyedCfg.put("need_request", 1l);
                buyedCfg.put("cache_time", 30 * 1000l);
            }
            if (buyedCfg.get("need_request") != 1l) return map;
            String f = FileUtil.getBuyedListPath(bookId);
            File file = new File(f);
            // Picks file or server by the file's age. A list written 10 s ago with cache_time
            // 30000 gives 10000 <= 30000, so the local ids are returned. A missing file has
            // lastModified 0, so its age exceeds the cache time and the server is asked.
            loadMode = System.currentTimeMillis() - file.lastModified() <= buyedCfg.get("cache_time") ? LoadMode.load_by_file
                    : LoadMode.load_by_server;
        }
        if (loadMode == LoadMode.load_by_file) {
            return map;
        }
        BookStoreApi chapterService = new BookStoreApi();
        // The local id count is sent with the request. A null or empty answer keeps the local ids.
        // A non-empty answer replaces them and overwrites the file with exactly the server's list.
        List<String> bIdList = chapterService.getPurchasedChapterIds(bookId, userID, bl.size());
        if (bIdList != null && bIdList.size() > 0) {
            map.clear();
            for (String cid : bIdList) {
                map.put(cid, null);
            }
            ChapterDownloadTask.addAndSaveBuyedListNew(bIdList, bookId);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onSuccess(Object o) throws Exception {
        HashMap<String, String> result = (HashMap<String, String>) o;

        handleResult(result);
    }

    /**
     * 处理数据
     */
    protected void handleResult(HashMap<String, String> map) throws Exception {
        super.onSuccess(map);
        if (map != null && map.size() > 0)
            BookReadingActivityNew.setBuyHistory(map);
    }

    @Override
    protected boolean isOpened() {
        return true;
    }
}
