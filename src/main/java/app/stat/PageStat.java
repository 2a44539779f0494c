/*
 * Measures how long a page object stays shown and stores that time as a view StatRecord. onResume
 * stamps the current time under the page's hashCode in a static map. onPause or onDestroy later
 * looks up that stamp and computes the elapsed time. If the time is at least 1 s and under 4 h, it
 * is added as a "duration" param and the record goes to AdStatHelper.addToDB through upload, which
 * then clears the stamp.
 */
package app.stat;

import com.core.sdk.core.Logger;
import com.pelverix.model.GlobalConfig;
import analytics.AdStatHelper;
import kit.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class PageStat {


    /**
     * Resume time in ms, keyed by String.valueOf(hashCode()) of the page; only upload removes
     * entries.
     */
    private static final Map<String, Long> actMap = new HashMap<String, Long>();

    /**
     * Class names (getClass().getName()) whose pages onDestroy skips.
     */
    private static final Map<String, String> ignoreMap = new HashMap<String, String>();
    public static void onResume(Object act, String... from) {
        if (act == null) {
            return;
        }

        if(GlobalConfig.isDebugModel()){
            String fromView = "";
            if (from != null && from.length > 0) {
                fromView = from[0];
            }
            Logger.e("StatAct", "onResume(),"+act.getClass().getSimpleName()+",from=" + fromView);
        }


        // A later resume of the same object overwrites the stamp, so the duration counts from the
        // latest resume.
        String hash = String.valueOf(act.hashCode());
        actMap.put(hash, System.currentTimeMillis());
    }

    public static void onPause(Object page,StatRecord model){
        onDestroy(page,model);
    }

    /**
     * Presets page and params, so onDestroy keeps this page name instead of falling back to the
     * class name.
     */
    public static StatRecord get_act_sr(String page,Map<String,Object> params){
        StatRecord model = StatRecord.getNewInstance();
        model.setPage(page);
        model.addParamForPage(params);
         model.setAction(StatAction.view.name());
         model.setTarget("页面end");
        return model;
    }

    public static StatRecord get_act_sr(){
        StatRecord model = StatRecord.getNewInstance();
        model.setAction(StatAction.view.name());
        model.setTarget("页面end");
        return model;
    }

    public static void onDestroy(Object page, StatRecord model) {

        if (page == null) {
            return;
        }
        if (ignoreMap.containsKey(page.getClass().getName())) {
            return;
        }
        String hash = String.valueOf(page.hashCode());
        try {
            Long startTime = actMap.get(hash);
            if (startTime == null || startTime <= 0) {
                return;
            }
            long endTime = System.currentTimeMillis();
            long showTime = endTime - startTime;

            if(GlobalConfig.isDebugModel()){
                Logger.e("StatAct", "onDestroy(),"+page.getClass().getSimpleName()+",showTime="+showTime);
            }

            // The upper bound is 14 400 000 ms (4 h). Example: resume at 10 000 ms and destroy at
            // 10 800 gives 800 ms, which is dropped; destroy at 70 000 gives 60 000 ms, which is
            // kept. A dropped case returns before upload, so the stamp stays in actMap.
            if (showTime < 1000 || showTime >= 1000 * 60 * 60 * 4) {
                // 进入app内的切页面，时间小于1s的，进入切出后台的，这两类不统计
                return;
            }

            model.addParamForAction("duration", showTime);
            // Falls back to the fully qualified class name only when the caller set no page.
            if (StringUtil.isEmpty(model.getPage())) {
                model.setPage(page.getClass().getName());
            }
            upload(page, model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Overwrites action and target even if the caller already set them, so every stored record is
     * a page-end view.
     */
    public static void upload(Object page, StatRecord model) {
        if (page == null) {
            return;
        }

        String hash = String.valueOf(page.hashCode());

        try {
            model.setAction(StatAction.view.name());
            model.setTarget("页面end");
            AdStatHelper.addToDB(model);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when storing throws, so a failed store does not leave a stale start time.
            actMap.remove(hash);
        }
    }
}
