/*
 * Tracks one image load's generation, attempt count, and loading and failed flags, so callbacks
 * tagged with an old generation can be recognized and ignored. Every begin, retry or manualRetry
 * increments the generation. fail and succeed change state only for the current generation while
 * it is loading. For example, begin gives attempts 1; after a failure, retry gives attempts 2, and
 * a second failure returns false.
 */
package com.chat.base.customer;

public final class CustomerLoadState {
    public static final long TIMEOUT_MS = 20_000L;
    private int generation;
    private int attempts;
    private boolean loading;
    private boolean failed;

    public int begin() {
        attempts = 0;
        return retry();
    }

    public int retry() {
        attempts++;
        loading = true;
        failed = false;
        return ++generation;
    }

    public int manualRetry() {
        attempts = 1;
        return retry();
    }

    // returns true when an automatic retry is allowed, i.e. only after the first attempt fails
    public boolean fail(int value) {
        if (!loading || value != generation) {
            return false;
        }
        loading = false;
        failed = true;
        return attempts == 1;
    }

    public boolean succeed(int value) {
        if (!loading || value != generation) {
            return false;
        }
        loading = false;
        failed = false;
        return true;
    }

    public boolean isCurrent(int value) {
        return value == generation;
    }

    public boolean isLoading(int value) {
        return loading && isCurrent(value);
    }

    public boolean timeout(int value, long elapsedMs) {
        // An elapsed time below 20000 ms is ignored; otherwise this behaves exactly like fail.
        return elapsedMs >= TIMEOUT_MS && fail(value);
    }

    public int attempts() {
        return attempts;
    }

    public boolean isFailed() {
        return failed;
    }
}
