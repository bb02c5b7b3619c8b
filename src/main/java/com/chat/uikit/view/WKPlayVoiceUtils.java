package com.chat.uikit.view;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one voice clip at a time (a local file) and tells the listeners its progress, its end and
 * its stop; the key of a clip is the path it was started with.
 */
public class WKPlayVoiceUtils {
    private final List<IPlayListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private String playingPath;

    private WKPlayVoiceUtils() {
    }

    private static class WKPlayVoiceUtilsBinder {
        static final WKPlayVoiceUtils instance = new WKPlayVoiceUtils();
    }

    public static WKPlayVoiceUtils getInstance() {
        return WKPlayVoiceUtilsBinder.instance;
    }

    public boolean isPlaying() {
        return player != null;
    }

    /** Stops what plays, then plays the file at path (url is where it came from); a file that cannot play stops at once. */
    public void playVoice(String path, String url) {
        // Stopping first lets listeners hear onStop for the old clip before the new one starts, so
        // only one player ever exists.
        stopPlay();
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (Exception e) {
            mediaPlayer.release();
            // Listeners are walked over a copy, so one may remove itself inside its callback.
            for (IPlayListener listener : new ArrayList<>(listeners)) listener.onStop(path);
            return;
        }
        player = mediaPlayer;
        playingPath = path;
        mediaPlayer.setOnCompletionListener(mp -> {
            // Released before the listeners hear, so a listener that starts another clip in
            // onCompletion finds nothing playing.
            release();
            for (IPlayListener listener : new ArrayList<>(listeners)) listener.onCompletion(path);
        });
        mediaPlayer.start();
        // The handler is on the main looper, so every listener callback runs on the main thread.
        handler.post(progress);
    }

    public void stopPlay() {
        if (player == null) return;
        // Kept before release() clears playingPath, so onStop still gets the stopped clip's path.
        String path = playingPath;
        player.stop();
        release();
        for (IPlayListener listener : new ArrayList<>(listeners)) listener.onStop(path);
    }

    public void setPlayListener(IPlayListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(IPlayListener listener) {
        listeners.remove(listener);
    }

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player == null) return;
            int duration = player.getDuration();
            // For example, 1500 ms into 3000 ms gives 0.5. A duration of 0 or less gives 0, and
            // the result is capped at 1.
            float per = duration <= 0 ? 0f : Math.min(1f, player.getCurrentPosition() / (float) duration);
            for (IPlayListener listener : new ArrayList<>(listeners)) listener.onProgress(playingPath, per);
            // Runs every 100 ms until release() removes it.
            handler.postDelayed(this, 100);
        }
    };

    private void release() {
        handler.removeCallbacks(progress);
        player.release();
        player = null;
        playingPath = null;
    }

    public interface IPlayListener {
        void onCompletion(String voicePath);

        void onProgress(String voicePath, float per);

        void onStop(String voicePath);
    }
}
