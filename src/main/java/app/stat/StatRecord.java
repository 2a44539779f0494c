/*
 * Models one analytics record stored as a row of table tj_stat_record, with page and action
 * parameters kept as JSON strings. getNewInstance fills the trigger time, network type, a random
 * record id and the user id. Callers then set page, action, target and parent page, and add
 * parameters into in-memory maps through the addParamFor methods. Those maps are not database
 * columns, so their contents reach the persisted strings only after setupParams merges each map
 * over its stored JSON and adds device and locale fields. getActionParamValue reads the same
 * merged action view without changing the record.
 */
package app.stat;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.User;
import com.pelverix.util.ExtraParams;
import com.pelverix.util.UserManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.device.DeviceInfo;
import kit.GsonUtil;
import kit.NetworkUtil;
import kit.StringUtil;

import org.json.JSONObject;

/**
 * 一条打点记录，存储在数据库表 tj_stat_record 中
 */
@SuppressWarnings("all")
@DatabaseTable(tableName = "tj_stat_record")
public class StatRecord implements Serializable {

    // 序列号
    private static final long serialVersionUID = 1L;

    // 打点记录用户ID
    @DatabaseField(columnName = "userId")
    private String userId;

    // trigger time
    @DatabaseField(columnName = "triggerTime")
    private String triggerTime;

    // 页面名称
    @DatabaseField(columnName = "page")
    private String page;

    /**
     * JSON object text of page parameters; setupParams rewrites it with the merged page values
     * plus create_time, country, app_type and the extra parameters.
     */
    @DatabaseField(columnName = "pageParams")
    private String pageParams;

    // 动作名称
    @DatabaseField(columnName = "action")
    private String action;

    // 通过addParamForAction添加的动作参数
    private Map<String, Object> actionMap = null;

    // 通过addParamForPage添加的页面参数
    private Map<String, Object> pageMap = null;

    /**
     * JSON object text of action parameters; setupParams rewrites it with the merged action values
     * and um_did.
     */
    @DatabaseField(columnName = "actionParams")
    private String actionParams;

    // 动作的目标标示
    @DatabaseField(columnName = "target")
    private String target;

    /**
     * Set only through setParentPage, from the part before the separator.
     */
    @DatabaseField(columnName = "parentPage")
    private String parentPage;

    /**
     * Gson reads and writes this field under the key parentParams, while the database column is
     * parentPageParams; setParentPage fills it from the part after the separator.
     */
    @SerializedName("parentParams")
    @DatabaseField(columnName = "parentPageParams")
    private String parentPageParams;

    // 网络类型
    @DatabaseField(columnName = "network")
    private String network;

    //记录ID
    @DatabaseField(columnName = "rid", id = true)
    private String tempRid;

    //提交状态
    @DatabaseField(columnName = "status")
    private int tempStatus = 0;

    //提交次数
    @DatabaseField(columnName = "upload_count")
    private int tempSubmitCount = 0;

    //提交时间
    @DatabaseField(columnName = "upload_time")
    private long tempSubmitTime = 0;

    /**
     * Stored in column create_time and set only through setTempCreateTime; it is separate from the
     * create_time that setupParams puts into the page JSON.
     */
    @DatabaseField(columnName = "create_time")
    private long tempCreateTime = 0;

    /**
     * 记录是否有效
     */
    private boolean tempValid = true;

    /**
     * ORMLite needs a no-argument constructor to build rows read from the table; getNewInstance is
     * the factory that fills the defaults.
     */
    public StatRecord() {

    }

    /**
     * Ignores an empty key or a null value, creates the map on first use, and replaces an earlier
     * value under the same key; returns this for chaining.
     */
    public StatRecord addParamForAction(String key, Object value) {
        if (StringUtil.isEmpty(key) || value == null) {
            return this;
        }
        if (actionMap == null) {
            actionMap = new HashMap<>();
        }
        actionMap.put(key, value);
        return this;
    }

    /**
     * Adds each entry through the single-pair overload, so null values are dropped entry by entry;
     * a null or empty map changes nothing.
     */
    public StatRecord addParamForAction(Map<String, Object> paramMap) {
        if (paramMap == null || paramMap.size() == 0) {
            return this;
        }
        for (String key : paramMap.keySet()) {
            addParamForAction(key, paramMap.get(key));
        }
        return this;
    }

    /**
     * Page counterpart of addParamForAction, with the same empty-key, null-value and overwrite
     * rules.
     */
    public StatRecord addParamForPage(String key, Object value) {
        if (StringUtil.isEmpty(key) || value == null) {
            return this;
        }
        if (pageMap == null) {
            pageMap = new HashMap<>();
        }
        pageMap.put(key, value);
        return this;
    }

    public StatRecord addParamForPage(Map<String, Object> paramMap) {
        if (paramMap == null || paramMap.size() == 0) {
            return this;
        }
        for (String key : paramMap.keySet()) {
            addParamForPage(key, paramMap.get(key));
        }
        return this;
    }

    /**
     * String-valued variant; each value is stored as an Object through addParamForPage, with null
     * values skipped.
     */
    public StatRecord addParamForPage2(Map<String, String> paramMap) {
        if (paramMap == null || paramMap.size() == 0) {
            return this;
        }
        for (String key : paramMap.keySet()) {
            addParamForPage(key, paramMap.get(key));
        }
        return this;
    }

    /**
     * Alias that adds the map as page parameters.
     */
    public StatRecord addPageHistoryMap(Map<String, Object> paramMap) {
        return addParamForPage(paramMap);
    }

    /**
     * Folds the in-memory maps into the JSON string fields. Because each map is applied after its
     * parsed string, an in-memory key wins: a stored {"a":1} plus an actionMap entry a=2 gives
     * a=2. A second call re-parses the JSON it wrote, so earlier values survive, and the record id
     * is kept once set.
     */
    @SuppressWarnings("unchecked")
    public void setupParams() {
        Map<String, Object> newValues = new HashMap<>();
        // Unparsable stored JSON is only logged, leaving newValues with the in-memory values
        // alone.
        if (StringUtil.isNotEmpty(actionParams)) {
            try {
                Type type = new TypeToken<Map<String, Object>>() {
                }.getType();
                Map<String, Object> paramMap = GsonUtil.getGson().fromJson(actionParams, type);
                if (paramMap != null && paramMap.size() > 0) {
                    newValues.putAll(paramMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (actionMap != null && actionMap.size() > 0) {
            newValues.putAll(actionMap);
        }

        JSONObject actionJson = null;

        // Converts the merged map to org.json through Gson's JSON text; if that fails, the action
        // JSON starts empty and the merged values are lost.
        try {
            actionJson = new JSONObject(GsonUtil.getGson().toJson(newValues));
        } catch (Exception e) {
            e.printStackTrace();
            actionJson = new JSONObject();
        }

        // A fresh UUID is made on every call but is used only when tempRid is still empty.
        String rid = UUID.randomUUID().toString();

        // um_did carries the device id; a failure here is only logged and the rest continues.
        try {
            actionJson.put("um_did", DeviceInfo.getInstance().getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Page parameters go through the same parse-then-overlay steps as the action parameters.
        Map<String, Object> newPageValues = new HashMap<>();

        if (StringUtil.isNotEmpty(pageParams)) {
            try {
                Type type = new TypeToken<Map<String, Object>>() {
                }.getType();
                Map<String, Object> paramMap = GsonUtil.getGson().fromJson(pageParams, type);
                if (paramMap != null && paramMap.size() > 0) {
                    newPageValues.putAll(paramMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (pageMap != null && pageMap.size() > 0) {
            newPageValues.putAll(pageMap);
        }

        JSONObject pageJson = null;

        try {
            pageJson = new JSONObject(GsonUtil.getGson().toJson(newPageValues));
        } catch (Exception e) {
            e.printStackTrace();
            pageJson = new JSONObject();
        }

        long createTime = 0;

        // create_time comes from triggerTime read as epoch milliseconds: "1500" gives 1500, while
        // "0", null or non-numeric text such as "abc" gives the current time.
        try {
            createTime = Long.valueOf(getTriggerTime());
            if (createTime == 0) createTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            createTime = System.currentTimeMillis();
        }

        // All page additions share one try, so a failure stops the later ones and keeps those
        // already put.
        try {
            pageJson.put("create_time", createTime);
            Locale l = Locale.getDefault();
            // Country and language use display names in the default locale, so an English-language
            // device set to the United States gives "United States_English".
            pageJson.put("country", l.getDisplayCountry() + "_" + l.getDisplayLanguage());
            pageJson.put("app_type", DeviceInfo.getAppType());

            pageJson.put("", "2.9.5");

            // Extra parameters are put last, so an extra key overwrites a page value or an added
            // field of the same name.
            Map<String, String> extras = ExtraParams.getParams();
            if (extras != null && extras.size() > 0) {
                Set<String> keys = extras.keySet();
                for (String key : keys) {
                    pageJson.put(key, extras.get(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Copies trace_info from page to action parameters only when the action side lacks it;
            // an existing action value is kept.
            if (!actionJson.has("trace_info") && pageJson.has("trace_info")) {
                actionJson.put("trace_info", pageJson.getString("trace_info"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The maps stay filled, so a later call overlays them again on the rewritten JSON with the
        // same result for their keys.
        this.pageParams = pageJson.toString();
        this.actionParams = actionJson.toString();

        if (StringUtil.isEmpty(tempRid)) {
            setTempRid(rid);
        }

    }

    /**
     * Factory for a fresh record: the trigger time is the current epoch milliseconds as text, and
     * the user id falls back to the cached device id when no user is logged in or the id is empty.
     */
    public static StatRecord getNewInstance() {
        StatRecord statRecord = new StatRecord();
        statRecord.setTriggerTime(System.currentTimeMillis() + "");
        statRecord.setNetwork(NetworkUtil.getNetworkType(SupperApplication.getInstance()));
        statRecord.setTempRid(UUID.randomUUID().toString());
        User user = UserManager.getLoginUser();
        String userID = null;
        if (user != null) {
            userID = user.getUserID();
        }
        statRecord.setUserId(StringUtil.isEmpty(userID) ? DeviceInfo.getCachedDeviceId() : userID);
        return statRecord;
    }

    public String getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(String triggerTime) {
        this.triggerTime = triggerTime;
    }

    public String getPage() {
        return page;
    }

    /**
     * Stores the page after mapping it through PageTitles.getPageTextByAuto; returns this for
     * chaining.
     */
    public StatRecord setPage(String page) {
        this.page = PageTitles.getPageTextByAuto(page);
        return this;
    }

    /**
     * Blank input is ignored and leaves earlier values in place.
     */
    public void setParentPage(String parentPage) {
        if (parentPage == null || parentPage.trim().length() == 0) return;
        // Splits on the separator string: "home---===---===---===---{}" sets parentPage from
        // "home" and parentPageParams to "{}". The parameters are overwritten only when that
        // second part is non-empty.
        String[] arr = parentPage.split("---===---===---===---");
        this.parentPage = PageTitles.getPageTextByAuto(arr[0]);
        String params = null;
        if (arr.length > 1) params = arr[1];
        if (StringUtil.isNotEmpty(params)) {
            this.parentPageParams = params;
        }
    }

    public String getPageParams() {
        return pageParams;
    }

    public void setPageParams(String pageParams) {
        this.pageParams = pageParams;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActionParams(String actionParams) {
        this.actionParams = actionParams;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        // Like setPage, the target is stored after mapping through PageTitles.getPageTextByAuto.
        this.target = PageTitles.getPageTextByAuto(target);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getTempRid() {
        return tempRid;
    }

    public void setTempRid(String tempRid) {
        this.tempRid = tempRid;
    }


    public int getTempSubmitCount() {
        return tempSubmitCount;
    }

    public long getTempSubmitTime() {
        return tempSubmitTime;
    }

    public boolean isTempValid() {
        return tempValid;
    }

    public void setTempValid(boolean tempValid) {
        this.tempValid = tempValid;
    }

    public long getTempCreateTime() {
        return tempCreateTime;
    }

    public void setTempCreateTime(long tempCreateTime) {
        this.tempCreateTime = tempCreateTime;
    }

    /**
     * Looks up one action parameter from the stored JSON overlaid by the in-memory map, the same
     * merge that setupParams uses; returns null when the key is absent, including when the JSON is
     * unparsable and the map lacks the key.
     */
    @SuppressWarnings("unchecked")
    public Object getActionParamValue(String paramKey) {
        Map<String, Object> pMap = new HashMap<>();

        if (StringUtil.isNotEmpty(actionParams)) {
            try {
                Type type = new TypeToken<Map<String, Object>>() {
                }.getType();
                Map<String, Object> paramMap = GsonUtil.getGson().fromJson(actionParams, type);
                if (paramMap != null && paramMap.size() > 0) {
                    pMap.putAll(paramMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (actionMap != null && actionMap.size() > 0) {
            pMap.putAll(actionMap);
        }

        return pMap.get(paramKey);
    }

}
