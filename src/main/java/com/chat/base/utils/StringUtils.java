package com.chat.base.utils;

import java.util.List;

/**
 * Emptiness checks for strings and lists; null counts as empty.
 */
public class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        // Only length counts, so a string of spaces is not empty.
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
