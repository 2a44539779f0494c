/*
 * getDefault fills the device fields from DeviceInfo, SupperApplication and Build; sn and sign
 * stay null until the caller sets them, and only deviceId can be read back here.
 */
package app.stat;

import android.content.Context;
import android.os.Build;

import com.pelverix.base.SupperApplication;

import java.io.Serializable;

import app.device.DeviceInfo;

/** The device part of a batch of stat records: who sends it, and its signature (sn, sign). */
public class StatBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String deviceId;
    private int appType;
    private String appVersion;
    private String channel;
    private String osVersion;
    private String model;
    /**
     * Left null by getDefault; filled only through setSn and setSign.
     */
    private String sn;
    private String sign;

    /** This device and app as they are now. */
    public static StatBase getDefault() {
        StatBase base = new StatBase();
        base.deviceId = DeviceInfo.getDeviceId();
        base.appType = DeviceInfo.getAppType();
        base.channel = SupperApplication.getChannel();
        base.osVersion = Build.VERSION.RELEASE;
        base.model = Build.MODEL;
        // If the package lookup fails, the stack trace is printed and appVersion stays null, while
        // the other fields are still returned.
        try {
            Context context = SupperApplication.getInstance();
            base.setAppVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
