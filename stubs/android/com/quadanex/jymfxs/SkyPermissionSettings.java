// Stand-in for the Baidu Mobads SDK renamed into com.quadanex.jymfxs (not served): no ad is ever filled; permission switches.
package com.quadanex.jymfxs;

public class SkyPermissionSettings {
    public static void setPermissionReadDeviceID(boolean allowed) {
    }

    public static void setPermissionAppList(boolean allowed) {
    }
}
