/*
 * Null-tolerant emptiness tests: a string is empty when it is null or only whitespace, and a
 * collection, map or array when it is null or has no elements; isValid and isValidUrl build on the
 * string test.
 */
package com.pelverix.util;

import java.util.Collection;
import java.util.Map;

/** Emptiness checks for texts, collections, maps and arrays. */
public class CollectionUtils {

    public static boolean isEmpty(String s) {
        // Trimming makes "   " count as empty, so isNotEmpty("   ") is false.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return c != null && !c.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> m) {
        return m != null && !m.isEmpty();
    }

    public static boolean isNotEmpty(Object[] a) {
        return a != null && a.length > 0;
    }

    public static boolean hasText(String s) {
        return isNotEmpty(s);
    }

    public static boolean hasItems(Collection<?> c) {
        return isNotEmpty(c);
    }

    /** A text that holds something other than blanks and "null". */
    public static boolean isValid(String s) {
        // Example: " NULL " is not blank, but it trims to "NULL", which matches without regard to
        // case, so it is not valid.
        return isNotEmpty(s) && !"null".equalsIgnoreCase(s.trim());
    }

    /** An http or https address. */
    public static boolean isValidUrl(String s) {
        if (isEmpty(s)) return false;
        String t = s.trim().toLowerCase();
        return t.startsWith("http://") || t.startsWith("https://");
    }
}
