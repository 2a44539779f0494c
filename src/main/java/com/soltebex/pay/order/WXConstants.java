package com.soltebex.pay.order;

import android.content.Context;

/**
 * The Class WXConstants.
 */
public final class WXConstants {

    /** The Constant API_KEY. */
    public static final String API_KEY = "YOUR_API_KEY";

    /** The Constant API_KEY_MFDS. */
    public static final String API_KEY_MFDS = "YOUR_API_KEY_MFDS";

    /** 自动续费商户号. */
    public static final String AUTO_RENEWAL_MCH_ID = "YOUR_AUTO_RENEWAL_MCH_ID";

    /** 自动续费秘钥key. */
    public static final String AUTO_RENEWAL_MCH_KEY = "YOUR_AUTO_RENEWAL_MCH_KEY";

    public static final String AUTO_RENEWAL = "auto_renewal";

    public static String APP_ID(Context context) {
        return getId(context, true);
    }

    public static String MCH_ID(Context context) {
        return getId(context, false);
    }

    public static String getApiKey(Context context) {
        // Only one package switches keys here. The other package that has its own ids in getId
        // still uses API_KEY.
        if ("com.welleria".equals(context.getPackageName())) {
            return API_KEY_MFDS;
        } else {
            return API_KEY;
        }
    }

    // Returns the WeChat app id when isApp is true, otherwise the merchant id, chosen by package name
    private static String getId(Context context, boolean isApp) {
        // Two package names get their own app and merchant ids. Every other package falls through
        // to the default pair.
        String packageName = context.getPackageName();
        if ("com.quadanex.jymfxs".equals(packageName)) {
            return isApp ? "YOUR_WX_APP_ID_1" : "YOUR_MCH_ID_1";
        } else if ("com.welleria".equals(packageName)) {
            return isApp ? "YOUR_WX_APP_ID_2" : "YOUR_MCH_ID_2";
        }
        return isApp ? "YOUR_WX_APP_ID" : "YOUR_MCH_ID";
    }

}
