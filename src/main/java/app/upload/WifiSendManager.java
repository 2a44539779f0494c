/*
 * Runs one WifiFileServer on the device's local IP at port 15612, as a lazily created singleton
 * component. A caller passes a FileCallback and its screen context to startUploadService2, which
 * restarts any running server, stores the callback and a from extra, and starts the component.
 * doCreate builds and starts the server, and doDestroy tears it down. Start results arrive through
 * serverListener and are sent as an event, with the started flag and the server URL, to the screen
 * that the from extra names.
 */
package app.upload;

import android.content.Context;

import com.core.sdk.core.BaseComponent;
import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;
import com.core.sdk.core.Logger;
import com.pelverix.activity.BookReadChoiceFontActivity;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.im.ui.ShareGroupBookActivity;

import java.util.HashMap;
import java.util.Map;

import app.device.DeviceInfo;
import kit.NetworkUtil;

public class WifiSendManager extends BaseComponent {

    private static final String logTag = WifiSendManager.class.getSimpleName();

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile WifiSendManager instance;

    /**
     * Static so that getServerUrl can build the URL reported in events; it is set on each
     * startServer.
     */
    private static String localIp = null;

    private WifiFileServer server = null;

    /**
     * Forwards the server's start result to notifyServerState.
     */
    ResultCallback.ServerListener serverListener = new ResultCallback.ServerListener() {

        @Override
        public void onServerStarted(boolean success) {
            notifyServerState(success);
        }
    };

    private FileCallback fileCallback = null;

    private WifiSendManager() {

    }

    /**
     * 获取单例对象
     *
     * @return instance
     */
    public static WifiSendManager getInstance() {
        if (instance == null) {
            synchronized (WifiSendManager.class) {
                if (instance == null) {
                    instance = new WifiSendManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected void doCreate() {
        startServer();
    }

    /**
     * The callback and listener are attached before start so the first requests and the start
     * notice see them; on failure the server is dropped and a false state is reported.
     */
    private void startServer() {
        try {
            localIp = getLocalIp();
            server = new WifiFileServer(localIp, 15612, app);
            server.setCallback(fileCallback);
            server.setServerListener(serverListener);
            server.start();
        } catch (Exception e) {
            server.stop();
            server = null;
            notifyServerState(false);
        }
    }

    @Override
    protected void doDestroy() {
        // Detaches the callback before stopping so no further file operations reach the caller.
        if (null != server) {
            server.setCallback(null);
            server.stop();
        }
        fileCallback = null;
        server = null;
    }

    private void notifyServerState(Boolean start) {
        // A missing or non-numeric from extra leaves -1, which matches no screen, so no event is
        // sent; 0, 1 and 2 pick the shelf fragment, the share-group activity and the font-choice
        // activity.
        int from = -1;
        try {
            from = Integer.parseInt(getExtra("from"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventTarget target = null;
        if (from == 0) target = findLocation(BookShelfFragment.class);
        if (from == 1) target = findLocation(ShareGroupBookActivity.class);
        if (from == 2) target = findLocation(BookReadChoiceFontActivity.class);
        if (target == null) return;
        Event event = new Event(target, DeviceInfo.EVENT_WIFI_SEND_STATE);
        Map<String, String> map = new HashMap<>();
        map.put("started", start.toString());
        map.put("url", getServerUrl());
        event.setExtra(map);

        sendEvent(event);

    }

    private String getServerUrl() {
        return "http://" + localIp + ":15612";
    }

    private String getLocalIp() {
        return NetworkUtil.getLocalIpAddress(app);
    }

    public WifiSendManager setFileCallback(FileCallback callback) {
        this.fileCallback = callback;
        return this;
    }

    /**
     * @param where_from 入口位置,
     */
    public static void startUploadService2(FileCallback callback, Context context, String where_from) {
        Logger.e(logTag, "startUploadService(),where_from=" + where_from);
        // Nothing happens without a callback. By the context's simple class name, from is 0 for
        // MainActivity, 1 for ShareGroupBookActivity and 2 otherwise; where_from is only logged.
        if (callback == null) return;
        int from = 2;
        if (context.getClass().getSimpleName().equals("MainActivity")) {
            from = 0;
        } else {
            if (context.getClass().getSimpleName().equals("ShareGroupBookActivity")) from = 1;
            else from = 2;
        }
        WifiSendManager manager = WifiSendManager.getInstance();
        // A running server is stopped first so the new callback and from value take effect on a
        // fresh start.
        if (manager.server != null) {
            stopUploadService2(context, "" + where_from);
        }
        manager
                .setFileCallback(callback)
                .putExtra("from", String.valueOf(from)).start();
    }

    public static void stopUploadService2(Context context, String where_from) {
        Logger.e(logTag, "stopUploadService(),where_from=" + where_from);
        // Stop failures are only logged.
        try {
            WifiSendManager.getInstance().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
