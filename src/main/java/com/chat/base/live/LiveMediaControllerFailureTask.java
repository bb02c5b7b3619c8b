/*
 * Wraps the arguments of one publish failure as a Runnable and, when run, passes them unchanged to
 * LiveMediaController.reportPublishFailure. The constructor fixes every field, so a queued task
 * reports the failure as it stood when the task was created.
 */
package com.chat.base.live;

import org.json.JSONObject;

final class LiveMediaControllerFailureTask implements Runnable {
    private final LiveMediaController controller;
    private final long operation;
    private final LivePublishDiagnostics diagnostics;
    private final long version;
    private final long media;
    private final String id;
    private final String name;
    private final String url;
    /**
     * Only the JSONObject reference is stored, not a copy, so changes made to that object before
     * run are visible in the report.
     */
    private final JSONObject payload;
    private final LivePublisherFirstFailure failure;
    /**
     * The array reference is shared with the caller, so writes to its elements after construction
     * reach reportPublishFailure.
     */
    private final long[] observation;
    private final boolean latched;
    private final boolean record;
    private final long elapsed;

    LiveMediaControllerFailureTask(final LiveMediaController controller, final long operation, final LivePublishDiagnostics diagnostics, final long version, final long media, final String id, final String name, final String url, final JSONObject payload, final LivePublisherFirstFailure failure, final long[] observation, final boolean latched, final boolean record, final long elapsed) {
        this.controller = controller;
        this.operation = operation;
        this.diagnostics = diagnostics;
        this.version = version;
        this.media = media;
        this.id = id;
        this.name = name;
        this.url = url;
        this.payload = payload;
        this.failure = failure;
        this.observation = observation;
        this.latched = latched;
        this.record = record;
        this.elapsed = elapsed;
    }

    @Override
    public void run() {
        LiveMediaController.reportPublishFailure(controller, operation, diagnostics, version, media, id, name, url, payload, failure, observation, latched, record, elapsed);
    }
}
