// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Listeners by key, in the order they were added; a key added again replaces its listener. */
final class Listeners<T> {
    private final Map<String, T> map = new LinkedHashMap<>();

    synchronized void put(String key, T listener) {
        if (key == null || listener == null) return;
        map.put(key, listener);
    }

    synchronized void remove(String key) {
        map.remove(key);
    }

    synchronized List<T> snapshot() {
        return new ArrayList<>(map.values());
    }
}
