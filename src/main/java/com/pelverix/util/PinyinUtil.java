package com.pelverix.util;

import android.icu.text.Transliterator;

/** Chinese text in pinyin letters, for sorting by initial. */
public class PinyinUtil {

    private static Transliterator transliterator;

    /** The text with its Han characters written in plain Latin pinyin; other characters kept. */
    public static synchronized String toPinyin(String text) {
        if (text == null) return "";
        if (transliterator == null) transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        return transliterator.transliterate(text);
    }
}
