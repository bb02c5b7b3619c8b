/*
 * Carries one camera stats sample, already copied out of the RTC stats object, from
 * LiveMediaControllerRtcNotify.onRtcLocalVideoStats to controller.main. When run, it calls
 * handleFirstVideoStats, which re-checks the session key and capture-source snapshots before using
 * the values.
 */
package com.chat.base.live;

import com.alivc.rtc.AliRtcEngine;

final class LiveMediaControllerRtcNotifyTask implements Runnable {
    /**
     * Despite its name, this holds the notify object rather than the LiveMediaController.
     */
    private final LiveMediaControllerRtcNotify controller;
    private final long current;
    private final long media;
    private final AliRtcEngine created;
    /**
     * operation and version are the capture operation and source version read on the callback
     * thread before the post.
     */
    private final long operation;
    private final long version;
    private final long videoBytes;
    private final int sentBitrate;
    private final int sentFps;

    LiveMediaControllerRtcNotifyTask(final LiveMediaControllerRtcNotify controller, final long current, final long media, final AliRtcEngine created, final long operation, final long version, final long videoBytes, final int sentBitrate, final int sentFps) {
        this.controller = controller;
        this.current = current;
        this.media = media;
        this.created = created;
        this.operation = operation;
        this.version = version;
        this.videoBytes = videoBytes;
        this.sentBitrate = sentBitrate;
        this.sentFps = sentFps;
    }

    @Override
    public void run() {
        controller.handleFirstVideoStats(current, media, created, operation, version, videoBytes, sentBitrate, sentFps);
    }
}
