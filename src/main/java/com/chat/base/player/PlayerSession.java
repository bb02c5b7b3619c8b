/*
 * Wraps one player adapter for one token, keeping lifecycle flags that gate which calls are
 * forwarded. Most operations need a prior prepare and are refused once the session is released,
 * and release runs at most once. Transition ids may repeat but never go backwards, and each new id
 * is forwarded to the adapter once. The last playback intent is remembered so a host interruption
 * can pause at the same rate and position.
 */
package com.chat.base.player;

/**
 * 一个 mediaSessionId 在同次进入内拥有自己的 native 播放器。
 */
public final class PlayerSession {
    /**
     * Identifies one media source within one page visit; isValid requires non-blank ids and a
     * positive generation, so a generation of 0 is never valid.
     */
    public static final class Token {
        public final String pageSessionId;
        public final String mediaSessionId;
        public final long sourceGeneration;
        public final String episodeId;

        public Token(String pageSessionId,
                     String mediaSessionId,
                     long sourceGeneration,
                     String episodeId) {
            this.pageSessionId = pageSessionId;
            this.mediaSessionId = mediaSessionId;
            this.sourceGeneration = sourceGeneration;
            this.episodeId = episodeId;
        }

        boolean isValid() {
            return !isBlank(pageSessionId)
                    && !isBlank(mediaSessionId)
                    && sourceGeneration > 0
                    && !isBlank(episodeId);
        }

        /**
         * Compares all four fields, so another episode or another generation of the same
         * mediaSessionId counts as different media.
         */
        boolean sameMedia(Token other) {
            return other != null
                    && pageSessionId.equals(other.pageSessionId)
                    && mediaSessionId.equals(other.mediaSessionId)
                    && sourceGeneration == other.sourceGeneration
                    && episodeId.equals(other.episodeId);
        }

        private static boolean isBlank(String value) {
            return value == null || value.trim().isEmpty();
        }
    }

    private final Token token;
    private final AliyunPlayerAdapter adapter;
    private boolean prepared;
    private boolean preloaded;
    private boolean activated;
    private boolean released;
    private long sourceExpiresAtMs;
    private ShortDramaPlayerBridge.PlaybackIntent lastIntent;
    /**
     * Starts at -1 so the first id, including the pool's default of 0, is accepted and forwarded.
     */
    private long latestTransitionId = -1L;

    PlayerSession(Token token, AliyunPlayerAdapter adapter) {
        this.token = token;
        this.adapter = adapter;
    }

    Token token() {
        return token;
    }

    void setVisibleFrameListener(Runnable listener) {
        adapter.setVisibleFrameListener(listener);
    }

    void setTerminalFailureListener(Runnable listener) {
        adapter.setTerminalFailureListener(listener);
    }

    boolean setTransitionId(long transitionId) {
        // Example with latest 4: id 3 returns false, 4 returns true without calling the adapter,
        // and 5 returns true and is forwarded.
        if (released || transitionId < latestTransitionId) return false;
        if (transitionId > latestTransitionId) {
            latestTransitionId = transitionId;
            adapter.setTransitionId(transitionId);
        }
        return true;
    }

    boolean prepare(ShortDramaPlayerBridge.Media media,
                    ShortDramaPlayerBridge.PlaybackIntent intent) {
        if (released) return false;
        if (!prepared) {
            // Expiry and intent are captured only on the first prepare; later prepares with other
            // media keep the original source.
            sourceExpiresAtMs = media.source.expiresAtMs;
            lastIntent = intent;
            adapter.prepare(token, media, intent);
            prepared = true;
            return true;
        }
        // 已准备过的会话不再重复准备，视为成功。
        return true;
    }

    boolean activate(ShortDramaPlayerBridge.PlaybackIntent intent, String audioLeaseId) {
        if (!prepared || released) return false;
        adapter.activate(token, intent, audioLeaseId);
        activated = true;
        // Activation ends any preloaded state, so isPreloaded reports false until preload is
        // called again.
        preloaded = false;
        lastIntent = intent;
        return true;
    }

    boolean setIntent(ShortDramaPlayerBridge.PlaybackIntent intent, String audioLeaseId) {
        if (!prepared || released) return false;
        adapter.setIntent(token, intent, audioLeaseId);
        lastIntent = intent;
        return true;
    }

    boolean preload(ShortDramaPlayerBridge.Media media, long startPositionMs, long transitionId) {
        if (!prepared || released) return false;
        adapter.preload(token, media, startPositionMs, transitionId);
        preloaded = true;
        return true;
    }

    boolean cancelPreload() {
        if (!prepared || released) return false;
        adapter.cancelPreload(token);
        preloaded = false;
        return true;
    }

    boolean stopAudio(String leaseId) {
        if (!prepared || released) return false;
        adapter.stopAudio(token, leaseId);
        return true;
    }

    boolean release() {
        if (released) return false;
        released = true;
        adapter.release(token);
        return true;
    }

    boolean readyToSwap(long transitionId) {
        return prepared && !released && adapter.readyToSwap(token, transitionId);
    }

    /**
     * Uses the latest accepted transition id, which is -1 if none has been set.
     */
    boolean readyToSwapCurrentTransition() {
        return readyToSwap(latestTransitionId);
    }

    boolean isPreloaded() {
        return preloaded;
    }

    boolean isActivated() {
        return activated;
    }

    boolean sourceExpired(long nowMs) {
        // sourceExpiresAtMs stays 0 until prepare, so an unprepared session is expired for any
        // non-negative time; an expiry of 1000 is already expired at 1000.
        return sourceExpiresAtMs <= nowMs;
    }

    boolean pauseForHostInterruption() {
        // Returns false when no intent has been recorded; the activated flag is not changed by
        // pausing, and the paused intent is sent with a null lease id.
        if (!prepared || released || lastIntent == null) return false;
        ShortDramaPlayerBridge.PlaybackIntent paused =
                new ShortDramaPlayerBridge.PlaybackIntent(
                        false, true, lastIntent.rate, lastIntent.positionMs, false);
        // 关闭预览并复位偏移，再以保留速率与进度的暂停意图下发。
        adapter.setSurfacePreview(token, false);
        adapter.setSurfaceOffset(token, 0f, 0f);
        adapter.setIntent(token, paused, null);
        return true;
    }

    /**
     * 停用该会话但不释放播放器。
     */
    boolean deactivate() {
        if (!prepared || released) return false;
        adapter.deactivate(token);
        // The preloaded flag is left as it was.
        activated = false;
        return true;
    }

    void setSurfaceLayout(SurfaceLayout layout, SurfaceLayout.Frame frame) {
        if (!prepared || released) return;
        adapter.setSurfaceLayout(layout, frame);
    }

    boolean setSurfaceOffset(float x, float y) {
        if (!prepared || released) return false;
        adapter.setSurfaceOffset(token, x, y);
        return true;
    }

    boolean animateSurfaceOffset(float x, float y, long durationMs) {
        if (!prepared || released) return false;
        adapter.animateSurfaceOffset(token, x, y, durationMs);
        return true;
    }

    boolean setSurfacePreview(boolean preview) {
        if (!prepared || released) return false;
        adapter.setSurfacePreview(token, preview);
        return true;
    }

    boolean hasRenderedFrame() {
        // Does not require prepare; it asks the adapter directly unless released.
        return !released && adapter.hasRenderedFrame();
    }
}
