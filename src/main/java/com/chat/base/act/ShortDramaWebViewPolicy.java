/*
 * Static rules for the web view: the cache mode follows network availability, and only explicit
 * refreshes or retries cause a reload.
 */
package com.chat.base.act;

final class ShortDramaWebViewPolicy {

    enum CachePolicy {
        NORMAL,
        NO_CACHE
    }

    enum ReloadTrigger {
        RESUME,
        USER_REFRESH,
        ERROR_RETRY
    }

    private ShortDramaWebViewPolicy() {
    }

    static CachePolicy cachePolicy(boolean networkAvailable) {
        return networkAvailable ? CachePolicy.NORMAL : CachePolicy.NO_CACHE;
    }

    static boolean shouldReload(ReloadTrigger trigger) {
        // RESUME, and a null trigger, return false.
        return trigger == ReloadTrigger.USER_REFRESH || trigger == ReloadTrigger.ERROR_RETRY;
    }
}
