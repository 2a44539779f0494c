/*
 * Reports the running Android API level by reading Build.VERSION.SDK_INT; it holds no instance
 * state.
 */
package com.pelverix.model;

import java.io.Serializable;

public class SdkVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    public static int getCurrentSDKVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }
}
