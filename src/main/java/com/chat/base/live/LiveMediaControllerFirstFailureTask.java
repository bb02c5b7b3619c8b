/*
 * Wraps one first-failure report as a Runnable that passes its fixed arguments to
 * LiveMediaController.reportFirstFailure when run.
 */
package com.chat.base.live;

final class LiveMediaControllerFirstFailureTask implements Runnable {
    private final LiveMediaController controller;
    private final long operation;
    private final String id;
    private final String name;
    private final LivePublisherFirstFailure failure;
    /**
     * The array itself is shared with the caller rather than copied, so its element values are
     * read only when the task runs.
     */
    private final long[] observation;
    private final long generation;
    private final boolean recovery;

    LiveMediaControllerFirstFailureTask(final LiveMediaController controller, final long operation, final String id, final String name, final LivePublisherFirstFailure failure, final long[] observation, final long generation, final boolean recovery) {
        this.controller = controller;
        this.operation = operation;
        this.id = id;
        this.name = name;
        this.failure = failure;
        this.observation = observation;
        this.generation = generation;
        this.recovery = recovery;
    }

    @Override
    public void run() {
        LiveMediaController.reportFirstFailure(controller, operation, id, name, failure, observation, generation, recovery);
    }
}
