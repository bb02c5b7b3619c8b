/*
 * Wraps one set of audio-stats arguments as a Runnable and, when run, passes them unchanged to
 * LiveMediaController.reportAudioStats along with the controller. Every field is final and set
 * only in the constructor. A queued instance therefore delivers the values captured when it was
 * built, even if the controller has moved on since then.
 */
package com.chat.base.live;

import com.alivc.rtc.AliRtcEngine;

final class LiveMediaControllerAudioStatsTask implements Runnable {
    private final LiveMediaController controller;
    private final long current;
    private final long operation;
    private final AliRtcEngine created;
    private final long media;
    private final long version;
    private final String id;
    private final LivePublishDiagnostics observation;
    private final boolean mic;
    private final int captureVolume;

    LiveMediaControllerAudioStatsTask(final LiveMediaController controller, final long current, final long operation, final AliRtcEngine created, final long media, final long version, final String id, final LivePublishDiagnostics observation, final boolean mic, final int captureVolume) {
        this.controller = controller;
        this.current = current;
        this.operation = operation;
        this.created = created;
        this.media = media;
        this.version = version;
        this.id = id;
        this.observation = observation;
        this.mic = mic;
        this.captureVolume = captureVolume;
    }

    @Override
    public void run() {
        LiveMediaController.reportAudioStats(controller, current, operation, created, media, version, id, observation, mic, captureVolume);
    }
}
