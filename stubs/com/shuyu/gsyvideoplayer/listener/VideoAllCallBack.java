// Stand-in for GSYVideoPlayer (not served): the player's callbacks the app implements.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
    void onPrepared(String url, Object... objects);

    void onPlayError(String url, Object... objects);
}
