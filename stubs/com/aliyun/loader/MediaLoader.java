// Stand-in for the Aliyun media preloader (com.aliyun.loader), not served and native: keeps each preload's state in memory, downloads nothing.
package com.aliyun.loader;

import java.util.LinkedHashMap;
import java.util.Map;

/** Preloads of media addresses: each is LOADING, PAUSED, or gone once cancelled. */
public final class MediaLoader {
    public enum State { LOADING, PAUSED }

    private static final MediaLoader INSTANCE = new MediaLoader();

    private final Map<String, State> loads = new LinkedHashMap<>();
    private final Map<String, Long> durations = new LinkedHashMap<>();

    private MediaLoader() { }

    public static MediaLoader getInstance() { return INSTANCE; }

    public synchronized void load(String url, long durationMs) {
        if (url == null || url.isEmpty()) throw new IllegalArgumentException("url");
        loads.put(url, State.LOADING);
        durations.put(url, durationMs);
    }

    public synchronized void pause(String url) {
        if (loads.containsKey(url)) loads.put(url, State.PAUSED);
    }

    public synchronized void resume(String url) {
        if (loads.containsKey(url)) loads.put(url, State.LOADING);
    }

    public synchronized void cancel(String url) {
        loads.remove(url);
        durations.remove(url);
    }

    /** The state of a preload, or null when none is held for the url. */
    public synchronized State getState(String url) { return loads.get(url); }

    /** The duration asked for a held preload, or -1. */
    public synchronized long getLoadDuration(String url) {
        Long d = durations.get(url);
        return d == null ? -1 : d;
    }

    /** Test entry point: forgets every preload. */
    public synchronized void reset() { loads.clear(); durations.clear(); }
}
