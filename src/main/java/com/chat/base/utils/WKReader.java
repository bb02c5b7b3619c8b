/*
 * Null-safe emptiness tests: a null collection counts as empty, so isNotEmpty(null) is false.
 */
package com.chat.base.utils;

import java.util.Collection;

/**
 * Null-safe checks of collections.
 */
public class WKReader {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
