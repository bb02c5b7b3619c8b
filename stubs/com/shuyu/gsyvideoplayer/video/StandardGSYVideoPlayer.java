// Stand-in for GSYVideoPlayer's standard player view (a renderer; not served): real states, positions and
// callbacks, no decoding. A source is ready when its file exists or its http(s) URL answers 2xx (the body is
// then kept in the cache directory when caching while playing).
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StandardGSYVideoPlayer extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_ERROR = 7;

    private final TextView titleTextView;
    private final ImageView backButton;
    private final ImageView fullscreenButton;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String url;
    private boolean cacheWithPlay;
    private File cachePath;
    private VideoAllCallBack callBack;
    private int state = CURRENT_STATE_NORMAL;
    private int generation;
    private long playingSince;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleTextView = new TextView(context);
        backButton = new ImageView(context);
        fullscreenButton = new ImageView(context);
        addView(titleTextView);
        addView(backButton);
        addView(fullscreenButton);
    }

    /**
     * The thumb view is ignored here; the library's player shows it before playback.
     */
    public void setUp(String url, boolean cacheWithPlay, File cachePath, String title, View thumb, VideoAllCallBack callBack) {
        this.url = url;
        this.cacheWithPlay = cacheWithPlay;
        this.cachePath = cachePath;
        this.callBack = callBack;
        titleTextView.setText(title);
    }

    public TextView getTitleTextView() { return titleTextView; }
    public ImageView getBackButton() { return backButton; }
    public ImageView getFullscreenButton() { return fullscreenButton; }
    public StandardGSYVideoPlayer getCurrentPlayer() { return this; }
    public int getCurrentState() { return state; }
    public String getPlayUrl() { return url; }

    /**
     * This is the time since the stub turned to playing, not the decoded playback position the
     * library gives; it is 0 in any other state.
     */
    public long getCurrentPositionWhenPlaying() {
        return state == CURRENT_STATE_PLAYING ? SystemClock.uptimeMillis() - playingSince : 0;
    }

    /**
     * Instead of preparing a decoder, this stub probes the source on a thread and reports the
     * result. The probe checks that a file exists, or that an http source answers 2xx after its
     * whole body is copied to the cache.
     */
    public void startPlayLogic() {
        int attempt = ++generation;
        String source = url;
        state = CURRENT_STATE_PREPAREING;
        new Thread(() -> {
            boolean ready = open(source);
            main.post(() -> {
                if (attempt != generation) return;
                state = ready ? CURRENT_STATE_PLAYING : CURRENT_STATE_ERROR;
                playingSince = SystemClock.uptimeMillis();
                if (callBack == null) return;
                if (ready) callBack.onPrepared(source);
                else callBack.onPlayError(source);
            });
        }).start();
    }

    public void release() {
        generation++;
        state = CURRENT_STATE_NORMAL;
    }

    private boolean open(String source) {
        if (source == null) return false;
        if (source.startsWith("file:")) return new File(source.replaceFirst("^file:/*", "/")).isFile();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            try (InputStream in = connection.getInputStream()) {
                if (cacheWithPlay && cachePath != null && (cachePath.isDirectory() || cachePath.mkdirs())) {
                    Files.copy(in, new File(cachePath, Integer.toHexString(source.hashCode()) + ".cache").toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                }
                return connection.getResponseCode() / 100 == 2;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
