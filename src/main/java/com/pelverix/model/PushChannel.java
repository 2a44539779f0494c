/*
 * Decides which push services the app enables. Each service is gated by a bit flag and, for vendor
 * services, by a device-brand check from ActivityTracker. Huawei also needs an EMUI API level of 9
 * or more, read from a system property through reflection. getPushDescByPushFlag joins the names
 * of the enabled services with "+" for display.
 */
package com.pelverix.model;

import tracker.ActivityTracker;

import java.io.Serializable;
import java.lang.reflect.Method;

public class PushChannel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each constant is a single bit, so each can be tested separately with a mask.
     */
    public static final int UMENG = 2;
    public static final int HUAWEI = 4;
    public static final int XIAOMI = 8;
    public static final int OPPO = 16;
    public static final int VIVO = 32;
    public static final int MEIZU = 64;

    public static boolean useHuaWei() {
        return usePush(HUAWEI) && ActivityTracker.isHuawei()  && pushOfflineEmuiApiSupport();
    }

    public static boolean useXiaoMi() {
        return usePush(XIAOMI) && ActivityTracker.isXiaomi();
    }

    public static boolean useOppo() {
        return usePush(OPPO) && ActivityTracker.isOppo();
    }

    public static boolean useVivo() {
        return usePush(VIVO) && ActivityTracker.isVivo();
    }

    public static boolean useMeiZu(){
        return usePush(MEIZU) && ActivityTracker.isMeizu();
    }

    public static boolean useUmeng() {
        return usePush(UMENG);
    }

    /**
     * Tests the flag against the fixed mask 2, so among the constants only UMENG (2) passes;
     * HUAWEI gives 4 & 2 = 0, which is not 4. Because this check comes first in each && chain, the
     * brand checks and the EMUI probe run only when it passes.
     */
    private static boolean usePush(int flag) {
        return (flag & 2) == flag;
    }

    /**
     * Appends names in a fixed order (umeng, huawei, xiaomi, oppo, vivo, meizu) and adds "+" only
     * when something is already written; with nothing enabled it returns an empty string.
     */
    public static String getPushDescByPushFlag() {
        StringBuilder descBuilder = new StringBuilder();
        if (useUmeng())
            descBuilder.append("umeng");
        if (useHuaWei()) {
            if (descBuilder.length() > 0)
                descBuilder.append("+");
            descBuilder.append("huawei");
        }
        if (useXiaoMi()) {
            if (descBuilder.length() > 0)
                descBuilder.append("+");
            descBuilder.append("xiaomi");
        }
        if (useOppo()) {
            if (descBuilder.length() > 0)
                descBuilder.append("+");
            descBuilder.append("oppo");
        }
        if (useVivo()) {
            if (descBuilder.length() > 0)
                descBuilder.append("+");
            descBuilder.append("vivo");
        }
        if (useMeiZu()) {
            if (descBuilder.length() > 0)
                descBuilder.append("+");
            descBuilder.append("meizu");
        }
        return descBuilder.toString();
    }

    /**
     * 判断华为推送sdk是否离线推送的EMUI 9.0(ro.build.hw_emui_api_level >= 9)
     * @return 支持性
     */
    public static boolean pushOfflineEmuiApiSupport() {
        // Stays 0 when the class, method or property lookup fails or the value does not parse as
        // an int (an empty property, for example), so any failure gives false.
        int roBuildHwEmuiApiLevel = 0;
        Class<?> c;
        try {
            c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            // SystemProperties.get is static, so the receiver passed to invoke is ignored; a
            // parsed value of 9 or more makes the method return true.
            roBuildHwEmuiApiLevel = Integer.parseInt((String) get.invoke(c, "ro.build.hw_emui_api_level"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return roBuildHwEmuiApiLevel >= 9;
    }

}
