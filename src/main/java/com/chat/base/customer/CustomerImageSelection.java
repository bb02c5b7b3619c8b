/*
 * Picks the starting index in a set of images: the position of anchorId in ids wins, then the
 * position of fallbackAnchor in urls, and otherwise 0. A fallbackAnchor of "0" skips the URL
 * lookup.
 */
package com.chat.base.customer;

public final class CustomerImageSelection {
    private CustomerImageSelection() {
    }

    public static int indexOf(String[] urls, String[] ids,
                              String fallbackAnchor, String anchorId) {
        int byId = find(ids, anchorId);
        if (byId >= 0) {
            return byId;
        }
        int fallback = "0".equals(fallbackAnchor) ? -1 : find(urls, fallbackAnchor);
        return fallback >= 0 ? fallback : 0;
    }

    private static int find(String[] values, String target) {
        // A null array or a null or empty target counts as not found; otherwise the first equal
        // entry wins.
        if (values == null || target == null || target.isEmpty()) {
            return -1;
        }
        for (int index = 0; index < values.length; index++) {
            if (target.equals(values[index])) {
                return index;
            }
        }
        return -1;
    }
}
