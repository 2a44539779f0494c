/*
 * Welfare task entry keyed by the int code welfare. getPerformDesc picks the action label shown
 * for the task, and createUploadParams builds the parameter map reported for it; both are driven
 * by that code and the title.
 */
package com.pelverix.model;

import com.pelverix.util.CollectionUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Welfare implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    private int welfare;

    private String icon;

    private String intro;

    private String littleIcon;

    private int resId;

    private String desc;

    private String performDesc;// 小标签

    public int getWelfare() {
        return welfare;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Alias for getTitle; both return title.
     */
    public String getName() {
        return title;
    }

    public String getTitle() {
        return title;
    }

    public String getLittleIcon() {
        return littleIcon;
    }

    public String getIntro() {
        return intro;
    }

    public int getResId() {
        return resId;
    }

    public String getDesc() {
        return desc;
    }

    public String getPerformDesc() {
        // A non-empty performDesc supplied with the data wins over the code-based label.
        if (CollectionUtils.isNotEmpty(this.performDesc)) {
            return performDesc;
        }
        // This starting value is kept for codes 7 and 8, which reach break without changing it.
        String str = "去试玩";
        switch (this.welfare) {
            case 1:
                str = "去填写";
                break;
            case 2:
                str = "去邀请";
                break;
            case 3:
                str = "去分享";
                break;
            case 4:
                str = "去阅读";
                break;
            case 5:
                str = "去观看";
                break;
            case 6:
                str = "去关注";
                break;
            case 9:
                str = "去创建";
                break;
            case 10:
                str = "去加入";
                break;
            case 0:
                str = "去绑定";
                break;
            case 7:
            case 8:
                break;
            default:
                // Any code not listed, such as 11 or -1, gets this label.
                str = "去完成";
        }
        // Caches the chosen label, so later calls return it through the first branch even if
        // welfare changes.
        performDesc = str;
        return str;
    }

    public Object createUploadParams() {
        // Raw map holding two entries, task_name and task_id, with task_id holding welfare boxed
        // as an Integer.
        Map params = new HashMap(2);
        // Only code 5 gets the (福利中心) suffix, so the title Video becomes Video(福利中心).
        if (welfare == 5) {
            params.put("task_name", title + "(福利中心)");
        } else {
            params.put("task_name", title);
        }
        params.put("task_id", welfare);
        return params;
    }

}
