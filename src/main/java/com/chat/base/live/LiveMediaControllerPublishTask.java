/*
 * Freezes one publish request as a Runnable: the id, name, start and end values, url, token and
 * frame size are captured at construction and passed unchanged to
 * LiveMediaController.performPublish when the task runs.
 */
package com.chat.base.live;

final class LiveMediaControllerPublishTask implements Runnable {
    private final LiveMediaController controller;
    private final String id;
    private final String name;
    private final long start;
    private final long end;
    private final String url;
    private final String token;
    private final int width;
    private final int height;

    LiveMediaControllerPublishTask(final LiveMediaController controller, final String id, final String name, final long start, final long end, final String url, final String token, final int width, final int height) {
        this.controller = controller;
        this.id = id;
        this.name = name;
        this.start = start;
        this.end = end;
        this.url = url;
        this.token = token;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        LiveMediaController.performPublish(controller, id, name, start, end, url, token, width, height);
    }
}
