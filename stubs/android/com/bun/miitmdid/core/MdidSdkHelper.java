// Stand-in for the MSA OAID SDK (com.bun, not served): this device supports no OAID.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MdidSdkHelper {
    /** The result code for a device that offers no ids. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    /** Tells the listener that ids are not supported and returns INIT_ERROR_DEVICE_NOSUPPORT. */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        listener.OnSupport(false, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String getOAID() {
                return "";
            }

            @Override
            public String getVAID() {
                return "";
            }

            @Override
            public String getAAID() {
                return "";
            }
        });
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
