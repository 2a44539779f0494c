// Stand-in for the UnionPay payment plugin (com.unionpay, not served): the plugin is never installed, so nothing is paid.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {
    /** What startPay answers when the payment plugin is missing. */
    public static final int PLUGIN_NOT_FOUND = -1;

    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        return PLUGIN_NOT_FOUND;
    }

    public static int startSEPay(Context context, String spId, String sysProvider, String tn, String mode, String seType) {
        return PLUGIN_NOT_FOUND;
    }

    /** The plugin cannot be installed here; nothing happens. */
    public static void installUPPayPlugin(Context context) {
    }
}
