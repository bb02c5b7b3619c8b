// Stand-in for GSYVideoPlayer's proxy cache (not served): a cached file per URL in the given directory.
package com.shuyu.gsyvideoplayer.cache;

import android.content.Context;

import java.io.File;

public class ProxyCacheManager {
    public static long DEFAULT_MAX_SIZE = 512 * 1024 * 1024L;
    public static int DEFAULT_MAX_COUNT = -1;
    private static final ProxyCacheManager INSTANCE = new ProxyCacheManager();

    public static ProxyCacheManager instance() {
        return INSTANCE;
    }

    /** Whether the URL is already cached (fully played once) in the directory. */
    public boolean cachePreview(Context context, File cacheDir, String url) {
        return cacheDir != null && new File(cacheDir, Integer.toHexString(url.hashCode()) + ".cache").isFile();
    }
}
