/*
 * Holds app-wide static settings: the theme colour in string and ARGB int form, chosen once when
 * the class loads from the device's app type, plus fixed mode switches and a key-prefix helper.
 */
package com.pelverix.model;

import app.device.DeviceInfo;
import kit.StringUtil;

import java.util.HashMap;

public class GlobalConfig {

    public static String GLOBAL_COLOR_STR="#FF43c697";

    public static int GLOBAL_COLOR = 0xFF43c697;


    static {
        // Runs once at class initialisation; for app type 28 both forms are replaced together, so
        // the string and int colours stay matched.
        if(DeviceInfo.getAppType()==28)
        {
            GLOBAL_COLOR_STR="#FF991B";
            GLOBAL_COLOR = 0xFFFF991B;
        }
    }

    public static boolean isTestModel() {
        return false;
    }

    public static boolean isDebugModel() {
        // The tested text is the literal "release", so this always returns false, and isShowErrMsg
        // with it.
        return StringUtil.toLowerCase("release").contains("debug");
    }

    public static boolean isShowErrMsg() {
        return isDebugModel();
    }


    /**
     * 宏：根据输入的key,返回一个前面具有 APP_DEBUG_ 前缀的key
     */
    public static String STAT(String key) {
        return "APP_DEBUG_" + key;
    }

    private static final HashMap<String, String> FIRST_PUBLISH = new HashMap<String, String>();


}
