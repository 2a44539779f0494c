/*
 * Builds the list of promotions to show. Each config is checked against its fire/expire time
 * window, then expanded into some number of entries based on its limit and a stored per-id count,
 * and the per-config lists are interleaved round by round. A static count map keyed by promo id is
 * loaded on first use and shared by all calls. The single-draw path writes to that map and saves
 * it through UserManager. logBuilder is reset on each merge and collects the random rolls.
 */
package com.pelverix.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.core.sdk.core.Logger;
import com.pelverix.model.PromoConfig;

import kit.DateUtil2;
import kit.GsonUtil;
import kit.StringUtil;

public class ItemDrawer {

    private static final String TAG = ItemDrawer.class.getName();

    /**
     * Replaced at the start of each mergeItems call, so it holds only the "id:roll" lines from the
     * latest merge.
     */
    private static StringBuilder logBuilder = new StringBuilder();

    /**
     * Filled from UserManager by getLimitCache; maps a promo id to a count that cuts down later
     * draws for that id.
     */
    private static Map<String, Integer> limitCache = null;

    /**
     * Returns null when no config yields a list, the single list as is when exactly one does, and
     * otherwise a round-robin merge.
     */
    public static List<PromoConfig> mergeItems(List<PromoConfig> promoConfigs) {

        logBuilder = new StringBuilder();

        List<List<PromoConfig>> drawnLists = new ArrayList<List<PromoConfig>>();
        //分别为每个ad抽取数量
        int maxSize = 0;
        for (PromoConfig promoConfig : promoConfigs) {
            // Null, out-of-window or used-up configs give null and are skipped; maxSize keeps the
            // longest list so the merge knows how many rounds to run.
            List<PromoConfig> drawn = drawItems(promoConfig);

            if(drawn==null) {
                continue;
            }
            drawnLists.add(drawn);
            maxSize = Math.max(maxSize, drawn.size());
        }

        if (drawnLists.size() == 0) return null;
        if (drawnLists.size() == 1) return drawnLists.get(0);

        List<PromoConfig> retArr = new ArrayList<PromoConfig>();

        // 按轮次交错合并各列表
        for (int i = 0; i < maxSize; i++) {
            // Round i takes item i of each list in input order and skips lists already used up;
            // e.g. lists [A,A,A] and [B] merge to A,B,A,A.
            for (int j = 0; j < drawnLists.size(); j++) {
                List<PromoConfig> drawnList = drawnLists.get(j);
                if (i < drawnList.size()) {
                    retArr.add(drawnList.get(i));
                }
            }
        }
        return retArr;
    }

    public static List<PromoConfig> drawItems(PromoConfig promo) {
        if (promo == null) return null;

        // An empty fire or expire string counts as out of range, so such a config never draws.
        if (!isInTimeRange(promo.getFire(), promo.getExpire())) {
            return null;
        }

        return drawLimitedItems(promo);
    }

    private static List<PromoConfig> drawLimitedItems(PromoConfig promo) {
        int limit = promo.getLimit();
        if (limit <= 0) {
            return null;
        }
        String itemId = promo.getId();
        //概率 0-100
        if (limit == 1) {
            List<PromoConfig> ret = null;
            int define = promo.getDefineValue();
            // The roll happens only when define is non-zero and the id has no stored entry; rand
            // is 1 to 100, so define acts as a percent, e.g. define 30 passes on rolls 1 to 30.
            if (define != 0 && !getLimitCache().containsKey(itemId)) {
                int rand = (int) (Math.random() * 100) + 1;
                logBuilder.append(promo.getId() + ":" + rand);
                logBuilder.append("\n");
                if (rand <= define) {
                    ret = new ArrayList<>();
                    ret.add(promo);
                }
            }
            // The id is stored and saved whether the roll won, lost or was skipped, so later calls
            // for this id return null.
            getLimitCache().put(promo.getId(), 1);
            UserManager.saveLimitCache(getLimitCache());
            Logger.e(TAG, "itemId= " + itemId + "limit = 1 & saveStr = " + GsonUtil.getGson().toJson(getLimitCache()));
            return ret;
        } else {
            try {
                // This branch only reads the map. E.g. limit 5 with a stored count of 2 gives 3
                // entries.
                if (getLimitCache().containsKey(itemId)) {
                    int count = getLimitCache().get(itemId);
                    //最终显示的number
                    limit = limit - count;
                    Logger.e(TAG, "itemId=" + itemId + "\tlimit > 1 此路径已请求的次数:" + count + "\t本次生成的次数:" + limit);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "limit > 1 exception");
            }
            if (limit <= 0) return null;
            List<PromoConfig> ret = new ArrayList<>();
            for (int i = 0; i < limit; i++) {
                // The same config object is added each time.
                ret.add(promo);
            }
            return ret;
        }
    }

    private static boolean isInTimeRange(String from, String to) {
        if (StringUtil.isEmpty(from) || StringUtil.isEmpty(to)) return false;
        long now = System.currentTimeMillis();
        long fromL = DateUtil2.getMillonsByDateStr(from, "yyyy-MM-dd HH:mm:ss");
        long toL = DateUtil2.getMillonsByDateStr(to, "yyyy-MM-dd HH:mm:ss");
        // Both strings are parsed with the pattern yyyy-MM-dd HH:mm:ss, and both ends of the
        // window are inclusive.
        return now >= fromL && now <= toL;
    }

    private static Map<String, Integer> getLimitCache() {
        // Loaded once and then kept for the life of the class, so every later put and save uses
        // this same map.
        if (limitCache == null) {
            limitCache = UserManager.loadLimitCache();
        }
        return limitCache;
    }

}
