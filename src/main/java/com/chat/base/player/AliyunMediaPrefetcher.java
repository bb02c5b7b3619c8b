/*
 * Prefetches the start of one media URL at a time through the Aliyun MediaLoader, on the main
 * thread only. load starts a new prefetch or resumes a paused one for the same URL, and posts a
 * deadline that calls cancel 2500 ms after a new load. pause and cancel act on the single active
 * URL held in url and paused.
 */
package com.chat.base.player;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.loader.MediaLoader;

/** Aliyun MediaLoader implementation of the short-drama prefetch boundary. */
final class AliyunMediaPrefetcher implements ShortDramaPlayerBridge.MediaPrefetcher {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable deadline = this::cancel;
    private MediaLoader loader;
    private String url;
    private boolean paused;

    @Override public boolean load(ShortDramaPlayerBridge.Media media, long offset) {
        // Returns false off the main thread, so the fields and the deadline handler are only
        // touched from that thread.
        if (Looper.myLooper() != Looper.getMainLooper()) return false;
        // Only offsets from 1 to 1500 are accepted; 0, negative or larger values return false.
        if (media == null || media.source == null || !media.source.isValid()
                || offset <= 0 || offset > 1500) return false;
        // Same URL as the active prefetch: no new load and no new deadline are started, and a
        // paused load is resumed.
        if (media.source.url.equals(url)) {
            if (paused) {
                loader.resume(url);
                paused = false;
            }
            return true;
        }
        // Cancelling first drops the previous URL's load and its pending deadline, so only one
        // prefetch is active.
        cancel();
        url = media.source.url;
        try {
            if (loader == null) loader = MediaLoader.getInstance();
            loader.load(url, offset);
            // Stop the prefetch if it is still running after the deadline.
            main.postDelayed(deadline, 2500);
            return true;
        } catch (RuntimeException error) {
            // Clears the URL just stored, so a later load of it starts fresh instead of matching
            // the same-URL branch.
            cancel();
            return false;
        }
    }

    @Override public void pause() {
        if (loader != null && url != null && !paused) {
            loader.pause(url);
            paused = true;
        }
    }

    @Override public void cancel() {
        main.removeCallbacks(deadline);
        // The fields are cleared before loader.cancel runs, so the state is reset even if that
        // call throws.
        String active = url;
        url = null;
        paused = false;
        if (loader != null && active != null && !active.isEmpty()) loader.cancel(active);
    }
}
