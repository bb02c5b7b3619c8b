/*
 * Wraps one RTC stats sample as a Runnable and, when run, passes its fixed values to
 * LiveMediaController.reportRtcStats. The values include the channel id, a camera flag, capture,
 * encode and sent frame rates, the capture width and the at value.
 */
package com.chat.base.live;

import com.alivc.rtc.AliRtcEngine;

final class LiveMediaControllerRtcStatsTask implements Runnable {
    private final LiveMediaController controller;
    private final long operation;
    private final long version;
    private final AliRtcEngine created;
    private final long current;
    /**
     * The channel id travels with the sample, so the report can tell which channel it came from.
     */
    private final String channelId;
    private final LivePublishDiagnostics observation;
    private final boolean camera;
    private final int captureFps;
    private final int encodeFps;
    private final int sentFps;
    private final int captureWidth;
    private final long at;

    LiveMediaControllerRtcStatsTask(final LiveMediaController controller, final long operation, final long version, final AliRtcEngine created, final long current, final String channelId, final LivePublishDiagnostics observation, final boolean camera, final int captureFps, final int encodeFps, final int sentFps, final int captureWidth, final long at) {
        this.controller = controller;
        this.operation = operation;
        this.version = version;
        this.created = created;
        this.current = current;
        this.channelId = channelId;
        this.observation = observation;
        this.camera = camera;
        this.captureFps = captureFps;
        this.encodeFps = encodeFps;
        this.sentFps = sentFps;
        this.captureWidth = captureWidth;
        this.at = at;
    }

    @Override
    public void run() {
        LiveMediaController.reportRtcStats(controller, operation, version, created, current, channelId, observation, camera, captureFps, encodeFps, sentFps, captureWidth, at);
    }
}
