/*
 * Funnels analytics calls into Umeng's MobclickAgent. Every event method ends in one of three
 * onEvent overloads, which pick a Context (the caller's, else FileUtil's) and drop the event when
 * neither exists. The class also logs and reports errors, passes page resume and pause through,
 * builds the book text used in event labels and answers platform checks that come down to three
 * SDK comparisons. Channel checks read the build channel from the manifest meta-data on every
 * call. A helper addresses broadcasts to an app widget provider. No state is kept between calls.
 */
package com.pelverix.util;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.core.sdk.core.Logger;
import com.pelverix.model.Book;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import kit.DensityUtil;
import tracker.ActivityTracker;

/**
 * Statistics events, sent to Umeng's MobclickAgent under the event id and an optional label or
 * parameters; page and activity lifecycle for Umeng; error reports; the platform and channel
 * checks that decide status-bar colouring and channel-specific behaviour.
 */
public class StatUtil {

    /**
     * Tag under which logError writes to the Logger before sending the same message to the
     * analytics error report.
     */
    private static final String TAG = "StatUtil";
    /**
     * The one colour returned by getStatusBarColor() and by getStatusBarColor(true), so both stay
     * in step.
     */
    private static final int STATUS_BAR_COLOR = 0xFF529BFF;

    /**
     * Comes from FileUtil and can be null, for example before FileUtil has a context; every caller
     * treats null as a reason to skip the call.
     */
    private static Context context() {
        return FileUtil.getContext();
    }

    // ---- events ----

    public static void onEvent(String eventId) {
        // Without a context the event is discarded, not queued, so events fired before FileUtil
        // has a context are lost.
        Context c = context();
        if (c != null) MobclickAgent.onEvent(c, eventId);
    }

    /** The event with a label (Umeng's single-value event). */
    public static void onEvent(String eventId, String label) {
        Context c = context();
        // A null label is sent as an empty label, so a caller with no label still records the
        // event instead of losing it.
        if (c != null) MobclickAgent.onEvent(c, eventId, label == null ? "" : label);
    }

    public static void onEvent(Context context, String eventId) {
        // The caller's context wins; FileUtil's context is used only when null is passed.
        Context c = context != null ? context : context();
        if (c != null) MobclickAgent.onEvent(c, eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Context c = context != null ? context : context();
        // A null map becomes a fresh empty HashMap, which is how reportPageView sends a
        // parameterless event through this overload.
        if (c != null) MobclickAgent.onEvent(c, eventId, params == null ? new HashMap<String, String>() : params);
    }

    /**
     * This and every other one-line event method below (logEvent, recordEvent, reportEvent,
     * trackEvent, the onEventWith ones, uploadEvent, countEvent) adds no behaviour and forwards
     * its arguments unchanged to the matching onEvent overload, so any change to onEvent reaches
     * all of them.
     */
    public static void logEvent(String eventId) {
        onEvent(eventId);
    }

    public static void logEvent(String eventId, String label) {
        onEvent(eventId, label);
    }

    public static void logEvent(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, params);
    }

    public static void recordEvent(String eventId) {
        onEvent(eventId);
    }

    public static void recordEvent(String eventId, String label) {
        onEvent(eventId, label);
    }

    public static void reportEvent(String eventId, String label) {
        onEvent(eventId, label);
    }

    public static void reportEvent(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, params);
    }

    public static void trackEvent(String eventId) {
        onEvent(eventId);
    }

    public static void trackEvent(String eventId, String label) {
        onEvent(eventId, label);
    }

    public static void trackEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void trackEvent(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, params);
    }

    public static void trackEventWithLabel(String eventId, String label) {
        onEvent(eventId, label);
    }

    public static void onEventWithLabel(String eventId, String label) {
        onEvent(eventId, label);
    }

    public static void onEventWithValue(String eventId, String label) {
        onEvent(eventId, label);
    }

    public static void onEventWithMap(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, params);
    }

    public static void onEventWithParams(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, params);
    }

    public static void trackPageView(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, params);
    }

    public static void reportPageView(Context context, String eventId) {
        // The null params are turned into an empty map by the map overload.
        onEvent(context, eventId, null);
    }

    public static void uploadEvent(String eventId, String label) {
        onEvent(eventId, label);
    }

    public static void countEvent(String eventId, String label) {
        onEvent(eventId, label);
    }

    /** A landing's event: its id, a label, and an optional parameter value. */
    public static void trackEventParams(Context context, String eventId, String label, String value) {
        // Both keys are optional: label "a" with value null sends {label=a}; with both null an
        // empty map is sent under the event id.
        Map<String, String> params = new HashMap<String, String>();
        if (label != null) params.put("label", label);
        if (value != null) params.put("value", value);
        onEvent(context, eventId, params);
    }

    /** Whether signing in through the platform succeeded. */
    public static void recordFlag(String platform, boolean success) {
        // The label is the platform text plus a result suffix, e.g. platform "phone" with success
        // false records label "phone_fail" under Login_Result.
        onEvent("Login_Result", platform + (success ? "_success" : "_fail"));
    }

    public static void record(String platform, boolean success) {
        recordFlag(platform, success);
    }

    /** A payment, with its amount as the event's value. */
    public static void recordPayEvent(String item, String desc, String orderId, int count, String payType,
                                      String currency, boolean success, int amount) {
        // Unlike the other event paths, this one checks for a context before building the map, so
        // nothing is built when the event would be dropped.
        Context c = context();
        if (c == null) return;
        Map<String, String> params = new HashMap<String, String>();
        // item, desc, payType and currency go in even when null; only a missing orderId is left
        // out of the map.
        params.put("item", item);
        params.put("desc", desc);
        if (orderId != null) params.put("order_id", orderId);
        params.put("count", String.valueOf(count));
        params.put("pay_type", payType);
        params.put("currency", currency);
        params.put("result", success ? "success" : "fail");
        // Each item gets its own event id, e.g. item "vip" gives "Pay_vip", and amount is passed
        // as the event's numeric value rather than as a parameter.
        MobclickAgent.onEventValue(c, "Pay_" + item, params, amount);
    }

    // ---- errors ----

    public static void logError(String message) {
        // Logged first, so the message reaches the log even when no context exists for the
        // analytics report.
        Logger.e(TAG, message);
        Context c = context();
        if (c != null) MobclickAgent.reportError(c, message);
    }

    public static void report(String message) {
        logError(message);
    }

    public static void reportError(String eventId, String message) {
        // The event id prefixes the message with a colon, e.g. ("pay", "timeout") reports
        // "pay:timeout".
        logError(eventId + ":" + message);
    }

    // ---- lifecycle ----

    public static void onResume(Context context) {
        // The context goes straight to MobclickAgent with no FileUtil fallback, unlike the event
        // methods.
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    /** Follows the activity for the tracker as it comes to the front. */
    public static void onActivityResume(Activity activity) {
        // Only the resume side touches ActivityTracker; onActivityPause has an empty body, so
        // nothing is undone here on pause.
        ActivityTracker.attach(activity);
    }

    public static void onActivityPause(Activity activity) {
    }

    // ---- books in event labels ----

    /** "《title》(id)", the book part of event labels. */
    public static String getBookDesc(Book book) {
        // A null book gives the empty string; a book titled T with id 7 gives 《T》(7).
        // buildBookParam, buildPageTag, buildStatParams, describeBook, getBookParam and getBookTag
        // all return this same text.
        return book == null ? "" : "《" + book.getBookTitle() + "》(" + book.getBookID() + ")";
    }

    public static String buildBookParam(Book book) {
        return getBookDesc(book);
    }

    public static String buildPageTag(Book book) {
        return getBookDesc(book);
    }

    public static String buildStatParams(Book book) {
        return getBookDesc(book);
    }

    public static String describeBook(Book book) {
        return getBookDesc(book);
    }

    public static String getBookParam(Book book) {
        return getBookDesc(book);
    }

    public static String getBookTag(Book book) {
        return getBookDesc(book);
    }

    // ---- platform ----

    public static boolean isLollipopOrAbove() {
        // Every status-bar, immersive, translucent and ripple check from isAboveLollipop to
        // supportsRipple returns this one comparison, so they can never disagree.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAboveLollipop() {
        return isLollipopOrAbove();
    }

    public static boolean canSetStatusBarColor() {
        return isLollipopOrAbove();
    }

    public static boolean canTintStatusBar() {
        return isLollipopOrAbove();
    }

    public static boolean supportsStatusBarColor() {
        return isLollipopOrAbove();
    }

    public static boolean isStatusBarColorSupported() {
        return isLollipopOrAbove();
    }

    public static boolean isStatusBarSupported() {
        return isLollipopOrAbove();
    }

    public static boolean isImmersive() {
        return isLollipopOrAbove();
    }

    public static boolean isImmersiveEnabled() {
        return isLollipopOrAbove();
    }

    public static boolean isImmersiveStatusBar() {
        return isLollipopOrAbove();
    }

    public static boolean isImmersiveSupported() {
        return isLollipopOrAbove();
    }

    public static boolean isTranslucentEnabled() {
        return isLollipopOrAbove();
    }

    public static boolean isTranslucentStatusBar() {
        return isLollipopOrAbove();
    }

    public static boolean supportsTranslucentStatus() {
        return isLollipopOrAbove();
    }

    public static boolean isRippleEnabled() {
        return isLollipopOrAbove();
    }

    public static boolean supportsRipple() {
        return isLollipopOrAbove();
    }

    public static boolean isMarshmallowOrAbove() {
        // needsRuntimePermission returns this comparison unchanged.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean needsRuntimePermission() {
        return isMarshmallowOrAbove();
    }

    public static boolean isAndroidOOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isHuaweiDevice() {
        return ActivityTracker.isHuawei();
    }

    public static int getStatusBarHeight(Context context) {
        return DensityUtil.getStatusBarHeightByContext(context);
    }

    public static void setStatusBarColor(Window window, int color) {
        // With a null window or below Lollipop, where Window.setStatusBarColor does not exist, the
        // call does nothing instead of failing.
        if (window != null && isLollipopOrAbove()) window.setStatusBarColor(color);
    }

    /** The app's status bar colour. */
    public static int getStatusBarColor() {
        return STATUS_BAR_COLOR;
    }

    /** The status bar colour over the app's colour (true) or over a light page (false). */
    public static int getStatusBarColor(boolean overThemeColor) {
        // false gives opaque black, a fixed value that does not follow STATUS_BAR_COLOR.
        return overThemeColor ? STATUS_BAR_COLOR : 0xFF000000;
    }

    /** Status bar colours of the skins "wb", "grain" and "orange". */
    public static int getWbStatusBarColor() {
        return 0xFF333333;
    }

    public static int getGrainStatusBarColor() {
        return 0xFF8D6E4C;
    }

    public static int getOrangeStatusBarColor() {
        return 0xFFFF991B;
    }

    // ---- channel ----

    /** The channel the app was built for (manifest meta-data UMENG_CHANNEL), "" when unknown. */
    static String getChannel() {
        // Read from the application's meta-data bundle on every call, never cached; no context, no
        // bundle, no key or any lookup exception all give the empty string.
        Context c = context();
        if (c == null) return "";
        try {
            ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            Object v = meta == null ? null : meta.get("UMENG_CHANNEL");
            // toString also covers meta-data the platform stored as a number rather than a string,
            // so a numeric channel still compares as text.
            return v == null ? "" : v.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Built for Huawei's store, which takes Huawei pay and shows no auto-renewal notes. */
    public static boolean isHwChannel() {
        // Matching is a lowercase substring test, so any channel name containing the marker counts
        // whatever its case; the empty channel never matches.
        return getChannel().toLowerCase().contains("huawei");
    }

    /** Built for Google Play. */
    public static boolean isGgChannel() {
        return getChannel().toLowerCase().contains("google");
    }

    public static boolean isRestricted() {
        // True when either store check matches; both checks read the channel separately.
        return isHwChannel() || isGgChannel();
    }

    /** Google Play builds share nothing through Chinese platforms and show no games. */
    public static boolean isShareDisabled() {
        // isShareDisabled, isDisabled, shouldIntercept and interceptRecharge all come down to the
        // same check, so they always answer alike.
        return isGgChannel();
    }

    public static boolean isDisabled() {
        return isGgChannel();
    }

    /** Store builds that take no in-app recharge outside the store's payment. */
    public static boolean shouldIntercept(Activity activity) {
        // The activity, and interceptRecharge's context and request code, are not read; only the
        // channel decides.
        return isGgChannel();
    }

    public static boolean interceptRecharge(Context context, int requestCode) {
        return isGgChannel();
    }

    /** A second channel line: store-review builds. */
    public static boolean isSecondChannel() {
        // Same lowercase substring rule; isSecondTabDefault, useAlternateTab, needDefaultGroup,
        // shouldHideCircle and isUpgrading all return this one result.
        return getChannel().toLowerCase().contains("second");
    }

    public static boolean isSecondTabDefault() {
        return isSecondChannel();
    }

    public static boolean useAlternateTab() {
        return isSecondChannel();
    }

    public static boolean needDefaultGroup() {
        return isSecondChannel();
    }

    public static boolean shouldHideCircle() {
        return isSecondChannel();
    }

    public static boolean isUpgrading() {
        return isSecondChannel();
    }

    // ---- widgets ----

    /** Sends the intent to the app widget provider, with the ids of its widgets. */
    public static void sendWidgetBroadcast(Context context, Intent intent, Class<?> provider) {
        // The caller's intent is changed in place: it is aimed explicitly at the provider's
        // component, so only that receiver gets it, and it carries the provider's widget ids as
        // read at send time.
        ComponentName cn = new ComponentName(context, provider);
        intent.setComponent(cn);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(cn));
        context.sendBroadcast(intent);
    }

    public static void sendBroadcastTo(Context context, Intent intent, Class<?> provider) {
        // sendBroadcastTo and notifyWidget forward to sendWidgetBroadcast with the same arguments.
        sendWidgetBroadcast(context, intent, provider);
    }

    public static void notifyWidget(Context context, Intent intent, Class<?> provider) {
        sendWidgetBroadcast(context, intent, provider);
    }
}
