// Stand-in for the Aliyun player SDK (com.aliyun.player), not served and native: a plain renderer stand-in keeping its state in memory, no real decoding.
package com.aliyun.player;

import java.util.HashMap;
import java.util.Map;

/** Process-wide player settings, kept in memory and readable back. */
public final class AliPlayerGlobalSettings {
    private static boolean localCacheEnabled;
    private static long localCacheMaxBufferMemoryKB;
    private static String localCacheDir;
    private static long cacheClearExpireMin;
    private static long cacheClearMaxCapacityMB;
    private static long cacheClearFreeStorageMB;
    private static final Map<Integer, Integer> OPTIONS = new HashMap<>();

    private AliPlayerGlobalSettings() { }

    /**
     * Only recorded here; the SDK caches played media under the directory, while this stub writes
     * no file.
     */
    public static synchronized void enableLocalCache(boolean enable, int maxBufferMemoryKB, String localCacheDir) {
        localCacheEnabled = enable;
        localCacheMaxBufferMemoryKB = maxBufferMemoryKB;
        AliPlayerGlobalSettings.localCacheDir = localCacheDir;
    }

    public static synchronized void setCacheFileClearConfig(long expireMin, long maxCapacityMB, long freeStorageMB) {
        cacheClearExpireMin = expireMin;
        cacheClearMaxCapacityMB = maxCapacityMB;
        cacheClearFreeStorageMB = freeStorageMB;
    }

    public static synchronized void setOption(int option, int value) {
        OPTIONS.put(option, value);
    }

    public static synchronized boolean isLocalCacheEnabled() { return localCacheEnabled; }

    public static synchronized long getLocalCacheMaxBufferMemoryKB() { return localCacheMaxBufferMemoryKB; }

    public static synchronized String getLocalCacheDir() { return localCacheDir; }

    /** The last cache clear config as {expireMin, maxCapacityMB, freeStorageMB}. */
    public static synchronized long[] getCacheFileClearConfig() {
        return new long[]{cacheClearExpireMin, cacheClearMaxCapacityMB, cacheClearFreeStorageMB};
    }

    /** The value last set for an option, or null. */
    public static synchronized Integer getOption(int option) { return OPTIONS.get(option); }
}
