/*
 * Reports whether the device is connected and over what kind of network, and finds a local IPv4
 * address. Every connection check goes through active, which returns null for a null context or a
 * missing manager. The checks then read as not connected, and getNetworkType returns "none".
 */
package kit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** The device's network state. */
public class NetworkUtil {

    private static NetworkInfo active(Context context) {
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isAvailable(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = active(context);
        // isConnected is checked as well, since an active network can still be in the middle of
        // connecting.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** True on a mobile data connection. */
    public static boolean isGPRS(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** "wifi", "mobile", another connection's type name, or "none". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = active(context);
        if (info == null || !info.isConnected()) return "none";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) return "mobile";
        // Any other connection type gives the framework's type name in lower case.
        return StringUtil.toLowerCase(info.getTypeName());
    }

    /** The Wi-Fi IPv4 address, else the first non-loopback IPv4 address, else null. */
    public static String getLocalIpAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // An address of 0 means Wi-Fi has none, which sends the search on to the network
            // interfaces.
            int ip = wm == null ? 0 : wm.getConnectionInfo().getIpAddress();
            if (ip != 0) {
                // The int holds the first part in its lowest byte. >> keeps the sign, so a top
                // byte of 0xC0 shifts to a negative number, and & 0xff brings it back to 192.
                return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
            }
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    // The first non-loopback IPv4 address of the first interface that has one
                    // wins; IPv6 addresses are skipped.
                    if (!a.isLoopbackAddress() && a instanceof Inet4Address) return a.getHostAddress();
                }
            }
        } catch (Exception e) {
            // Any failure falls through to return null.
            e.printStackTrace();
        }
        return null;
    }
}
