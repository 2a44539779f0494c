/*
 * Takes its snapshot of the network through NetworkUtil when constructed and never changes it, so
 * each change needs a new event.
 */
package network;

import android.content.Context;

import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;

import kit.NetworkUtil;

/** An event telling every listener the device's network state after a change. */
public class NetworkState extends Event {

    private final boolean available;
    private final NetType netWorkType;

    /** The kinds of connection. */
    public enum NetType {
        wifi, mobile, other, none
    }

    public NetworkState(Context context) {
        super(EventTarget.any);
        this.available = NetworkUtil.isAvailable(context);
        String t = NetworkUtil.getNetworkType(context);
        // Only the strings "wifi", "mobile" and "none" map to their own kinds; any other value,
        // null included, becomes other.
        this.netWorkType = "wifi".equals(t) ? NetType.wifi : "mobile".equals(t) ? NetType.mobile
                : "none".equals(t) ? NetType.none : NetType.other;
    }

    public boolean isAvailable() {
        return available;
    }

    public NetType getNetWorkType() {
        return netWorkType;
    }
}
