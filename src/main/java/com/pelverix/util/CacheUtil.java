package com.pelverix.util;

import com.pelverix.model.AppConfig2;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;

/** The user, VIP state and app config as UserManager keeps them. */
public class CacheUtil {

    public static User getUser() {
        return UserManager.getCurrentUser();
    }

    public static VipInfo getVipInfo() {
        return UserManager.getVipInfo();
    }

    public static AppConfig2 getAppConfig() {
        return UserManager.getAppConfig2();
    }
}
