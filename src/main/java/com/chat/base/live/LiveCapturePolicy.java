/*
 * Tracks the requested microphone and camera state of one capture within an epoch, and orders
 * updates with operation and revision counters that only rise outside begin. command and
 * acknowledge reject input from another epoch or older counters, while interrupt and resume
 * advance operation so checks against earlier operations stop matching. health is a counter bumped
 * on state changes, never reset. No method is synchronized; only operation is volatile.
 */
package com.chat.base.live;

final class LiveCapturePolicy {
    private boolean microphone;
    private boolean camera;
    private boolean interrupted;
    private volatile long operation;
    private long revision;
    private long deadline;
    private long epoch;
    private long health;
    private long interruptedAt;

    /**
     * Starts a fresh capture: rejects negative counters and clears any interruption and deadline,
     * but bumps health rather than resetting it, so it keeps rising across captures.
     */
    void begin(boolean microphone, boolean camera, long operation, long revision, long epoch) {
        if (operation < 0L || revision < 0L || epoch < 0L) {
            throw new IllegalArgumentException("INVALID_CAPTURE_POLICY");
        }
        this.microphone = microphone;
        this.camera = camera;
        this.operation = operation;
        this.revision = revision;
        this.epoch = epoch;
        interrupted = false;
        deadline = 0L;
        interruptedAt = 0L;
        health++;
    }

    boolean command(
            boolean microphone,
            boolean camera,
            long operation,
            long revision,
            long epoch) {
        if (epoch != this.epoch || operation < 0L || revision < 0L) {
            return false;
        }
        // A stale command, or one with the same operation but different flags, is refused, yet any
        // device it turns off stays off and operation moves past it; e.g. with operation 5 and
        // camera on, a stale camera-off command leaves the camera off and operation at 6.
        if (operation < this.operation
                || revision < this.revision
                || (operation == this.operation
                && (microphone != this.microphone || camera != this.camera))) {
            if (!microphone) {
                this.microphone = false;
            }
            if (!camera) {
                this.camera = false;
            }
            this.operation++;
            health++;
            return false;
        }
        this.microphone = microphone;
        this.camera = camera;
        this.operation = operation;
        this.revision = revision;
        health++;
        return true;
    }

    /**
     * Only the first call while uninterrupted advances operation and sets the deadline (now 1000
     * gives 61000); repeated calls return the same operation.
     */
    long interrupt(long now) {
        if (!interrupted) {
            operation++;
            health++;
            interrupted = true;
            interruptedAt = now;
            // An interrupted capture may be resumed for one minute.
            deadline = now + 60000L;
        }
        return operation;
    }

    /**
     * Interrupted at 1000, this succeeds until 60999 and fails from 61000; it does not clear
     * interrupted, which only recovered or begin do.
     */
    boolean resume(long now) {
        if (!interrupted || now >= deadline) {
            return false;
        }
        operation++;
        health++;
        return true;
    }

    void recovered() {
        interrupted = false;
        deadline = 0L;
        interruptedAt = 0L;
        health++;
    }

    void observed() {
        health++;
    }

    /**
     * Raises health to the given value but never lowers it.
     */
    void seedHealth(long health) {
        if (health > this.health) {
            this.health = health;
        }
    }

    void seedOperation(long operation) {
        if (operation > this.operation) {
            this.operation = operation;
            health++;
        }
    }

    /**
     * Unlike command, a stale acknowledgement changes nothing, and an equal operation is accepted.
     */
    boolean acknowledge(
            long operation,
            long revision,
            long epoch) {
        if (epoch != this.epoch
                || operation < this.operation
                || revision < this.revision) {
            return false;
        }
        // health moves here only when an interrupted capture's operation advances.
        if (interrupted && operation > this.operation) {
            this.health++;
        }
        this.operation = operation;
        this.revision = revision;
        return true;
    }

    boolean current(long operation) {
        return this.operation == operation && !interrupted;
    }

    /**
     * Unlike current, this matches operation alone, even while interrupted.
     */
    boolean resumeCurrent(long operation) {
        return this.operation == operation;
    }

    boolean camera() {
        return camera;
    }

    boolean microphone() {
        return microphone;
    }

    boolean interrupted() {
        return interrupted;
    }

    long operation() {
        return operation;
    }

    long revision() {
        return revision;
    }

    long deadline() {
        return deadline;
    }

    long epoch() {
        return epoch;
    }

    long health() {
        return health;
    }

    long interruptedAt() {
        return interruptedAt;
    }
}
