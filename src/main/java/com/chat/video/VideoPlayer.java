package com.chat.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/** The detail player; a long press on it calls the screen's long-click action. */
public class VideoPlayer extends StandardGSYVideoPlayer {

    public interface ILongClick {
        void onLongClick();
    }

    public VideoPlayer(Context context) {
        super(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLongClick(ILongClick longClick) {
        setOnLongClickListener(v -> {
            longClick.onLongClick();
            // Returning true consumes the press, so no plain click follows the long click.
            return true;
        });
    }
}
