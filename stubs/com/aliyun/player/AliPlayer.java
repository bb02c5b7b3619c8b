// Stand-in for the Aliyun player SDK (com.aliyun.player), not served and native: a plain renderer stand-in keeping its state in memory, no real decoding.
package com.aliyun.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.PlayerScene;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.UrlSource;

/**
 * A player without a decoder: the commands move a real state machine (idle, initialized,
 * prepared, started, paused, stopped, completion, error) and a playback clock, and the listeners
 * hear about it on the main looper. While started, a tick every {@link #TICK_MS} ms advances the
 * position by the elapsed time times the speed and reports it through onInfo (CurrentPosition and
 * BufferedPosition) and, with a surface set, onVideoRendered. With a known duration the position
 * stops at the end with onCompletion; with duration 0 (the default, as for a live stream) it runs
 * on. The media it "plays" is described with {@link #setMediaInfo}; {@link #fail},
 * {@link #beginLoading}, {@link #endLoading} and {@link #traceId} let a test drive the other
 * events.
 */
public class AliPlayer implements IPlayer {
    /** Interval of the playback clock tick while started. */
    public static final long TICK_MS = 500;
    /** Frame rate reported while rendering. */
    public static final float RENDER_FPS = 25f;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final Runnable tick = this::tick;

    private UrlSource source;
    private int status = idle;
    private boolean released;
    private boolean startPending;
    private boolean renderingStarted;
    private long positionMs;
    private long clockAt;
    private long startTimeMs = -1;
    private float speed = 1f;
    private boolean mute;
    private ScaleMode scaleMode = ScaleMode.SCALE_ASPECT_FIT;
    private boolean autoBandWidth;
    private PlayerScene scene = PlayerScene.NONE;
    private PlayerConfig config = new PlayerConfig();
    private Surface surface;
    private int surfaceChanges;
    private int selectedTrack = -1;
    private boolean loading;

    private long durationMs;
    private int videoWidth;
    private int videoHeight;
    private int videoBitrate;

    private volatile OnPreparedListener onPrepared;
    private volatile OnRenderingStartListener onRenderingStart;
    private volatile OnVideoRenderedListener onVideoRendered;
    private volatile OnVideoSizeChangedListener onVideoSizeChanged;
    private volatile OnStateChangedListener onStateChanged;
    private volatile OnCompletionListener onCompletion;
    private volatile OnInfoListener onInfo;
    private volatile OnErrorListener onError;
    private volatile OnSeekCompleteListener onSeekComplete;
    private volatile OnLoadingStatusListener onLoadingStatus;
    private volatile OnTrackChangedListener onTrackChanged;

    AliPlayer(Context context) {
        this.context = context;
    }

    public Context getContext() { return context; }

    // ---- test entry points -------------------------------------------------------------------

    /**
     * Describes the media the next prepare "opens": duration in ms (0 = unknown, never completes),
     * video size (0 x 0 = no video) and video bitrate.
     */
    public synchronized void setMediaInfo(long durationMs, int width, int height, int bitrate) {
        this.durationMs = Math.max(0, durationMs);
        this.videoWidth = Math.max(0, width);
        this.videoHeight = Math.max(0, height);
        this.videoBitrate = Math.max(0, bitrate);
    }

    /** Makes the player fail now with the given code: state error, onStateChanged, onError. */
    public synchronized void fail(ErrorCode code, String message) {
        if (released) return;
        stopClock();
        startPending = false;
        setStatus(error);
        ErrorInfo info = new ErrorInfo(code, message);
        post(() -> { OnErrorListener l = onError; if (l != null) l.onError(info); });
    }

    /** Starts a buffering stall: the clock stands still until {@link #endLoading}. */
    public synchronized void beginLoading() {
        if (released || loading) return;
        advanceClock();
        loading = true;
        post(() -> { OnLoadingStatusListener l = onLoadingStatus; if (l != null) l.onLoadingBegin(); });
    }

    /** Ends a buffering stall started by {@link #beginLoading}. */
    public synchronized void endLoading() {
        if (released || !loading) return;
        loading = false;
        clockAt = SystemClock.uptimeMillis();
        post(() -> {
            OnLoadingStatusListener l = onLoadingStatus;
            if (l != null) { l.onLoadingProgress(100, 0f); l.onLoadingEnd(); }
        });
    }

    /** Reports a demuxer trace id through onInfo(DemuxerTraceID). */
    public synchronized void traceId(String trace) {
        if (released) return;
        info(InfoCode.DemuxerTraceID, 0, trace);
    }

    public synchronized UrlSource getDataSource() { return source; }

    public synchronized Surface getSurface() { return surface; }

    public synchronized int getSurfaceChanges() { return surfaceChanges; }

    public synchronized boolean isReleased() { return released; }

    public synchronized boolean isLoading() { return loading; }

    public synchronized boolean isAutoBandWidth() { return autoBandWidth; }

    public synchronized PlayerScene getPlayerScene() { return scene; }

    public synchronized int getSelectedTrack() { return selectedTrack; }

    // ---- commands ----------------------------------------------------------------------------

    @Override public synchronized void setDataSource(UrlSource source) {
        if (released) return;
        stopClock();
        this.source = source;
        startPending = false;
        renderingStarted = false;
        positionMs = 0;
        setStatus(initalized);
    }

    @Override public synchronized void prepare() {
        if (released) return;
        if (source == null || source.getUri() == null || source.getUri().trim().isEmpty()) {
            fail(ErrorCode.ERROR_DATASOURCE_EMPTY, "no data source");
            return;
        }
        if (status != initalized && status != stopped && status != completion && status != error) return;
        positionMs = startTimeMs > 0 ? clamp(startTimeMs) : 0;
        startTimeMs = -1;
        renderingStarted = false;
        setStatus(prepared);
        final int w = videoWidth, h = videoHeight;
        post(() -> {
            if (w > 0 && h > 0) {
                OnVideoSizeChangedListener size = onVideoSizeChanged;
                if (size != null) size.onVideoSizeChanged(w, h);
            }
            OnPreparedListener l = onPrepared;
            if (l != null) l.onPrepared();
        });
        if (startPending) {
            startPending = false;
            start();
        }
    }

    @Override public synchronized void start() {
        if (released) return;
        if (status == initalized) { startPending = true; return; }
        if (status == completion) positionMs = 0;
        if (status != prepared && status != paused && status != completion) return;
        setStatus(started);
        clockAt = SystemClock.uptimeMillis();
        main.removeCallbacks(tick);
        main.postDelayed(tick, TICK_MS);
        maybeRenderingStart();
    }

    @Override public synchronized void pause() {
        if (released || status != started) return;
        advanceClock();
        stopClock();
        setStatus(paused);
    }

    @Override public synchronized void stop() {
        if (released) return;
        startPending = false;
        if (status == idle || status == stopped) return;
        advanceClock();
        stopClock();
        renderingStarted = false;
        setStatus(stopped);
    }

    @Override public void seekTo(long positionMs) { seekTo(positionMs, SeekMode.Inaccurate); }

    /**
     * Both seek modes land exactly on the target, clamped to 0..duration, so the mode is ignored
     * here; the real player's inaccurate mode may land on a nearby key frame instead.
     */
    @Override public synchronized void seekTo(long target, SeekMode mode) {
        if (released) return;
        if (status != prepared && status != started && status != paused && status != completion) return;
        positionMs = clamp(target);
        clockAt = SystemClock.uptimeMillis();
        if (status == completion) setStatus(paused);
        final long at = positionMs;
        info(InfoCode.CurrentPosition, at, null);
        post(() -> { OnSeekCompleteListener l = onSeekComplete; if (l != null) l.onSeekComplete(); });
    }

    /**
     * The mode is ignored, and the time is only stored: the next prepare starts from it when it is
     * above 0, clamped to the duration, and then forgets it.
     */
    @Override public synchronized void setStartTime(long positionMs, SeekMode mode) {
        startTimeMs = positionMs;
    }

    @Override public synchronized void release() {
        if (released) return;
        stopClock();
        released = true;
        status = idle;
        surface = null;
        onPrepared = null; onRenderingStart = null; onVideoRendered = null; onVideoSizeChanged = null;
        onStateChanged = null; onCompletion = null; onInfo = null; onError = null;
        onSeekComplete = null; onLoadingStatus = null; onTrackChanged = null;
        AliPlayerFactory.released(this);
    }

    @Override public synchronized void setSurface(Surface surface) {
        if (released) return;
        this.surface = surface;
        if (surface == null) renderingStarted = false;
        else maybeRenderingStart();
    }

    /**
     * Only counts the calls; the real player redraws for the new surface size.
     */
    @Override public synchronized void surfaceChanged() { if (!released) surfaceChanges++; }

    /**
     * Only stores the flag, since this player makes no sound, unlike the real player, which
     * silences its audio output.
     */
    @Override public synchronized void setMute(boolean mute) { this.mute = mute; }

    @Override public synchronized boolean isMute() { return mute; }

    @Override public synchronized void setSpeed(float speed) {
        if (speed <= 0) return;
        advanceClock();
        this.speed = speed;
    }

    @Override public synchronized float getSpeed() { return speed; }

    /**
     * Only stored: no frame is ever drawn, so the mode changes nothing on screen.
     */
    @Override public synchronized void setScaleMode(ScaleMode mode) { if (mode != null) scaleMode = mode; }

    @Override public synchronized ScaleMode getScaleMode() { return scaleMode; }

    /**
     * Only stored and readable through isAutoBandWidth; no stream switching follows.
     */
    @Override public synchronized void setAutoBandWidth(boolean enabled) { autoBandWidth = enabled; }

    @Override public synchronized void setPlayerScene(PlayerScene scene) { if (scene != null) this.scene = scene; }

    @Override public synchronized PlayerConfig getConfig() { return config.copy(); }

    /**
     * Of the config, only mHighBufferDuration is read back, by getBufferedPosition; the real
     * player tunes its buffering with it.
     */
    @Override public synchronized void setConfig(PlayerConfig config) { if (config != null) this.config = config.copy(); }

    /**
     * There is at most one video track, at index 0, built from setMediaInfo. Any index is stored,
     * but success is reported only for -1 or that index. Nothing is switched, unlike the real
     * player, which changes stream.
     */
    @Override public synchronized void selectTrack(int index) {
        if (released) return;
        selectedTrack = index;
        final TrackInfo track = videoTrack();
        final boolean ok = index == -1 || (track != null && index == track.getIndex());
        post(() -> {
            OnTrackChangedListener l = onTrackChanged;
            if (l == null) return;
            if (ok) l.onChangedSuccess(track);
            else l.onChangedFail(track, new ErrorInfo(ErrorCode.ERROR_UNKNOWN, "no track " + index));
        });
    }

    @Override public synchronized TrackInfo currentTrack(TrackInfo.Type type) {
        if (type == TrackInfo.Type.TYPE_VIDEO) return videoTrack();
        return null;
    }

    /**
     * The duration comes from setMediaInfo, not from the media, and is 0 before prepare.
     */
    @Override public synchronized long getDuration() {
        return status == idle || status == initalized ? 0 : durationMs;
    }

    @Override public synchronized long getCurrentPosition() {
        if (status == started && !loading) {
            long now = SystemClock.uptimeMillis();
            return clamp(positionMs + (long) ((now - clockAt) * speed));
        }
        return positionMs;
    }

    @Override public synchronized long getBufferedPosition() {
        if (status == idle || status == initalized || status == error) return 0;
        // The buffered position is computed, not measured: the position plus mHighBufferDuration,
        // capped at the duration. For example, at 4000 ms with a high buffer of 3000 ms and a
        // duration of 6000 ms, it gives 6000.
        long buffered = getCurrentPosition() + (loading ? 0 : config.mHighBufferDuration);
        return durationMs > 0 ? Math.min(durationMs, buffered) : buffered;
    }

    @Override public synchronized int getVideoWidth() { return hasMedia() ? videoWidth : 0; }

    @Override public synchronized int getVideoHeight() { return hasMedia() ? videoHeight : 0; }

    /**
     * Fixed at 0, whereas the real player reports the stream's rotation.
     */
    @Override public int getVideoRotation() { return 0; }

    @Override public synchronized int getPlayerStatus() { return status; }

    @Override public String getPlayerName() { return "StandInPlayer"; }

    @Override public synchronized Object getOption(Option option) {
        boolean rendering = status == started && !loading && surface != null && videoWidth > 0;
        // Only RenderFPS, DownloadBitrate and VideoBitrate can be nonzero; AudioBitrate always
        // reads 0f here.
        if (option == Option.RenderFPS) return rendering ? RENDER_FPS : 0f;
        if (option == Option.DownloadBitrate || option == Option.VideoBitrate) {
            return status == started && !loading ? (float) videoBitrate : 0f;
        }
        return 0f;
    }

    @Override public void setOnPreparedListener(OnPreparedListener l) { onPrepared = l; }

    @Override public void setOnRenderingStartListener(OnRenderingStartListener l) { onRenderingStart = l; }

    @Override public void setOnVideoRenderedListener(OnVideoRenderedListener l) { onVideoRendered = l; }

    @Override public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { onVideoSizeChanged = l; }

    @Override public void setOnStateChangedListener(OnStateChangedListener l) { onStateChanged = l; }

    @Override public void setOnCompletionListener(OnCompletionListener l) { onCompletion = l; }

    @Override public void setOnInfoListener(OnInfoListener l) { onInfo = l; }

    @Override public void setOnErrorListener(OnErrorListener l) { onError = l; }

    @Override public void setOnSeekCompleteListener(OnSeekCompleteListener l) { onSeekComplete = l; }

    @Override public void setOnLoadingStatusListener(OnLoadingStatusListener l) { onLoadingStatus = l; }

    @Override public void setOnTrackChangedListener(OnTrackChangedListener l) { onTrackChanged = l; }

    // ---- internals ---------------------------------------------------------------------------

    private boolean hasMedia() {
        return status == prepared || status == started || status == paused || status == completion;
    }

    private TrackInfo videoTrack() {
        if (!hasMedia() || videoWidth <= 0 || videoHeight <= 0) return null;
        return new TrackInfo(0, TrackInfo.Type.TYPE_VIDEO, videoBitrate, videoWidth, videoHeight);
    }

    private long clamp(long position) {
        long p = Math.max(0, position);
        return durationMs > 0 ? Math.min(durationMs, p) : p;
    }

    private void advanceClock() {
        if (status == started && !loading) {
            long now = SystemClock.uptimeMillis();
            positionMs = clamp(positionMs + (long) ((now - clockAt) * speed));
            clockAt = now;
        }
    }

    private void stopClock() {
        main.removeCallbacks(tick);
    }

    private void tick() {
        synchronized (this) {
            if (released || status != started) return;
            advanceClock();
            final long position = positionMs;
            if (!loading) {
                info(InfoCode.CurrentPosition, position, null);
                info(InfoCode.BufferedPosition, getBufferedPosition(), null);
                if (surface != null && videoWidth > 0) {
                    final long now = SystemClock.uptimeMillis();
                    post(() -> { OnVideoRenderedListener l = onVideoRendered; if (l != null) l.onVideoRendered(now, position * 1000); });
                }
            }
            if (durationMs > 0 && position >= durationMs) {
                setStatus(completion);
                renderingStarted = false;
                post(() -> { OnCompletionListener l = onCompletion; if (l != null) l.onCompletion(); });
                return;
            }
            main.postDelayed(tick, TICK_MS);
        }
    }

    private void maybeRenderingStart() {
        if (status == started && surface != null && !renderingStarted && videoWidth > 0) {
            renderingStarted = true;
            post(() -> { OnRenderingStartListener l = onRenderingStart; if (l != null) l.onRenderingStart(); });
        }
    }

    private void setStatus(int next) {
        if (status == next) return;
        status = next;
        post(() -> { OnStateChangedListener l = onStateChanged; if (l != null) l.onStateChanged(next); });
    }

    private void info(InfoCode code, long value, String message) {
        InfoBean bean = new InfoBean(code, value, message);
        post(() -> { OnInfoListener l = onInfo; if (l != null) l.onInfo(bean); });
    }

    private void post(Runnable event) {
        main.post(event);
    }
}
