/*
 * Gives the rest of the player a lazily created playback backend plus a native-control
 * implementation of it. Calls that drive playback go through backend(), which asks the factory for
 * a backend on first use. Calls that only undo or query state do nothing, or return false, while
 * no backend exists. RealBackend wraps one PlayerControl, tags every start, pause and frame it
 * asks for with the current transition id, and sends the resulting callbacks to a BackendEventSink
 * as named BackendEvents. Each control gets a generation number so callbacks from a replaced or
 * released control are dropped, and preloading plays muted and hidden until a first frame and
 * enough buffer exist, then pauses as ready to swap.
 */
package com.chat.base.player;

public final class AliyunPlayerAdapter {
    private final BackendFactory backendFactory;
    /**
     * Null until the first driving call, and null again after release(), so the next driving call
     * asks the factory for a fresh backend.
     */
    private Backend backend;

    public AliyunPlayerAdapter(BackendFactory backendFactory) {
        if (backendFactory == null) throw new IllegalArgumentException("backendFactory");
        this.backendFactory = backendFactory;
    }

    /**
     * Every create() throws IllegalStateException, so calls that go through backend() fail, while
     * the null-guarded calls stay no-ops because the backend field never gets set.
     */
    public static BackendFactory unavailableBackendFactory() {
        return () -> {
            throw new IllegalStateException("Aliyun SDK is not configured");
        };
    }

    /**
     * Both arguments are checked at once rather than on first create(); each create() builds a new
     * RealBackend that shares this control factory and event sink.
     */
    public static BackendFactory realBackendFactory(PlayerControlFactory controlFactory, BackendEventSink eventSink) {
        if (controlFactory == null) throw new IllegalArgumentException("controlFactory");
        if (eventSink == null) throw new IllegalArgumentException("eventSink");
        return () -> new RealBackend(controlFactory, eventSink);
    }

    public interface BackendEventSink {
        void onEvent(BackendEvent event);
    }

    public interface BackendFactory {
        Backend create();
    }

    /**
     * The defaults make optional surface and listener operations no-ops and both readiness queries
     * false, so a minimal backend only has to implement the abstract lifecycle methods.
     */
    public interface Backend {
        default void setTransitionId(long transitionId) {
        }

        default void setVisibleFrameListener(Runnable listener) {
        }

        default void setTerminalFailureListener(Runnable listener) {
        }

        void prepare(PlayerSession.Token token, ShortDramaPlayerBridge.Media media, ShortDramaPlayerBridge.PlaybackIntent intent);

        void activate(PlayerSession.Token token, ShortDramaPlayerBridge.PlaybackIntent intent, String audioLeaseId);

        void setIntent(PlayerSession.Token token, ShortDramaPlayerBridge.PlaybackIntent intent, String audioLeaseId);

        void preload(PlayerSession.Token token, ShortDramaPlayerBridge.Media media, long positionMs, long bufferMs);

        void cancelPreload(PlayerSession.Token token);

        void stopAudio(PlayerSession.Token token, String audioLeaseId);

        default void deactivate(PlayerSession.Token token) {
        }

        default void setSurfaceOffset(float offsetX, float offsetY) {
        }

        default void animateSurfaceOffset(float offsetX, float offsetY, long durationMs) {
        }

        default void setSurfaceLayout(SurfaceLayout layout, SurfaceLayout.Frame frame) {
        }

        default void setSurfacePreview(boolean preview) {
        }

        default boolean hasRenderedFrame() {
            return false;
        }

        default boolean readyToSwap(PlayerSession.Token token, long transitionId) {
            return false;
        }

        void release(PlayerSession.Token token);
    }

    /**
     * Goes through backend(), so setting a transition id alone is enough to create the backend.
     */
    void setTransitionId(long transitionId) {
        backend().setTransitionId(transitionId);
    }

    void setVisibleFrameListener(Runnable listener) {
        backend().setVisibleFrameListener(listener);
    }

    void setTerminalFailureListener(Runnable listener) {
        backend().setTerminalFailureListener(listener);
    }

    void prepare(PlayerSession.Token token, ShortDramaPlayerBridge.Media media, ShortDramaPlayerBridge.PlaybackIntent intent) {
        backend().prepare(token, media, intent);
    }

    void activate(PlayerSession.Token token, ShortDramaPlayerBridge.PlaybackIntent intent, String audioLeaseId) {
        backend().activate(token, intent, audioLeaseId);
    }

    void setIntent(PlayerSession.Token token, ShortDramaPlayerBridge.PlaybackIntent intent, String audioLeaseId) {
        backend().setIntent(token, intent, audioLeaseId);
    }

    void preload(PlayerSession.Token token, ShortDramaPlayerBridge.Media media, long positionMs, long bufferMs) {
        backend().preload(token, media, positionMs, bufferMs);
    }

    /**
     * Null-guarded rather than going through backend(), so cancelling or stopping never creates a
     * backend only to undo state it never had.
     */
    void cancelPreload(PlayerSession.Token token) {
        if (backend != null) backend.cancelPreload(token);
    }

    void stopAudio(PlayerSession.Token token, String audioLeaseId) {
        if (backend != null) backend.stopAudio(token, audioLeaseId);
    }

    void deactivate(PlayerSession.Token token) {
        if (backend != null) backend.deactivate(token);
    }

    /**
     * The token is not used here; the offset goes to whichever backend currently exists.
     */
    void setSurfaceOffset(PlayerSession.Token token, float offsetX, float offsetY) {
        if (backend != null) backend.setSurfaceOffset(offsetX, offsetY);
    }

    void animateSurfaceOffset(PlayerSession.Token token, float offsetX, float offsetY, long durationMs) {
        if (backend != null) backend.animateSurfaceOffset(offsetX, offsetY, durationMs);
    }

    void setSurfaceLayout(SurfaceLayout layout, SurfaceLayout.Frame frame) {
        if (backend != null) backend.setSurfaceLayout(layout, frame);
    }

    void setSurfacePreview(PlayerSession.Token token, boolean preview) {
        if (backend != null) backend.setSurfacePreview(preview);
    }

    boolean readyToSwap(PlayerSession.Token token, long transitionId) {
        return backend != null && backend.readyToSwap(token, transitionId);
    }

    boolean hasRenderedFrame() {
        return backend != null && backend.hasRenderedFrame();
    }

    /**
     * The field is cleared before the backend is released, so any call back into this adapter
     * during that release (for example from the sink handling the "released" event) sees no
     * backend and creates a new one if it drives playback.
     */
    void release(PlayerSession.Token token) {
        if (backend == null) return;
        Backend current = backend;
        backend = null;
        current.release(token);
    }

    /**
     * If the factory throws, the field stays null and the exception reaches the caller, so the
     * next call tries the factory again.
     */
    private Backend backend() {
        if (backend == null) backend = backendFactory.create();
        return backend;
    }

    public interface PlayerControlFactory {
        PlayerControl create();
    }

    /**
     * The defaults let a control skip adaptive, visibility, surface and preloading support, and
     * report position 0 and buffered position 0.
     */
    public interface PlayerControl {
        void setUrl(String url);

        void setMute(boolean muted);

        void setSpeed(float speed);

        void setStartTime(long positionMs);

        default void setAdaptive(boolean adaptive) {
        }

        default void setVisible(boolean visible) {
        }

        default void setSurfaceOffset(float offsetX, float offsetY) {
        }

        default void animateSurfaceOffset(float offsetX, float offsetY, long durationMs) {
        }

        default void setSurfaceLayout(SurfaceLayout layout, SurfaceLayout.Frame frame) {
        }

        default void setSurfacePreview(boolean preview) {
        }

        default void setPreloading(boolean preloading, long bufferMs) {
        }

        default long getCurrentPosition() {
            return 0L;
        }

        default long getBufferedPosition() {
            return 0L;
        }

        void prepare();

        void seekTo(long positionMs);

        void start();

        void pause();

        void release();

        void setListener(Listener listener);

        interface Listener {
            default void onQuality(int width, int height, int bitrateBps, int trackIndex) {
            }

            void onPrepared(long durationMs);

            void onFirstFrame();

            void onPlaying();

            void onPaused();

            void onBufferingStart();

            void onBufferingEnd();

            void onEnded();

            void onError(String errorCode, boolean retryable);

            void onTimeUpdate(long positionMs, long durationMs);
        }
    }

    /**
     * Timing fields use -1 for a stage not reached yet; the seven-argument constructor fills
     * width, height and bitrate with 0 and the track index with -1.
     */
    public static final class PlaybackMetrics {
        public final int videoWidth;
        public final int videoHeight;
        public final int bitrateBps;
        public final int trackIndex;
        public final long sourceAuthMs;
        public final long prepareMs;
        public final long firstFrameMs;
        public final long bufferedAheadMs;
        public final long readyAheadMs;
        public final boolean prewarmHit;
        public final String fallbackReason;

        PlaybackMetrics(long sourceAuthMs, long prepareMs, long firstFrameMs, long bufferedAheadMs, long readyAheadMs, boolean prewarmHit, String fallbackReason) {
            this(sourceAuthMs, prepareMs, firstFrameMs, bufferedAheadMs, readyAheadMs, prewarmHit, fallbackReason, 0, 0, 0, -1);
        }

        PlaybackMetrics(
                long sourceAuthMs,
                long prepareMs,
                long firstFrameMs,
                long bufferedAheadMs,
                long readyAheadMs,
                boolean prewarmHit,
                String fallbackReason,
                int videoWidth,
                int videoHeight,
                int bitrateBps,
                int trackIndex
        ) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.bitrateBps = bitrateBps;
            this.trackIndex = trackIndex;
            this.sourceAuthMs = sourceAuthMs;
            this.prepareMs = prepareMs;
            this.firstFrameMs = firstFrameMs;
            this.bufferedAheadMs = bufferedAheadMs;
            this.readyAheadMs = readyAheadMs;
            this.prewarmHit = prewarmHit;
            this.fallbackReason = fallbackReason;
        }
    }

    /**
     * The name tells the kind of event, such as "prepared", "firstFrame", "playing", "paused",
     * "timeUpdate", "error" or "released". RealBackend sets metrics only for first frames, visible
     * time updates and quality changes, and sets visible and evidence only for first frames.
     */
    public static final class BackendEvent {
        public final PlayerSession.Token token;
        public final long transitionId;
        public final String name;
        public final String errorCode;
        public final boolean retryable;
        public final String audioLeaseId;
        public final long positionMs;
        public final long durationMs;
        public final PlaybackMetrics metrics;
        public final String evidence;
        public final Boolean visible;

        BackendEvent(PlayerSession.Token token, long transitionId, String name, String errorCode, boolean retryable, String audioLeaseId, long positionMs, long durationMs, PlaybackMetrics metrics, String evidence, Boolean visible) {
            this.token = token;
            this.transitionId = transitionId;
            this.name = name;
            this.errorCode = errorCode;
            this.retryable = retryable;
            this.audioLeaseId = audioLeaseId;
            this.positionMs = positionMs;
            this.durationMs = durationMs;
            this.metrics = metrics;
            this.evidence = evidence;
            this.visible = visible;
        }
    }

    private static final class RealBackend implements Backend {
        /**
         * A requested preload buffer below 3000 ms falls back to 3500 ms, and anything above 4000
         * ms is clamped to 4000 ms, as boundedPreloadBufferMs does.
         */
        private static final long DEFAULT_PRELOAD_BUFFER_MS = 3_500L;
        private static final long MIN_PRELOAD_BUFFER_MS = 3_000L;
        private static final long MAX_PRELOAD_BUFFER_MS = 4_000L;
        private final PlayerControlFactory controlFactory;
        private final BackendEventSink eventSink;
        private PlayerControl control;
        private PlayerSession.Token token;
        private Runnable visibleFrameListener;
        private Runnable terminalFailureListener;
        /**
         * The transition id that newly armed operations are tagged with; the pending and emitted
         * fields below use -1 for "none".
         */
        private long transitionId;
        private long prepareTransitionId;
        /**
         * The transition that buffering, ended, error and time-update events are reported against;
         * it moves when a start is armed and when onPlaying confirms one.
         */
        private long confirmedPlaybackTransitionId;
        private long readyTransitionId = -1L;
        private long hiddenFrameEmittedTransitionId = -1L;
        private long visibleFrameEmittedTransitionId = -1L;
        /**
         * Each pending id is set when the matching operation is requested and cleared by its
         * callback, so a callback with nothing pending is ignored.
         */
        private long pendingPlayingTransitionId = -1L;
        private long pendingPausedTransitionId = -1L;
        private long pendingFrameTransitionId = -1L;
        /**
         * The transition whose start waits for both its playing and first-frame callbacks; -1 when
         * no start is in flight.
         */
        private long startInFlightTransitionId = -1L;
        private String sourceUrl;
        private boolean adaptive;
        private long prepareStartedNs;
        private long preparedNs;
        private long firstFrameNs;
        private long lastTimeUpdateNs;
        private boolean displayVisible;
        private boolean readyToSwap;
        private boolean revealOnFirstFrame;
        private boolean preparedEmitted;
        private boolean endedEmitted;
        private boolean released;
        private String audioLeaseId;
        private ShortDramaPlayerBridge.PlaybackIntent pendingRevealIntent;
        private long configuredPositionMs;
        private float configuredSpeed = 1f;
        private boolean configuredMuted = true;
        private int videoWidth;
        private int videoHeight;
        private int bitrateBps;
        private int trackIndex = -1;
        private boolean preloadInProgress;
        private long preloadBufferTargetMs = DEFAULT_PRELOAD_BUFFER_MS;
        private long preloadStartPositionMs;
        private long preloadFrameTransitionId = -1L;
        private long bufferedAheadMs = -1L;
        /**
         * Raised for each new control and again on release, so only callbacks tagged with the
         * latest value are accepted.
         */
        private long controlGeneration;
        private SurfaceLayout surfaceLayout;
        private SurfaceLayout.Frame surfaceFrame;

        RealBackend(PlayerControlFactory controlFactory, BackendEventSink eventSink) {
            this.controlFactory = controlFactory;
            this.eventSink = eventSink;
        }

        /**
         * A new id drops readiness and buffered-ahead figures, because they described a frame for
         * the previous transition; setting the same id again keeps them.
         */
        @Override
        public void setTransitionId(long transitionId) {
            if (this.transitionId != transitionId) {
                readyToSwap = false;
                readyTransitionId = -1L;
                bufferedAheadMs = -1L;
            }
            this.transitionId = transitionId;
        }

        @Override
        public void setVisibleFrameListener(Runnable visibleFrameListener) {
            this.visibleFrameListener = visibleFrameListener;
        }

        @Override
        public void setTerminalFailureListener(Runnable terminalFailureListener) {
            this.terminalFailureListener = terminalFailureListener;
        }

        /**
         * Does no token check and takes the token it is given. The control starts muted whatever
         * the intent says; mute, rate and position are applied to a newly created control before
         * prepare() is called.
         */
        @Override
        public void prepare(PlayerSession.Token token, ShortDramaPlayerBridge.Media media, ShortDramaPlayerBridge.PlaybackIntent intent) {
            this.token = token;
            this.prepareTransitionId = transitionId;
            this.confirmedPlaybackTransitionId = transitionId;
            this.pendingFrameTransitionId = transitionId;
            prepareStartedNs = System.nanoTime();
            sourceUrl = media.source.url;
            // Only the rendition "auto", in any letter case, turns adaptive streaming on.
            adaptive = "auto".equalsIgnoreCase(media.rendition);
            configuredMuted = true;
            configuredSpeed = intent.rate.floatValue();
            configuredPositionMs = intent.positionMs;
            createConfiguredControl();
            control.prepare();
        }

        /**
         * Ignored unless the token matches and the backend still has a live control. Preloading is
         * switched off first, since the player now becomes the active one.
         */
        @Override
        public void activate(PlayerSession.Token token, ShortDramaPlayerBridge.PlaybackIntent intent, String audioLeaseId) {
            if (!matches(token)) return;
            control.setPreloading(false, 0L);
            preloadInProgress = false;
            preloadFrameTransitionId = -1L;
            this.audioLeaseId = audioLeaseId;
            // Stay hidden until a frame for the current transition has rendered.
            if (isStartInFlightMismatch() || (!readyToSwap && firstFrameNs == 0L)) {
                // Hidden path: the intent is stored for the reveal and applied muted now, so audio
                // cannot start before a picture; onFirstFrame later shows the surface and restores
                // the stored mute setting.
                control.setVisible(false);
                displayVisible = false;
                revealOnFirstFrame = true;
                pendingRevealIntent = intent;
                applyIntent(mutedIntent(intent));
                return;
            }
            // A frame already exists here (ready to swap or first frame already seen), so the
            // visible firstFrame event and the visible-frame listener fire right away instead of
            // waiting for a callback.
            control.setVisible(true);
            displayVisible = true;
            revealOnFirstFrame = false;
            pendingRevealIntent = null;
            emitFrame(true, transitionId);
            commitVisibleFrame();
            applyIntent(intent);
        }

        /**
         * While a reveal is still pending, the newest intent replaces the stored one and is
         * applied muted; otherwise it is applied as given.
         */
        @Override
        public void setIntent(PlayerSession.Token token, ShortDramaPlayerBridge.PlaybackIntent intent, String audioLeaseId) {
            if (!matches(token)) return;
            this.audioLeaseId = audioLeaseId;
            control.setPreloading(false, 0L);
            if (revealOnFirstFrame) {
                pendingRevealIntent = intent;
                applyIntent(mutedIntent(intent));
                return;
            }
            applyIntent(intent);
        }

        /**
         * Plays muted and hidden so the control can fill its buffer; the configured position is
         * saved so completion can return to it. For example, bufferMs 2000 gives a 3500 ms target
         * and 5000 gives 4000.
         */
        @Override
        public void preload(PlayerSession.Token token, ShortDramaPlayerBridge.Media media, long positionMs, long bufferMs) {
            if (!matches(token)) return;
            readyToSwap = false;
            preloadInProgress = true;
            preloadBufferTargetMs = boundedPreloadBufferMs(bufferMs);
            control.setPreloading(true, preloadBufferTargetMs);
            preloadFrameTransitionId = -1L;
            preloadStartPositionMs = configuredPositionMs;
            configuredMuted = true;
            revealOnFirstFrame = false;
            pendingRevealIntent = null;
            control.setMute(true);
            control.setVisible(false);
            displayVisible = false;
            // When a start for an older transition is still in flight, beginStartOperation
            // rebuilds the control and starts it itself, so start() is only called here when it
            // returns true.
            if (beginStartOperation()) control.start();
        }

        /**
         * Undoes a preload: clears readiness, hides the surface, resets its offset to zero and
         * pauses, with the pause tagged so onPaused reports it.
         */
        @Override
        public void cancelPreload(PlayerSession.Token token) {
            if (!matches(token)) return;
            readyToSwap = false;
            preloadInProgress = false;
            preloadFrameTransitionId = -1L;
            control.setPreloading(false, 0L);
            control.setSurfacePreview(false);
            control.setVisible(false);
            control.setSurfaceOffset(0, 0f);
            beginPauseOperation();
            control.pause();
        }

        /**
         * The stored reveal intent is muted as well, so a later first frame cannot unmute audio
         * that was stopped in the meantime.
         */
        @Override
        public void stopAudio(PlayerSession.Token token, String audioLeaseId) {
            if (!matches(token)) return;
            configuredMuted = true;
            if (pendingRevealIntent != null) {
                pendingRevealIntent = mutedIntent(pendingRevealIntent);
            }
            control.setMute(true);
            emitAt(transitionId, "audioStopped", null, false, -1L, -1L);
        }

        /**
         * Returns the backend to a muted, hidden, paused state and drops any preload or pending
         * reveal, so nothing becomes visible or audible until it is activated again.
         */
        @Override
        public void deactivate(PlayerSession.Token token) {
            if (!matches(token)) return;
            readyToSwap = false;
            preloadInProgress = false;
            preloadFrameTransitionId = -1L;
            configuredMuted = true;
            pendingRevealIntent = null;
            revealOnFirstFrame = false;
            control.setMute(true);
            control.setPreloading(false, 0L);
            control.setSurfacePreview(false);
            control.setVisible(false);
            control.setSurfaceOffset(0, 0f);
            displayVisible = false;
            beginPauseOperation();
            control.pause();
        }

        /**
         * The released flag makes this idempotent. Raising the generation and detaching the
         * listener drop any further native callbacks. The event is sent before the control is
         * cleared, and because the token is kept, emitAt still delivers it.
         */
        @Override
        public void release(PlayerSession.Token token) {
            if (released) return;
            released = true;
            pendingRevealIntent = null;
            revealOnFirstFrame = false;
            visibleFrameListener = null;
            terminalFailureListener = null;
            controlGeneration++;
            if (control != null) {
                control.setListener(null);
                control.release();
            }
            emitAt(transitionId, "released", null, false, -1L, -1L);
            control = null;
        }

        @Override
        public void setSurfaceOffset(float offsetX, float offsetY) {
            if (control != null && !released) control.setSurfaceOffset(offsetX, offsetY);
        }

        @Override
        public void animateSurfaceOffset(float offsetX, float offsetY, long durationMs) {
            if (control != null && !released) control.animateSurfaceOffset(offsetX, offsetY, durationMs);
        }

        /**
         * The layout is stored even with no control, so createConfiguredControl can apply it to
         * any control built later.
         */
        @Override
        public void setSurfaceLayout(SurfaceLayout layout, SurfaceLayout.Frame frame) {
            surfaceLayout = layout;
            surfaceFrame = frame;
            if (control != null && !released) control.setSurfaceLayout(layout, frame);
        }

        @Override
        public void setSurfacePreview(boolean preview) {
            if (control != null && !released) control.setSurfacePreview(preview);
        }

        /**
         * Takes no token and is true after any first frame or while ready to swap, until release.
         */
        @Override
        public boolean hasRenderedFrame() {
            return !released && (firstFrameNs != 0L || readyToSwap);
        }

        /**
         * True only for the token's media and the exact transition the ready frame was recorded
         * for.
         */
        @Override
        public boolean readyToSwap(PlayerSession.Token token, long transitionId) {
            return matches(token) && readyTransitionId == transitionId && readyToSwap;
        }

        /**
         * The prepare time is updated on every accepted callback, but preparedEmitted is never
         * reset, so the "prepared" event is sent at most once per backend, even across rebuilt
         * controls.
         */
        private void onPrepared(long generation, long durationMs) {
            if (!accepts(generation)) return;
            preparedNs = System.nanoTime();
            if (preparedEmitted) return;
            preparedEmitted = true;
            emitAt(prepareTransitionId, "prepared", null, false, -1L, durationMs);
        }

        /**
         * Frames that arrive with no pending frame transition are ignored, such as a second frame
         * from the same start or a frame after a pause cancelled the start.
         */
        private void onFirstFrame(long generation) {
            if (!accepts(generation)) return;
            long frameTransitionId = pendingFrameTransitionId;
            if (frameTransitionId < 0L) return;
            firstFrameNs = System.nanoTime();
            control.setPreloading(preloadInProgress, 0L);
            pendingFrameTransitionId = -1L;
            // Completes the hidden activate: shows the surface, notifies the visible-frame
            // listener and applies the stored intent's mute setting.
            if (revealOnFirstFrame) {
                revealOnFirstFrame = false;
                control.setVisible(true);
                displayVisible = true;
                commitVisibleFrame();
                ShortDramaPlayerBridge.PlaybackIntent reveal = pendingRevealIntent;
                if (reveal != null) {
                    configuredMuted = reveal.muted;
                    control.setMute(configuredMuted);
                    pendingRevealIntent = null;
                }
            }
            // A hidden frame during preload counts only once enough is buffered; a hidden frame
            // without preload makes the player ready and pauses it at once.
            if (!displayVisible) {
                if (preloadInProgress) {
                    preloadFrameTransitionId = frameTransitionId;
                    completePreloadIfBuffered(control.getCurrentPosition());
                } else {
                    markReadyAndPause(frameTransitionId);
                }
            }
            // A hidden preload frame that is still buffering emits nothing here;
            // completePreloadIfBuffered emits it once the buffer target is reached.
            if (displayVisible || readyToSwap) emitFrame(displayVisible, frameTransitionId);
            finishStartIfComplete();
        }

        /**
         * Confirms the start's transition, so later buffering, end, time and error events are
         * reported against the transition that is actually playing.
         */
        private void onPlaying(long generation) {
            if (!accepts(generation)) return;
            long playingTransitionId = pendingPlayingTransitionId;
            if (playingTransitionId < 0L) return;
            pendingPlayingTransitionId = -1L;
            confirmedPlaybackTransitionId = playingTransitionId;
            emitAt(playingTransitionId, "playing", null, false, -1L, -1L);
            finishStartIfComplete();
        }

        private void onPaused(long generation) {
            if (!accepts(generation)) return;
            long pausedTransitionId = pendingPausedTransitionId;
            if (pausedTransitionId < 0L) return;
            pendingPausedTransitionId = -1L;
            emitAt(pausedTransitionId, "paused", null, false, -1L, -1L);
        }

        /**
         * Buffering callbacks are not tied to a pending operation and are always reported against
         * the confirmed transition.
         */
        private void onBufferingStart(long generation) {
            if (!accepts(generation)) return;
            emitAt(confirmedPlaybackTransitionId, "bufferingStart", null, false, -1L, -1L);
        }

        private void onBufferingEnd(long generation) {
            if (!accepts(generation)) return;
            emitAt(confirmedPlaybackTransitionId, "bufferingEnd", null, false, -1L, -1L);
        }

        /**
         * endedEmitted is only reset when applyIntent plays again, so repeated end callbacks
         * within one run give a single "ended" event.
         */
        private void onEnded(long generation) {
            if (!accepts(generation)) return;
            if (endedEmitted) return;
            endedEmitted = true;
            abandonPreload();
            emitAt(confirmedPlaybackTransitionId, "ended", null, false, -1L, -1L);
        }

        /**
         * The preload check runs before the throttle, so every tick can finish a preload, while
         * events are rate-limited.
         */
        private void onTimeUpdate(long generation, long positionMs, long durationMs) {
            if (!accepts(generation)) return;
            completePreloadIfBuffered(positionMs);
            long now = System.nanoTime();
            // Throttle time updates to one every 250 ms.
            if (lastTimeUpdateNs != 0L && now - lastTimeUpdateNs < 250_000_000L) return;
            // The first update always passes because lastTimeUpdateNs starts at 0. For example,
            // updates at 0, 100 and 260 ms let the first and third through.
            lastTimeUpdateNs = now;
            // While ready to swap, ticks no longer move the configured position, so the position
            // restored at preload completion is what a rebuilt control starts from.
            if (!readyToSwap) configuredPositionMs = positionMs;
            if (displayVisible && token != null) {
                long buffered = control.getBufferedPosition();
                // For example, buffered 9000 with position 6500 gives 2500 ms ahead. A negative
                // buffered value gives -1, and a negative position counts as 0.
                bufferedAheadMs = buffered < 0L ? -1L : Math.max(0L, buffered - Math.max(0L, positionMs));
                eventSink.onEvent(new BackendEvent(token, confirmedPlaybackTransitionId, "timeUpdate", null, false, audioLeaseId, positionMs, durationMs, metrics(), null, null));
                return;
            }
            emitAt(confirmedPlaybackTransitionId, "timeUpdate", null, false, positionMs, durationMs);
        }

        /**
         * Drops readiness, preload and pending frame or playing callbacks, and zeroes the
         * first-frame time, so hasRenderedFrame turns false. Then it reports the error and calls
         * the terminal-failure listener.
         */
        private void onError(long generation, String errorCode, boolean retryable) {
            if (!accepts(generation)) return;
            abandonPreload();
            pendingFrameTransitionId = -1L;
            pendingPlayingTransitionId = -1L;
            firstFrameNs = 0L;
            control.setSurfacePreview(false);
            control.setPreloading(false, 0L);
            emitAt(confirmedPlaybackTransitionId, "error", errorCode, retryable, -1L, -1L);
            Runnable listener = terminalFailureListener;
            if (listener != null) {
                listener.run();
            }
        }

        /**
         * The intent's rate must be non-null. A seek happens only when seek is Boolean.TRUE, so
         * null means no seek. Playing again clears endedEmitted so the next end is reported.
         */
        private void applyIntent(ShortDramaPlayerBridge.PlaybackIntent intent) {
            configuredMuted = intent.muted;
            configuredSpeed = intent.rate.floatValue();
            control.setMute(intent.muted);
            control.setSpeed(configuredSpeed);
            if (Boolean.TRUE.equals(intent.seek)) {
                configuredPositionMs = intent.positionMs;
                control.seekTo(intent.positionMs);
            }
            if (intent.play) {
                if (endedEmitted) endedEmitted = false;
                if (beginStartOperation()) control.start();
            } else {
                beginPauseOperation();
                control.pause();
            }
        }

        /**
         * Copies the intent with only the muted flag forced to true.
         */
        private static ShortDramaPlayerBridge.PlaybackIntent mutedIntent(ShortDramaPlayerBridge.PlaybackIntent intent) {
            return new ShortDramaPlayerBridge.PlaybackIntent(intent.play, true, intent.rate, intent.positionMs, intent.seek);
        }

        private void commitVisibleFrame() {
            Runnable listener = visibleFrameListener;
            if (listener != null) {
                listener.run();
            }
        }

        /**
         * Compares through Token.sameMedia rather than identity, and fails after release or before
         * any control exists.
         */
        private boolean matches(PlayerSession.Token candidate) {
            return !released && control != null && token != null && token.sameMedia(candidate);
        }

        /**
         * Events are silently dropped until prepare() has set a token; these events carry no
         * metrics.
         */
        private void emitAt(long transitionId, String name, String errorCode, boolean retryable, long positionMs, long durationMs) {
            if (token == null) return;
            eventSink.onEvent(new BackendEvent(token, transitionId, name, errorCode, retryable, audioLeaseId, positionMs, durationMs, null, null, null));
        }

        /**
         * Visible and hidden frames are deduplicated separately per transition, so a hidden ready
         * frame and its later visible reveal each produce one event.
         */
        private void emitFrame(boolean visible, long targetTransitionId) {
            if (visible && visibleFrameEmittedTransitionId == targetTransitionId) return;
            if (!visible && hiddenFrameEmittedTransitionId == targetTransitionId) return;
            if (visible) {
                visibleFrameEmittedTransitionId = targetTransitionId;
            } else {
                hiddenFrameEmittedTransitionId = targetTransitionId;
            }
            eventSink.onEvent(new BackendEvent(token, targetTransitionId, "firstFrame", null, false, audioLeaseId, -1L, -1L, metrics(), "native", visible));
        }

        /**
         * Times count from prepareStartedNs. For example, a start at 0 and prepared at 120 ms
         * gives prepareMs 120; readyAheadMs is how long the ready frame has been waiting. The
         * source-auth time is always 0.
         */
        private PlaybackMetrics metrics() {
            long now = System.nanoTime();
            long prepareMs = preparedNs == 0L ? -1L : elapsedMs(prepareStartedNs, preparedNs);
            long firstFrameMs = firstFrameNs == 0L ? -1L : elapsedMs(prepareStartedNs, firstFrameNs);
            long readyAheadMs = readyToSwap && firstFrameNs != 0L ? elapsedMs(firstFrameNs, now) : -1L;
            int width = videoWidth;
            int height = videoHeight;
            int bitrate = bitrateBps;
            int track = trackIndex;
            return new PlaybackMetrics(0L, prepareMs, firstFrameMs, bufferedAheadMs, readyAheadMs, readyToSwap, readyToSwap ? "NONE" : "COLD_START_NOT_PREWARMED", width, height, bitrate, track);
        }

        /**
         * Integer division truncates, so 1,999,999 ns gives 1 ms, and a finish before the start
         * gives 0.
         */
        private static long elapsedMs(long startedNs, long finishedNs) {
            return Math.max(0L, (finishedNs - startedNs) / 1_000_000L);
        }

        /**
         * Returns whether the caller should call start(); on false the control was already rebuilt
         * and started for the current transition.
         */
        private boolean beginStartOperation() {
            // A start still pending for an older transition forces a fresh control.
            if (isStartInFlightMismatch()) {
                rebuildControlForStart(transitionId);
                return false;
            }
            armStartOperation(transitionId);
            return true;
        }

        /**
         * A start armed for the current transition is not a mismatch, and neither is no start at
         * all (-1).
         */
        private boolean isStartInFlightMismatch() {
            return startInFlightTransitionId >= 0L && startInFlightTransitionId != transitionId;
        }

        /**
         * No new frame is awaited when a visible frame was already emitted for this transition,
         * for example when resuming after a pause, so completion then waits only for onPlaying.
         */
        private void armStartOperation(long targetTransitionId) {
            startInFlightTransitionId = targetTransitionId;
            confirmedPlaybackTransitionId = targetTransitionId;
            pendingPlayingTransitionId = targetTransitionId;
            pendingPausedTransitionId = -1L;
            pendingFrameTransitionId = visibleFrameEmittedTransitionId == targetTransitionId ? -1L : targetTransitionId;
        }

        /**
         * Clearing the start and frame tracking makes late playing or first-frame callbacks from
         * the cancelled start be ignored.
         */
        private void beginPauseOperation() {
            startInFlightTransitionId = -1L;
            pendingPlayingTransitionId = -1L;
            pendingFrameTransitionId = -1L;
            pendingPausedTransitionId = transitionId;
        }

        /**
         * A start counts as finished only after both its playing and first-frame callbacks, or
         * when no frame was needed.
         */
        private void finishStartIfComplete() {
            if (pendingPlayingTransitionId < 0L && pendingFrameTransitionId < 0L) {
                startInFlightTransitionId = -1L;
            }
        }

        /**
         * The old control is detached before release, and createConfiguredControl raises the
         * generation, so its callbacks are dropped. Visible-frame deduplication is reset so the
         * new control's first frame can be shown, and prepare, arm and start run in that order.
         */
        private void rebuildControlForStart(long targetTransitionId) {
            if (control != null) {
                control.setListener(null);
                control.release();
            }
            readyToSwap = false;
            readyTransitionId = -1L;
            preparedNs = 0L;
            firstFrameNs = 0L;
            lastTimeUpdateNs = 0L;
            pendingPlayingTransitionId = -1L;
            pendingPausedTransitionId = -1L;
            pendingFrameTransitionId = -1L;
            startInFlightTransitionId = -1L;
            preloadInProgress = false;
            preloadFrameTransitionId = -1L;
            bufferedAheadMs = -1L;
            visibleFrameEmittedTransitionId = -1L;
            prepareStartedNs = System.nanoTime();
            createConfiguredControl();
            control.prepare();
            armStartOperation(targetTransitionId);
            control.start();
        }

        /**
         * The generation is raised before the listener is created, so only this control's
         * callbacks pass accepts(). The stored mute, rate, position, layout and visibility are all
         * carried over to the new control.
         */
        private void createConfiguredControl() {
            long generation = ++controlGeneration;
            control = controlFactory.create();
            control.setListener(new GenerationListener(generation));
            control.setAdaptive(adaptive);
            control.setUrl(sourceUrl);
            control.setMute(configuredMuted);
            control.setSpeed(configuredSpeed);
            control.setStartTime(configuredPositionMs);
            if (surfaceLayout != null) {
                control.setSurfaceLayout(surfaceLayout, surfaceFrame);
            }
            control.setVisible(displayVisible);
        }

        /**
         * Only callbacks from the current control generation count, and none after release.
         */
        private boolean accepts(long generation) {
            return !released && generation == controlGeneration && control != null;
        }

        /**
         * For example, with a 3500 ms target, buffered 8000 at position 5000 is 3000 ahead and
         * keeps waiting; at 8600 it is 3600 and completes. Completion restores the preload start
         * position, pauses and emits the hidden frame.
         */
        private boolean completePreloadIfBuffered(long currentPositionMs) {
            if (!preloadInProgress || displayVisible || preloadFrameTransitionId < 0L) return false;
            long bufferedPositionMs = control.getBufferedPosition();
            bufferedAheadMs = Math.max(0L, bufferedPositionMs - Math.max(0L, currentPositionMs));
            if (bufferedAheadMs < preloadBufferTargetMs) return false;
            preloadInProgress = false;
            long readyTransitionId = preloadFrameTransitionId;
            preloadFrameTransitionId = -1L;
            configuredPositionMs = preloadStartPositionMs;
            markReadyAndPause(readyTransitionId);
            emitFrame(false, readyTransitionId);
            return true;
        }

        /**
         * The pause is tagged with the ready transition, so onPaused reports "paused" for it, and
         * start tracking is cleared because readiness ends the start.
         */
        private void markReadyAndPause(long targetTransitionId) {
            readyToSwap = true;
            readyTransitionId = targetTransitionId;
            pendingPlayingTransitionId = -1L;
            startInFlightTransitionId = -1L;
            pendingPausedTransitionId = targetTransitionId;
            control.pause();
        }

        private static long boundedPreloadBufferMs(long requestedBufferMs) {
            if (requestedBufferMs < MIN_PRELOAD_BUFFER_MS) return DEFAULT_PRELOAD_BUFFER_MS;
            return Math.min(requestedBufferMs, MAX_PRELOAD_BUFFER_MS);
        }

        /**
         * Clears all preload and readiness state together, so hasRenderedFrame afterwards depends
         * only on whether a first frame was seen.
         */
        private void abandonPreload() {
            preloadInProgress = false;
            preloadFrameTransitionId = -1L;
            readyToSwap = false;
            readyTransitionId = -1L;
            bufferedAheadMs = -1L;
        }

        // Ignores callbacks from controls that were replaced or released.
        private final class GenerationListener implements PlayerControl.Listener {
            /**
             * The generation this listener was created for; it is compared with the backend's
             * current one on every callback.
             */
            private final long generation;

            GenerationListener(long generation) {
                this.generation = generation;
            }

            @Override
            public void onQuality(int width, int height, int bitrateBps, int trackIndex) {
                // Negative width, height and bitrate are stored as 0, and the track index is kept
                // as given. The event uses the current transition rather than the confirmed one.
                if (!accepts(generation)) return;
                videoWidth = Math.max(0, width);
                videoHeight = Math.max(0, height);
                RealBackend.this.bitrateBps = Math.max(0, bitrateBps);
                RealBackend.this.trackIndex = trackIndex;
                if (token != null) eventSink.onEvent(new BackendEvent(token, transitionId, "qualityChanged", null, false, audioLeaseId, -1L, -1L, metrics(), null, null));
            }

            @Override
            public void onPrepared(long durationMs) {
                // Each callback forwards its generation so the backend method can decide whether
                // to accept it.
                RealBackend.this.onPrepared(generation, durationMs);
            }

            @Override
            public void onFirstFrame() {
                RealBackend.this.onFirstFrame(generation);
            }

            @Override
            public void onPlaying() {
                RealBackend.this.onPlaying(generation);
            }

            @Override
            public void onPaused() {
                RealBackend.this.onPaused(generation);
            }

            @Override
            public void onBufferingStart() {
                RealBackend.this.onBufferingStart(generation);
            }

            @Override
            public void onBufferingEnd() {
                RealBackend.this.onBufferingEnd(generation);
            }

            @Override
            public void onEnded() {
                RealBackend.this.onEnded(generation);
            }

            @Override
            public void onError(String errorCode, boolean retryable) {
                RealBackend.this.onError(generation, errorCode, retryable);
            }

            @Override
            public void onTimeUpdate(long positionMs, long durationMs) {
                RealBackend.this.onTimeUpdate(generation, positionMs, durationMs);
            }
        }
    }
}
