/*
 * Forwards activity lifecycle points to Umeng's MobclickAgent, using the activity's simple class
 * name as the page name. It also keeps a running total per book in the private "book_stats"
 * preferences, keyed by book id.
 */
package com.pelverix.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.analytics.MobclickAgent;

/** Umeng page statistics of screens, and the books opened, counted per book. */
public class BookStats {

    private static final String PREFS = "book_stats";

    public static void onResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void onPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }

    public static void onPageResume(Activity activity) {
        // The page name comes from the activity's class, so onPageResume and onPagePause must be
        // given the same kind of activity to pair up.
        MobclickAgent.onPageStart(activity.getClass().getSimpleName());
    }

    public static void onPagePause(Activity activity) {
        MobclickAgent.onPageEnd(activity.getClass().getSimpleName());
    }

    /** Adds to the book's count and sends an event with its score. */
    public static void recordBook(Context context, String bookId, float score, int count) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A book with no entry starts from 0, so two calls with count 1 store 2. The event label
        // joins id and score, for example "123_4.5".
        sp.edit().putInt(bookId, sp.getInt(bookId, 0) + count).apply();
        MobclickAgent.onEvent(context, "Book_Record", bookId + "_" + score);
    }

    public static void clearBookStats(Context context, String bookId) {
        // Removes only the stored count; events already sent are not affected.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(bookId).apply();
    }
}
