/*
 * Wraps one video stats sample as a Runnable and, when run, passes it unchanged to
 * LiveMediaController.reportVideoStats. The sample holds identity values (operation, version,
 * engine, current, media), the diagnostics recorder, and the capture, encode and render figures:
 * frame rates, resolutions, codec type and average QP. Nothing is validated here; every check is
 * left to reportVideoStats.
 */
package com.chat.base.live;

import com.alivc.rtc.AliRtcEngine;

final class LiveMediaControllerVideoStatsTask implements Runnable {
    private final LiveMediaController controller;
    private final long operation;
    private final long version;
    private final AliRtcEngine created;
    private final long current;
    private final long media;
    private final int captureFps;
    private final int encodeFps;
    private final int sentFps;
    private final LivePublishDiagnostics observation;
    private final int captureWidth;
    private final int captureHeight;
    private final int encodeWidth;
    private final int encodeHeight;
    private final int codecType;
    private final int avgQp;
    private final int renderFps;

    /**
     * Many parameters here share the int type, so passing two of them in the wrong order still
     * compiles. Note that observation sits between sentFps and captureWidth.
     */
    LiveMediaControllerVideoStatsTask(final LiveMediaController controller, final long operation, final long version, final AliRtcEngine created, final long current, final long media, final int captureFps, final int encodeFps, final int sentFps, final LivePublishDiagnostics observation, final int captureWidth, final int captureHeight, final int encodeWidth, final int encodeHeight, final int codecType, final int avgQp, final int renderFps) {
        this.controller = controller;
        this.operation = operation;
        this.version = version;
        this.created = created;
        this.current = current;
        this.media = media;
        this.captureFps = captureFps;
        this.encodeFps = encodeFps;
        this.sentFps = sentFps;
        this.observation = observation;
        this.captureWidth = captureWidth;
        this.captureHeight = captureHeight;
        this.encodeWidth = encodeWidth;
        this.encodeHeight = encodeHeight;
        this.codecType = codecType;
        this.avgQp = avgQp;
        this.renderFps = renderFps;
    }

    @Override
    public void run() {
        LiveMediaController.reportVideoStats(controller, operation, version, created, current, media, captureFps, encodeFps, sentFps, observation, captureWidth, captureHeight, encodeWidth, encodeHeight, codecType, avgQp, renderFps);
    }
}
