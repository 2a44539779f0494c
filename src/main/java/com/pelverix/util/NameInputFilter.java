/*
 * Strips symbol characters from typed or pasted text. Nothing is copied until the first symbol is
 * found, and a null result tells the framework to keep the input unchanged.
 */
package com.pelverix.util;

import android.text.InputFilter;
import android.text.Spanned;

/** Keeps emoji and other symbol characters out of names and notices; letters, digits, punctuation and spaces pass. */
public class NameInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Stays null while every character passes. At the first symbol it takes the text before
        // it, and later allowed characters are appended.
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            boolean allowed = !isSymbol(c);
            if (!allowed && kept == null) {
                kept = new StringBuilder(source.subSequence(start, i));
            } else if (allowed && kept != null) {
                kept.append(c);
            }
        }
        return kept;
    }

    private static boolean isSymbol(char c) {
        int type = Character.getType(c);
        // Both halves of a surrogate pair count as SURROGATE, so emoji outside the basic plane
        // drop whole. The zero-width joiner and variation selector 16 are dropped too.
        return type == Character.SURROGATE || type == Character.OTHER_SYMBOL || type == Character.PRIVATE_USE
                || c == '\u200d' || c == '\ufe0f';
    }
}
