package com.pelverix.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.LinkedHashMap;
import java.util.Map;

import kit.StringUtil;

/** Device identifiers added to stat records and shown on the self-check page. */
public class ExtraParams {

    /** The identifiers known on this device: "imei" (when readable) and "android_id". */
    public static Map<String, String> getParams() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        String imei = getImei();
        if (!StringUtil.isEmpty(imei)) params.put("imei", imei);
        Context context = FileUtil.getContext();
        if (context != null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!StringUtil.isEmpty(androidId)) params.put("android_id", androidId);
        }
        return params;
    }

    /** IMEI per SIM slot ("slot0", "slot1"); empty without the phone permission or a phone. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static Map<String, String> getImeiInfo() {
        Map<String, String> info = new LinkedHashMap<String, String>();
        Context context = FileUtil.getContext();
        if (context == null) return info;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) return info;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                for (int slot = 0; slot < 2; slot++) {
                    String imei = tm.getImei(slot);
                    if (!StringUtil.isEmpty(imei)) info.put("slot" + slot, imei);
                }
            } else {
                String imei = tm.getDeviceId();
                if (!StringUtil.isEmpty(imei)) info.put("slot0", imei);
            }
        } catch (Exception e) {
            // No permission, or no IMEI for apps (Android 10 and later).
        }
        return info;
    }

    /** The first IMEI, or "" when none is readable. */
    public static String getImei() {
        for (String imei : getImeiInfo().values()) {
            return imei;
        }
        return "";
    }
}
