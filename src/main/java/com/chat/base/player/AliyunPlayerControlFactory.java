/*
 * Builds Aliyun players for the short-drama adapter, each paired with a TextureView that starts
 * transparent at the back of a shared host view. create applies the process-wide cache settings,
 * creates and configures a player, and registers its Control in a set that setFillViewport walks
 * to switch live players between aspect-fill and aspect-fit. Each Control routes its calls onto
 * the main thread, turns player callbacks into Listener events, and decides surface opacity from
 * three flags: committed visibility, preview visibility, and whether the layout intersects the
 * frame. Layout descriptors in CSS pixels are scaled by host width into device pixels, and release
 * tears down the texture listener, surface, player and view.
 */
package com.chat.base.player;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.AliPlayerGlobalSettings;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.UrlSource;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Creates one Aliyun player and one TextureView per control. Each TextureView
 * is added hidden at the back of the surface host; its bounds, opacity, and
 * translation come from this package's surface layout descriptors.
 */
public final class AliyunPlayerControlFactory implements AliyunPlayerAdapter.PlayerControlFactory {
    /**
     * Application context taken in the constructor; used for the cache directory and for creating
     * players.
     */
    private final Context context;
    private final ViewGroup surfaceHost;
    private final SurfaceLayerCoordinator<TextureView> surfaceLayers;
    /**
     * Live controls: added in create, removed in release, and walked by setFillViewport.
     */
    private final Set<Control> controls = new HashSet<>();
    private boolean fillViewport;

    /**
     * @param context device/application context; used only for kernel services and cache
     * @param surfaceHost host view the player surfaces are added to
     */
    public AliyunPlayerControlFactory(Context context, ViewGroup surfaceHost) {
        this.context = context.getApplicationContext();
        this.surfaceHost = surfaceHost;
        // Children are clipped to the host, so translated or offset surfaces do not draw outside
        // it.
        surfaceHost.setClipChildren(true);
        surfaceHost.setClipToPadding(true);
        // The coordinator decides ordering; this host adapter only adds a surface at index zero or
        // raises it above its siblings.
        surfaceLayers = new SurfaceLayerCoordinator<>(new SurfaceLayerCoordinator.Host<TextureView>() {
            @Override public void addAtBack(TextureView surface) {
                // Index zero keeps the surface behind the host's other children.
                surfaceHost.addView(surface, 0);
            }

            @Override public void bringToFront(TextureView surface) {
                surfaceHost.bringChildToFront(surface);
                surfaceHost.invalidate();
            }
        });
    }

    @Override public AliyunPlayerAdapter.PlayerControl create() {
        // Throws IllegalStateException off the main thread, because view creation and the shared
        // control set are main-thread state.
        requireMainThread();
        TextureView surface = new TextureView(surfaceHost.getContext());
        // Hidden until setVisible or setSurfacePreview reveals it.
        surface.setAlpha(0f);
        // Must be FrameLayout params: setSurfaceLayout casts them. Full size holds until a layout
        // supplies the real bounds.
        surface.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        surfaceLayers.addHidden(surface);

        // Configure before any Prepared/error callback can be produced.
        AliPlayerGlobalSettings.enableLocalCache(true, 0,
                new File(context.getCacheDir(), "short-drama-media").getAbsolutePath());
        AliPlayerGlobalSettings.setCacheFileClearConfig(0, 128, 256);
        AliPlayer player = AliPlayerFactory.createAliPlayer(context);
        // The config is read, changed and written back with setConfig; the change takes effect
        // through that write.
        PlayerConfig config = player.getConfig();
        config.mEnableStrictAuthMode = true;
        player.setConfig(config);
        player.setAutoBandWidth(true);
        // New players take the current fill mode, so one created during FullView starts in
        // aspect-fill.
        player.setScaleMode(currentScaleMode());
        Control control = new Control(player, surfaceHost, surface, surfaceLayers);
        controls.add(control);
        return control;
    }


    /**
     * Browser-like object-fit:cover choice for FullView only. Entering
     * FullView fills the viewport and leaving it restores the aspect-fit
     * scale mode on every live player.
     */
    public void setFillViewport(boolean fillViewport) {
        requireMainThread();
        // Returns early when unchanged, so repeated calls do not touch every player.
        if (this.fillViewport == fillViewport) return;
        this.fillViewport = fillViewport;
        for (Control control : controls) {
            // Released controls have already left the set, so only live players are updated.
            control.player.setScaleMode(currentScaleMode());
        }
    }

    private IPlayer.ScaleMode currentScaleMode() {
        return fillViewport ? IPlayer.ScaleMode.SCALE_ASPECT_FILL : videoScaleMode();
    }

    /** Scale mode used outside FullView. */
    static IPlayer.ScaleMode videoScaleMode() {
        return IPlayer.ScaleMode.SCALE_ASPECT_FIT;
    }

    private static void requireMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Aliyun player must be controlled on the main thread");
        }
    }

    /**
     * Adapter-facing handle for one player and its TextureView; it also receives that
     * TextureView's surface lifecycle callbacks.
     */
    private final class Control implements AliyunPlayerAdapter.PlayerControl,
            TextureView.SurfaceTextureListener {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final AliPlayer player;
        private final ViewGroup surfaceHost;
        private final TextureView textureView;
        /**
         * Device pixels per CSS pixel, set by setSurfaceLayout; while it is zero, toDevicePx falls
         * back to the display density.
         */
        private float cssScale;
        /**
         * Buffer durations saved when preload limits are applied and restored when preloading
         * ends; meaningful only while preloadLimits is true.
         */
        private int originalMaxBuffer;
        private int originalHighBuffer;
        private int originalStartBuffer;
        private boolean preloadLimits;
        private Surface renderSurface;
        /**
         * setListener writes this without switching threads, so volatile makes a new listener
         * visible to the main-thread callbacks.
         */
        private volatile Listener listener;
        private boolean adaptive;
        private boolean committedVisible;
        private boolean previewVisible;
        /**
         * Starts true so a surface shown before any layout is visible; each setSurfaceLayout
         * recomputes it.
         */
        private boolean layoutVisible = true;
        private final SurfaceLayerCoordinator<TextureView> surfaceLayers;
        /**
         * Set once by release; it stops surface attachment, layout, alpha, quality reports and
         * listener dispatch.
         */
        private boolean released;

        Control(AliPlayer player, ViewGroup surfaceHost, TextureView textureView,
                SurfaceLayerCoordinator<TextureView> surfaceLayers) {
            this.player = player;
            this.surfaceHost = surfaceHost;
            this.textureView = textureView;
            this.surfaceLayers = surfaceLayers;
            textureView.setSurfaceTextureListener(this);
            // If the texture already exists, its availability callback has already fired, so the
            // surface is attached here instead.
            if (textureView.isAvailable()) {
                attachSurface(textureView.getSurfaceTexture());
            }
            bindCallbacks();
        }

        /**
         * Posted by setPreloading and removed at the start of each setPreloading and by release,
         * so at most one deadline is pending.
         */
        private final Runnable preloadDeadline = this::onPreloadDeadline;

        private void onPreloadDeadline() {
            if (released) return;
            // Preloading that outlasts its time budget is paused and reported as a non-retriable
            // error.
            player.pause();
            withListener(listener -> listener.onError("PRELOAD_DEADLINE", false));
        }

        @Override public void setAdaptive(boolean enabled) {
            adaptive = enabled;
        }

        @Override public void setPreloading(boolean enabled, long durationHintMs) {
            onMain(() -> {
                mainHandler.removeCallbacks(preloadDeadline);
                if (released) return;
                PlayerConfig config = player.getConfig();
                // The first enable saves the current buffer settings; enabling again while limits
                // are on keeps those originals rather than overwriting them with capped values.
                if (enabled && !preloadLimits) {
                    originalMaxBuffer = config.mMaxBufferDuration;
                    originalHighBuffer = config.mHighBufferDuration;
                    originalStartBuffer = config.mStartBufferDuration;
                    // Caps keep start <= high <= max. Example: max 50000, high 10000, start 500
                    // become 4000, 4000 and 500.
                    config.mMaxBufferDuration = Math.min(originalMaxBuffer, 4000);
                    config.mHighBufferDuration = Math.min(originalHighBuffer, config.mMaxBufferDuration);
                    config.mStartBufferDuration = Math.min(originalStartBuffer, config.mHighBufferDuration);
                    player.setConfig(config);
                    preloadLimits = true;
                } else if (!enabled && preloadLimits) {
                    config.mMaxBufferDuration = originalMaxBuffer;
                    config.mHighBufferDuration = originalHighBuffer;
                    config.mStartBufferDuration = originalStartBuffer;
                    player.setConfig(config);
                    preloadLimits = false;
                }
                // Preloading is bounded by the hint, at most four seconds.
                if (enabled && durationHintMs > 0) {
                    mainHandler.postDelayed(preloadDeadline, Math.min(4000, durationHintMs));
                }
            });
        }

        @Override public void setListener(Listener listener) {
            this.listener = listener;
        }

        @Override public void setUrl(String url) {
            onMain(() -> {
                // Only sets the source; prepare is a separate call.
                UrlSource source = new UrlSource();
                source.setUri(url);
                player.setDataSource(source);
            });
        }

        @Override public void setStartTime(long ms) {
            // Inaccurate mode lets the start land on a nearby keyframe instead of the exact
            // millisecond.
            onMain(() -> player.setStartTime(ms, IPlayer.SeekMode.Inaccurate));
        }

        @Override public void prepare() { onMain(player::prepare); }
        @Override public void start() { onMain(player::start); }
        @Override public void pause() { onMain(player::pause); }
        @Override public void seekTo(long ms) { onMain(() -> player.seekTo(ms)); }
        @Override public void setMute(boolean mute) { onMain(() -> player.setMute(mute)); }
        @Override public void setSpeed(float speed) { onMain(() -> player.setSpeed(speed)); }
        /**
         * The getters read the player on the calling thread, unlike the setters, which go through
         * onMain.
         */
        @Override public long getCurrentPosition() { return player.getCurrentPosition(); }
        @Override public long getBufferedPosition() { return player.getBufferedPosition(); }

        @Override public void setVisible(boolean visible) {
            onMain(() -> {
                // Promoting before revealing raises the surface above its siblings, so it is not
                // drawn behind another player's surface.
                if (visible) surfaceLayers.promote(textureView);
                committedVisible = visible;
                // Hiding also drops any preview and stops a running offset animation.
                if (!visible) {
                    previewVisible = false;
                    textureView.animate().cancel();
                }
                applySurfaceAlpha();
            });
        }

        @Override public void setSurfacePreview(boolean visible) {
            onMain(() -> {
                if (visible) surfaceLayers.promote(textureView);
                // A preview can reveal the surface without a committed show; setVisible(false)
                // clears it.
                previewVisible = visible;
                applySurfaceAlpha();
            });
        }

        @Override public void setSurfaceLayout(
                SurfaceLayout layout, SurfaceLayout.Frame frame) {
            onMain(() -> {
                // Before the host is measured its width is 0, so the call is ignored and the
                // previous layout stays.
                if (released || surfaceHost.getWidth() <= 0) return;
                // Example: a host 1080 px wide and a cssWidth of 360 give cssScale 3, so a CSS
                // left of 20 becomes 60 device px.
                cssScale = (float) surfaceHost.getWidth() / (float) layout.cssWidth;
                int left = Math.round((float) layout.left * cssScale);
                int top = Math.round((float) layout.top * cssScale);
                // Sizes round to at least 1 px, so a tiny layout never collapses to zero.
                int width = Math.max(1, Math.round((float) layout.width * cssScale));
                int height = Math.max(1, Math.round((float) layout.height * cssScale));
                // The clip is set on the shared host, so the latest setSurfaceLayout from any
                // control decides it; its right and bottom edges are clamped to the host size.
                surfaceHost.setClipBounds(new Rect(left, top,
                        Math.min(surfaceHost.getWidth(), left + width),
                        Math.min(surfaceHost.getHeight(), top + height)));
                FrameLayout.LayoutParams params =
                        (FrameLayout.LayoutParams) textureView.getLayoutParams();
                // Params are replaced only when the geometry changes, avoiding a relayout when it
                // is the same.
                if (params.width != width || params.height != height
                        || params.leftMargin != left || params.topMargin != top) {
                    params = new FrameLayout.LayoutParams(width, height);
                    params.leftMargin = left;
                    params.topMargin = top;
                    textureView.setLayoutParams(params);
                }
                // A layout update overrides any running offset animation before setting
                // translation from the frame.
                textureView.animate().cancel();
                // The layout's intersection with this frame decides opacity in applySurfaceAlpha:
                // outside it the surface stays transparent even when visible.
                layoutVisible = layout.intersects(frame);
                // A null frame resets translation to zero.
                textureView.setTranslationX(frame == null ? 0f : toDevicePx((float) frame.x));
                textureView.setTranslationY(frame == null ? 0f : toDevicePx((float) frame.y));
                applySurfaceAlpha();
            });
        }

        @Override public void setSurfaceOffset(float offsetX, float offsetY) {
            onMain(() -> {
                // Cancelling first keeps a running animation from overwriting the offset set here.
                textureView.animate().cancel();
                textureView.setTranslationX(toDevicePx(offsetX));
                textureView.setTranslationY(toDevicePx(offsetY));
            });
        }

        @Override public void animateSurfaceOffset(
                float offsetX, float offsetY, long durationMs) {
            onMain(() -> {
                textureView.animate().cancel();
                // A zero or negative duration jumps straight to the target.
                if (durationMs <= 0) {
                    textureView.setTranslationX(toDevicePx(offsetX));
                    textureView.setTranslationY(toDevicePx(offsetY));
                    return;
                }
                textureView.animate().translationX(toDevicePx(offsetX))
                        .translationY(toDevicePx(offsetY))
                        // Linear motion, no easing.
                        .setInterpolator(new LinearInterpolator())
                        .setDuration(durationMs).start();
            });
        }

        private float toDevicePx(float cssPx) {
            // Example: before any layout on a screen of density 2.75, 10 CSS px becomes 27.5
            // device px; after a layout with cssScale 3 it becomes 30.
            float scale = cssScale > 0f
                    ? cssScale : textureView.getResources().getDisplayMetrics().density;
            return cssPx * scale;
        }

        private void applySurfaceAlpha() {
            // Opaque only while not released, inside the frame, and either committed or previewed;
            // every other combination is fully transparent.
            textureView.setAlpha(!released && layoutVisible
                    && (committedVisible || previewVisible) ? 1f : 0f);
        }

        @Override public void release() {
            onMain(() -> {
                // Repeated release calls do nothing.
                if (released) return;
                released = true;
                // Leaving the set keeps setFillViewport from touching a released player.
                controls.remove(this);
                mainHandler.removeCallbacks(preloadDeadline);
                committedVisible = false;
                previewVisible = false;
                textureView.setAlpha(0f);
                textureView.animate().cancel();
                // Removing the texture listener stops further texture callbacks for this control.
                textureView.setSurfaceTextureListener(null);
                detachSurface();
                player.release();
                surfaceHost.removeView(textureView);
            });
        }

        private void attachSurface(SurfaceTexture texture) {
            // Ignored after release or for a null texture.
            if (released || texture == null) return;
            // The previous Surface is released first, so a re-created texture does not leave the
            // old Surface unreleased.
            detachSurface();
            renderSurface = new Surface(texture);
            player.setSurface(renderSurface);
            // surfaceChanged tells the player that its render target changed.
            player.surfaceChanged();
        }

        private void detachSurface() {
            player.setSurface(null);
            if (renderSurface != null) {
                renderSurface.release();
                renderSurface = null;
            }
        }

        @Override public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            onMain(() -> attachSurface(surface));
        }

        @Override public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            onMain(() -> {
                if (!released) player.surfaceChanged();
            });
        }

        @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            onMain(() -> {
                if (!released) detachSurface();
            });
            // Lets the TextureView release the SurfaceTexture.
            return true;
        }

        @Override public void onSurfaceTextureUpdated(SurfaceTexture surface) {}

        private void bindCallbacks() {
            player.setOnPreparedListener(() -> onMain(() -> {
                // The adaptive flag is read only here, so setAdaptive takes effect at the next
                // Prepared callback.
                if (adaptive) player.selectTrack(-1);
                reportQuality();
                withListener(listener -> listener.onPrepared(player.getDuration()));
            }));
            // Size and track changes re-report quality, so listeners see the current dimensions
            // and bitrate.
            player.setOnVideoSizeChangedListener((width, height) -> onMain(this::reportQuality));
            player.setOnTrackChangedListener(new IPlayer.OnTrackChangedListener() {
                @Override public void onChangedSuccess(TrackInfo track) {
                    onMain(() -> reportQuality());
                }
                @Override public void onChangedFail(TrackInfo track, ErrorInfo error) {
                    onMain(() -> reportQuality());
                }
            });
            player.setOnRenderingStartListener(() -> onMain(() -> {
                reportQuality();
                withListener(Listener::onFirstFrame);
            }));
            // Aliyun player states: 3 = started, 4 = paused.
            player.setOnStateChangedListener(state -> onMain(() -> {
                // Other states produce no event.
                if (state == 3) withListener(Listener::onPlaying);
                else if (state == 4) withListener(Listener::onPaused);
            }));
            player.setOnCompletionListener(() -> onMain(() -> withListener(Listener::onEnded)));
            player.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
                @Override public void onLoadingBegin() {
                    onMain(() -> withListener(Listener::onBufferingStart));
                }
                // Progress updates are ignored; only the begin and end of buffering become events.
                @Override public void onLoadingProgress(int percent, float speedKbps) {}
                @Override public void onLoadingEnd() {
                    onMain(() -> withListener(Listener::onBufferingEnd));
                }
            });
            // Info and error callbacks go to methods that switch to the main thread themselves.
            player.setOnInfoListener(this::onInfo);
            player.setOnErrorListener(this::onError);
        }

        private void reportQuality() {
            if (released) return;
            // Falls back to the VOD track type when no video track is reported; with neither,
            // bitrate 0 and index -1 are sent.
            TrackInfo track = player.currentTrack(TrackInfo.Type.TYPE_VIDEO);
            if (track == null) track = player.currentTrack(TrackInfo.Type.TYPE_VOD);
            int bitrate = track == null ? 0 : track.getVideoBitrate();
            int index = track == null ? -1 : track.getIndex();
            withListener(listener -> listener.onQuality(player.getVideoWidth(),
                    player.getVideoHeight(), bitrate, index));
        }

        private void onInfo(InfoBean info) {
            // Only position updates are forwarded; their extra value goes to onTimeUpdate along
            // with the duration.
            if (info != null && info.getCode() == InfoCode.CurrentPosition) {
                onMain(() -> withListener(listener -> listener.onTimeUpdate(
                        info.getExtraValue(), player.getDuration())));
            }
        }

        private void onError(ErrorInfo info) {
            ErrorCode code = info == null ? null : info.getCode();
            String name = code == null ? "ERROR_UNKNOWN" : code.name();
            // Retriable is decided by substrings of the enum name. Example: a code whose name
            // contains NETWORK is retriable; a null code gives ERROR_UNKNOWN, which is not.
            boolean retriable = name.contains("NETWORK")
                    || name.contains("TIMEOUT")
                    || name.contains("REQUEST_FAIL")
                    || name.contains("SERVER_NO_RESPONSE");
            onMain(() -> withListener(listener -> listener.onError(name, retriable)));
        }

        private interface ListenerAction {
            void run(Listener listener);
        }

        /** Runs the action on the current listener unless this control is released. */
        private void withListener(ListenerAction action) {
            // Read once into a local, so a concurrent setListener cannot swap it between the check
            // and the call.
            Listener current = listener;
            if (released || current == null) return;
            action.run(current);
        }

        private void onMain(Runnable action) {
            // On the main thread the action runs at once; from other threads it is posted and runs
            // later, in posting order.
            if (Looper.myLooper() == Looper.getMainLooper()) action.run();
            else mainHandler.post(action);
        }
    }
}
