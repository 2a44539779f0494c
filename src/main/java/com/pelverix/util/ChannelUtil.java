package com.pelverix.util;

import android.content.Context;

import com.pelverix.model.ChannelBookInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kit.GsonUtil;

/**
 * The channel a package was built for, written into its APK's META-INF (which signing leaves
 * alone): an empty entry "META-INF/channel_NAME" names the channel, and "META-INF/channelbook.json"
 * (ChannelBookInfo as JSON) the book a channel package opens first.
 */
public class ChannelUtil {

    private static final String CHANNEL_PREFIX = "META-INF/channel_";
    private static final String CHANNEL_BOOK = "META-INF/channelbook.json";

    /** The channel name, or null when the package has none. */
    public static String getChannel(Context context) {
        ZipFile apk = open(context);
        if (apk == null) return null;
        try {
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(CHANNEL_PREFIX) && name.length() > CHANNEL_PREFIX.length()) {
                    return name.substring(CHANNEL_PREFIX.length());
                }
            }
            return null;
        } finally {
            close(apk);
        }
    }

    /** The book of a channel package, or null. */
    public static ChannelBookInfo getChannelBookInfo(Context context) {
        ZipFile apk = open(context);
        if (apk == null) return null;
        try {
            ZipEntry entry = apk.getEntry(CHANNEL_BOOK);
            if (entry == null) return null;
            InputStream in = apk.getInputStream(entry);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            in.close();
            String json = out.toString("UTF-8");
            return GsonUtil.getGson().fromJson(json, ChannelBookInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(apk);
        }
    }

    private static ZipFile open(Context context) {
        try {
            return new ZipFile(context.getApplicationInfo().sourceDir);
        } catch (Exception e) {
            return null;
        }
    }

    private static void close(ZipFile apk) {
        try {
            apk.close();
        } catch (Exception ignored) {
        }
    }
}
