/*
 * Builds display text for comments and search results. Static methods colour the given words and
 * turn a timestamp into a relative time. An instance remembers night mode and uses it to colour
 * the nick of the user a comment replies to.
 */
package com.pelverix.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Coloured words in texts, relative times, and comment texts with the user they answer. */
public class SpanTextHelper {

    private static final int REPLY_NAME_COLOR = 0xFF529BFF;
    /**
     * Read only by setSpanText. Set it before showing content.
     */
    private boolean nightMode;

    /** The text with every occurrence of each word in the colour. */
    public static SpannableStringBuilder highlight(String text, String[] words, int color) {
        SpannableStringBuilder s = new SpannableStringBuilder(text == null ? "" : text);
        if (words == null) return s;
        String t = s.toString();
        for (String w : words) {
            if (w == null || w.length() == 0) continue;
            // The search resumes after each match, so overlaps are skipped. For example, "aa" in
            // "aaaa" colours 0–2 and 2–4, and in "aaa" only 0–2. The same word listed twice gets
            // stacked spans.
            for (int i = t.indexOf(w); i >= 0; i = t.indexOf(w, i + w.length())) {
                // A span object can be attached once per text, so each match gets a new one.
                s.setSpan(new ForegroundColorSpan(color), i, i + w.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }

    public static SpannableStringBuilder highlight(String text, String word, int color) {
        return highlight(text, new String[]{word}, color);
    }

    /**
     * This and the next three methods only pass their arguments to highlight.
     */
    public static SpannableStringBuilder buildSpan(String text, String[] words, int color) {
        return highlight(text, words, color);
    }

    public static SpannableStringBuilder highlightWords(String text, String[] words, int color) {
        return highlight(text, words, color);
    }

    public static SpannableStringBuilder colorWords(String text, String[] words, int color) {
        return highlight(text, words, color);
    }

    public static SpannableStringBuilder colorWord(String text, String word, int color) {
        return highlight(text, word, color);
    }

    /** "刚刚", "N分钟前", "N小时前", "N天前" within a week, else the date. */
    public static void showTime(long millis, TextView view) {
        if (view == null) return;
        // A future millis gives a negative d, which shows as "刚刚".
        long d = System.currentTimeMillis() - millis;
        String s;
        if (d < 60_000L) {
            s = "刚刚";
        } else if (d < 3_600_000L) {
            s = d / 60_000L + "分钟前";
        } else if (d < 86_400_000L) {
            // Whole hours round down. For example, d = 7,199,999 gives "1小时前".
            s = d / 3_600_000L + "小时前";
        } else if (d < 7 * 86_400_000L) {
            s = d / 86_400_000L + "天前";
        } else {
            // At 7 days or more, the date is formatted in the device's time zone.
            s = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
        }
        view.setText(s);
    }

    public static void setDisplayTime(long millis, TextView view) {
        showTime(millis, view);
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    /** The content, prefixed "回复 nick：" with the nick coloured when it answers another user. */
    public void showContent(String content, String followUserId, String followNick, TextView view) {
        setSpanText(content, followUserId, followNick, view);
    }

    public void setSpanText(String content, String followUserId, String followNick, TextView view) {
        if (view == null) return;
        String body = content == null ? "" : content;
        // With no nick, the content is shown plain.
        if (followNick == null || followNick.length() == 0) {
            view.setText(body);
            return;
        }
        String prefix = "回复 " + followNick + "：";
        SpannableString s = new SpannableString(prefix + body);
        int color = nightMode ? Color.GRAY : REPLY_NAME_COLOR;
        // The offset 3 is the length of "回复 ", so only the nick is coloured. For example, nick
        // "Li" spans 3–5.
        s.setSpan(new ForegroundColorSpan(color), 3, 3 + followNick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(s);
    }
}
