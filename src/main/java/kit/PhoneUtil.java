package kit;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/** Phone numbers and the device id. */
public class PhoneUtil {

    /** An 11-digit mainland mobile number. */
    public static boolean isPhoneNumber(String s) {
        return s != null && s.trim().matches("1[3-9]\\d{9}");
    }

    /** The number with its middle four digits hidden (138****5678); others unchanged. */
    public static String getAnonymousPhoneNum(String s) {
        if (s == null || s.length() < 11) return s;
        return s.substring(0, 3) + "****" + s.substring(7);
    }

    /** The IMEI where the app may read it, else the Android id; "" when neither is known. */
    public static String getIMEI(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) id = tm.getDeviceId();
        } catch (Exception ignored) {
            // no permission, or no phone on this device
        }
        if (StringUtil.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }
}
