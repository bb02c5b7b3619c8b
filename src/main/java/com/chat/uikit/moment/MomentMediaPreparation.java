/*
 * Runs at most one task at a time on the worker executor and delivers its result or exception on
 * the callbacks executor. The busy and closed flags are guarded by this object's monitor. busy
 * blocks a new submit until the previous callback has run. After close, a queued task is skipped
 * and any finished result is dropped.
 */
package com.chat.uikit.moment;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Consumer;

final class MomentMediaPreparation<T> {
    private final Executor worker;
    private final Executor callbacks;
    private boolean busy;
    private boolean closed;

    MomentMediaPreparation(Executor worker, Executor callbacks) {
        this.worker = worker;
        this.callbacks = callbacks;
    }

    /**
     * Returns false when closed, already busy, or when the worker rejects the task. On rejection
     * busy is cleared so a later submit can try again.
     */
    synchronized boolean submit(Callable<T> task, Consumer<T> success, Consumer<Exception> failure) {
        if (closed || busy) return false;
        busy = true;
        try {
            worker.execute(() -> {
                synchronized (this) {
                    // A task still queued when close is called never runs.
                    if (closed) return;
                }
                T value = null;
                Exception error = null;
                try {
                    value = task.call();
                } catch (Exception e) {
                    error = e;
                }
                Exception finalError = error;
                T finalValue = value;
                callbacks.execute(() -> {
                    synchronized (this) {
                        if (closed) return;
                        // busy is cleared only here, on the callbacks executor, so a submit made
                        // before the callback runs is refused. success and failure run while
                        // holding the lock.
                        busy = false;
                        if (finalError == null) success.accept(finalValue);
                        else failure.accept(finalError);
                    }
                });
            });
            return true;
        } catch (RejectedExecutionException e) {
            busy = false;
            return false;
        }
    }

    synchronized boolean isBusy() {
        return busy;
    }

    synchronized void close() {
        closed = true;
        busy = false;
    }
}
