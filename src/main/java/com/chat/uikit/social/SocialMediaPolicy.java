package com.chat.uikit.social;

import java.util.Locale;

public final class SocialMediaPolicy {

    private SocialMediaPolicy() {
    }

    /**
     * 100 MiB, that is 104,857,600 bytes.
     */
    public static final long MAX_VIDEO_UPLOAD_BYTES = 100L * 1024L * 1024L;

    /**
     * Allows up to nine images, or a single video with no images.
     */
    public static boolean validSelection(int imageCount, int videoCount) {
        return imageCount >= 0
                && videoCount >= 0
                && ((videoCount == 0 && imageCount <= 9)
                || (videoCount == 1 && imageCount == 0));
    }

    /**
     * Accepts video durations in (0, 60_000] milliseconds.
     */
    public static boolean validDuration(long durationMs) {
        return durationMs > 0 && durationMs <= 60_000L;
    }

    /**
     * Rejects any output with an out-of-range duration, an empty or over-limit size, or a
     * non-positive target. A video candidate then needs the compression flag and a size strictly
     * below the target, for example 5,000,000 against 6,000,000. Otherwise the flag must be false
     * and the sizes equal.
     */
    public static boolean validOutput(long durationMs, long actualBytes, long targetBytes, boolean videoCandidate,
                               boolean imageCompressionSucceeded) {
        if (!validDuration(durationMs) || actualBytes <= 0
                || actualBytes > MAX_VIDEO_UPLOAD_BYTES
                || targetBytes <= 0) {
            return false;
        }
        if (videoCandidate) {
            return imageCompressionSucceeded && actualBytes < targetBytes;
        }
        return !imageCompressionSucceeded && actualBytes == targetBytes;
    }

    public static boolean expired(String status, long expiresAt, long nowSeconds) {
        // A status of "expired" wins over the timestamp; an expiresAt of zero or less means no
        // time limit, and expiry starts at the exact second given.
        return "expired".equals(status) || (expiresAt > 0 && nowSeconds >= expiresAt);
    }

    /**
     * Prefers the compressed path, falling back to the original path or an empty string.
     */
    public static String videoPath(String compressedPath, String originalPath) {
        // A path of only whitespace counts as missing, but a non-blank compressed path is returned
        // without trimming.
        return compressedPath == null || compressedPath.trim().isEmpty()
                ? (originalPath == null ? "" : originalPath) : compressedPath;
    }

    /**
     * Creates an m:ss label, rounding up to whole seconds with a one-second minimum.
     */
    public static String durationLabel(long durationMs) {
        // Rounds up, so 1 ms and 0 ms both give "0:01" and 61,001 ms gives "1:02"; minutes are not
        // wrapped into hours.
        long seconds = Math.max(1L, (durationMs + 999L) / 1000L);
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60L, seconds % 60L);
    }

    /**
     * Requires loaded content or renderable media, no active upload,
     * and no user-cancelled selection before publishing.
     */
    public static boolean canPublish(boolean loaded, boolean hasRenderableMedia, boolean uploading, boolean cancelled) {
        return (loaded || hasRenderableMedia) && !uploading && !cancelled;
    }

    /**
     * Treats 4xx responses other than 408, 409 and 429 as definitive failures.
     */
    public static boolean definitiveCreateFailure(int httpStatus) {
        return httpStatus >= 400 && httpStatus < 500
                && httpStatus != 408 && httpStatus != 409 && httpStatus != 429;
    }

}
