// Stand-in for the MSA OAID SDK (com.bun, not served): library start.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
