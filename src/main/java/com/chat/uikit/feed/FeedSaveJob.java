/*
 * Synchronized state machine for one save: DOWNLOADING, then SAVING after beginSave, ending in
 * DONE, CANCELLED or FAILED. commit runs its completion step under the same lock, so a cancel
 * cannot land between the currency check and publication.
 */
package com.chat.uikit.feed;

import java.util.function.BooleanSupplier;

public final class FeedSaveJob {
    private enum State { DOWNLOADING, SAVING, DONE, CANCELLED, FAILED }

    private State state = State.DOWNLOADING;
    private int progress;

    public synchronized int progress(int value) {
        // Clamped to 0..100 and never lowered; for example, 40 then 35 still returns 40. The value
        // is frozen once downloading ends.
        if (state == State.DOWNLOADING) progress = Math.max(progress, Math.min(100, Math.max(0, value)));
        return progress;
    }

    public synchronized boolean beginSave() {
        if (state != State.DOWNLOADING) return false;
        state = State.SAVING;
        return true;
    }

    public synchronized boolean active() { return state == State.DOWNLOADING || state == State.SAVING; }
    public synchronized boolean downloading() { return state == State.DOWNLOADING; }
    public synchronized boolean cancel() { if (!active()) return false; state = State.CANCELLED; return true; }
    public synchronized void fail() { if (active()) state = State.FAILED; }

    public synchronized boolean commit(BooleanSupplier stillCurrent, Runnable complete) {
        if (state == State.SAVING && stillCurrent.getAsBoolean()) {
            complete.run();
            state = State.DONE;
            return true;
        }
        return false;
    }
}
