package com.chat.video;

import androidx.appcompat.app.AppCompatActivity;

import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * A screen with one detail player: the subclass names the player and its options, and hears its
 * prepared and error callbacks.
 */
public abstract class GSYBaseActivityDetail<T extends StandardGSYVideoPlayer> extends AppCompatActivity
        implements VideoAllCallBack {

    public abstract T getGSYVideoPlayer();

    public abstract GSYVideoOptionBuilder getGSYVideoOptionBuilder();

    public abstract void clickForFullScreen();

    public abstract boolean getDetailOrientationRotateAuto();

    /** Applies the subclass's options to its player, with this screen as the callback. */
    public void initVideoBuilderMode() {
        // The callback is set before build(), so this screen receives the player's prepared and
        // error events.
        getGSYVideoOptionBuilder().setVideoAllCallBack(this).build(getGSYVideoPlayer());
        getGSYVideoPlayer().getFullscreenButton().setOnClickListener(v -> clickForFullScreen());
    }

    /**
     * These are empty by default, so a subclass overrides only the events it needs.
     */
    @Override
    public void onPrepared(String url, Object... objects) {
    }

    @Override
    public void onPlayError(String url, Object... objects) {
    }

    @Override
    protected void onDestroy() {
        // The player in use is released before the activity is torn down.
        getGSYVideoPlayer().getCurrentPlayer().release();
        super.onDestroy();
    }
}
