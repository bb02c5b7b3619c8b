/*
 * Records publisher diagnostics as text rows sent to a caller-supplied sink, each tagged with a
 * per-instance owner number. sample() keeps up to 30 context rows in a ring, accepting at most one
 * per second, and emits a SUMMARY at most every 5 seconds. critical() opens a failure episode and
 * replays ring rows from the last 30 seconds as PRECURSOR rows before its CRITICAL row. http(),
 * auth(), state() and view() emit single rows counted against separate failure and success
 * budgets. Every entry point passes through permit(), which ends recording 20 minutes after
 * construction or after stop(); each budget announces itself once with a BUDGET row.
 */
package com.chat.base.live;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

/** One-owner publisher diagnostic recorder with row, episode and lifetime budgets. */
final class LivePublisherFirstFailure {
    /**
     * Limits: 30 ring rows, 4 episodes, 128 failure rows, 384 success rows, and 1,200,000 ms (20
     * minutes) per recorder.
     */
    private static final int RING_SIZE = 30, MAX_EPISODES = 4, MAX_FAILURE_ROWS = 128, MAX_SUCCESS_ROWS = 384,
            OWNER_LIMIT_MS = 1_200_000, CRITICAL_WINDOW_MS = 30_000, HTTP_SUCCESS_INTERVAL_MS = 15_000;
    private static final int TUPLE_SIZE = 6; static final long OWNER_MS = OWNER_LIMIT_MS;
    /**
     * Field names for context rows; every values array passed to sample, critical and state must
     * have exactly this length and is printed in this order.
     */
    static final String[] CONTEXT = "gen media op source epoch health foreground trusted engine joined interrupted resume mic_intent cam_intent mic_capture cam_capture placeholder connection video_state proof_bits video_age audio_age capture_fps encode_fps send_fps audio_bitrate audio_packets video_bytes preview_bound queue_age refresh_count observe_count audio_stats_age video_stats_age view_attached view_available view_window view_visibility view_width view_height device_type".split(" ");
    /**
     * Shared by all instances, so each recorder gets a distinct owner number within the process.
     */
    private static final AtomicLong OWNERS = new AtomicLong();
    private final long owner = OWNERS.incrementAndGet();
    private final LongSupplier clock; private final Consumer<String> sink; private final long started;
    /**
     * Ring rows carry elapsed time in slot 0 followed by the values; each faults entry keys an
     * opened episode by sequence, domain and values[1..3].
     */
    private final long[][] ring = new long[RING_SIZE][], faults = new long[MAX_EPISODES][];
    /**
     * Last time a successful HTTP row was emitted for each route/stage ordinal, -1 when none yet.
     */
    private final long[] successfulHttp = new long[12];
    private int cursor, count, episodes, successRows, failureRows;
    /**
     * Times are milliseconds since construction, with -1 meaning the event has not happened yet.
     */
    private long lastSample = -1, lastCritical = -1, lastSummary = -1;
    private boolean ownerBudget, eventBudget, criticalBudget, ended;

    LivePublisherFirstFailure(LongSupplier clock, Consumer<String> sink) {
        this.clock = clock; this.sink = sink; started = clock.getAsLong();
        java.util.Arrays.fill(successfulHttp, -1L);
    }

    synchronized boolean active() { return permit(); }

    private boolean permit() {
        if (ended) return false;
        long elapsed = clock.getAsLong() - started;
        // A clock reading earlier than the start refuses the call without ending the recorder.
        if (elapsed < 0L) return false;
        // The first call past the limit emits one BUDGET row with reason 1, then ends recording
        // and drops the ring rows so they are never replayed.
        if (elapsed >= OWNER_LIMIT_MS) {
            if (!ownerBudget) {
                ownerBudget = true;
                emit("event=BUDGET t=" + elapsed + " reason=1 rows="
                        + (successRows + failureRows) + " episodes=" + episodes);
            }
            ended = true; java.util.Arrays.fill(ring, null); return false;
        }
        return true;
    }

    synchronized void sample(long[] values) {
        if (!permit() || values == null || values.length != CONTEXT.length) return;
        long now = clock.getAsLong() - started;
        // Samples closer than 1000 ms to the last accepted one are dropped and do not move
        // lastSample.
        if (lastSample >= 0L && now - lastSample < 1_000L) return;
        lastSample = now;
        // The row copies the values after the timestamp, so later changes to the caller's array do
        // not reach the ring.
        long[] row = new long[values.length + 1]; row[0] = now; System.arraycopy(values, 0, row, 1, values.length);
        // cursor is the next write slot; count stops at 30, after which the oldest row is
        // overwritten.
        ring[cursor] = row; cursor = (cursor + 1) % RING_SIZE; count = Math.min(RING_SIZE, count + 1);
        // The 5000 ms gap is measured from the last SUMMARY, not from the last sample.
        if (lastSummary >= 0L && now - lastSummary < 5_000L) return;
        lastSummary = now; context("SUMMARY", now, 0, 0, 0, values);
    }

    synchronized void critical(int sequence, int domain, long[] values) {
        if (!permit() || values == null || values.length != CONTEXT.length) return;
        // A repeat of an existing episode's key (sequence, domain and the media, op and source
        // fields) is ignored even after the 30 s window has passed.
        for (int i = 0; i < episodes; i++) { long[] f = faults[i];
            if (f[0] == sequence && f[1] == domain && f[2] == values[1] && f[3] == values[2] && f[4] == values[3]) return; }
        long now = clock.getAsLong() - started;
        // At most one new episode opens per 30 s, whatever its key.
        if (lastCritical >= 0L && now - lastCritical < CRITICAL_WINDOW_MS) return;
        // Once four episodes exist, further criticals only emit a single BUDGET row with reason 3.
        if (episodes >= MAX_EPISODES) {
            if (!criticalBudget) { criticalBudget = true; emit("event=BUDGET t=" + (clock.getAsLong() - started) + " reason=3 rows=" + (successRows + failureRows) + " episodes=" + episodes); }
            return;
        }
        lastCritical = now; int episode = (episodes += 1); faults[episode - 1] =
                new long[]{sequence, domain, values[1], values[2], values[3]};
        // Walks the ring from oldest to newest. With cursor 5 and count 30, i=0 reads slot
        // (5-30+0+30)%30 = 5, the oldest row. Rows more than 30 s older than now are skipped.
        for (int i = 0; i < count; i++) {
            long[] row = ring[(cursor - count + i + RING_SIZE) % RING_SIZE]; long t = row[0];
            if (now - t <= CRITICAL_WINDOW_MS) context("PRECURSOR", t, episode, i, sequence, java.util.Arrays.copyOfRange(row, 1, row.length));
        }
        context("CRITICAL", now, episode, domain, sequence, values);
    }

    synchronized void http(int route, int stage, int status, int reason, long queueAge,
                           long[] attempt, long[] snapshot) {
        if (!permit() || route < 1 || route > 3
                || stage < 1 || stage > 3
                || attempt == null || snapshot == null || attempt.length != TUPLE_SIZE || snapshot.length != TUPLE_SIZE) return;
        long now = clock.getAsLong() - started; boolean retained =
                reason != 0 || status >= 400;
        // Maps route and stage, each 1..3, to 1..9; for example, route 2 and stage 1 give 2*3+1-3
        // = 4.
        int ordinal = route * 3 + stage - 3;
        // Successful requests are rate-limited per route and stage.
        if (!retained) {
            // Successes are spaced at least 15 s apart per ordinal. The timestamp updates before
            // the budget check, so a success rejected by the budget still starts a new interval.
            long previous = successfulHttp[ordinal];
            if (previous >= 0L && now - previous < HTTP_SUCCESS_INTERVAL_MS) return;
            successfulHttp[ordinal] = now;
        }
        if (!eventPermit(retained)) return;
        StringBuilder row = new StringBuilder("event=HTTP t=").append(now)
                .append(" route=").append(route).append(" stage=").append(stage)
                .append(" status=").append(status).append(" reason=").append(reason)
                .append(" queue_age=").append(safe(queueAge));
        String[] names = {"gen","media","op","source","epoch","health"};
        for (int i = 0; i < TUPLE_SIZE; i++) row.append(" request_").append(names[i]).append('=').append(safe(attempt[i]));
        for (int i = 0; i < TUPLE_SIZE; i++) row.append(" current_").append(names[i]).append('=').append(safe(snapshot[i]));
        emit(row.toString());
    }

    synchronized void auth(int generation, int closedFailure, long writeAge, long generationCount, long[] proofTuple) {
        // A nonzero closedFailure counts the row against the failure budget.
        if (!permit() || proofTuple == null || proofTuple.length != TUPLE_SIZE || !eventPermit(closedFailure != 0)) return;
        StringBuilder row = new StringBuilder("event=AUTH t=").append(clock.getAsLong() - started)
                .append(" stage=").append(generation).append(" result=").append(closedFailure)
                .append(" remaining=").append(safe(writeAge)).append(" count=").append(safe(generationCount));
        tuple(row, proofTuple); emit(row.toString());
    }

    synchronized void state(int which, long[] values) {
        // State rows always count as successes.
        if (!permit() || values == null || values.length != CONTEXT.length || !eventPermit(false)) return;
        context("STATE", clock.getAsLong() - started, 0, which, 0, values);
    }

    synchronized void view(int bind, int require, int attached, int capable, int window,
                           int visible, int textureW, int textureH, int windowW, int windowH, long[] generation) {
        if (!permit() || generation == null || generation.length != TUPLE_SIZE) return;
        // Integer.MIN_VALUE is treated like 0, so the row is a failure only when bind or require
        // holds any other value.
        boolean retained = bind != 0 && bind != Integer.MIN_VALUE
                || require != 0 && require != Integer.MIN_VALUE;
        if (!eventPermit(retained)) return;
        StringBuilder row = new StringBuilder("event=VIEW t=").append(clock.getAsLong() - started)
                .append(" bind=").append(bind).append(" preview=").append(require)
                .append(" attached=").append(attached).append(" available=").append(capable)
                .append(" window=").append(window).append(" visibility=").append(visible)
                .append(" width=").append(textureW).append(" height=").append(textureH)
                .append(" left=").append(windowW).append(" top=").append(windowH);
        tuple(row, generation); emit(row.toString());
    }

    synchronized void stop(int reason) {
        if (!permit()) return;
        // END is emitted only while still active; afterwards every call returns early.
        emit("event=END t=" + (clock.getAsLong() - started) + " reason=" + reason
                + " rows=" + (successRows + failureRows) + " episodes=" + episodes);
        ended = true; java.util.Arrays.fill(ring, null);
    }

    private boolean eventPermit(boolean retained) {
        // A full budget rejects further rows of its kind. The reason-2 BUDGET row is emitted once
        // in total, shared by both budgets.
        if (retained ? failureRows >= MAX_FAILURE_ROWS : successRows >= MAX_SUCCESS_ROWS) {
            if (!eventBudget) { eventBudget = true; emit("event=BUDGET t=" + (clock.getAsLong() - started) + " reason=2 rows=" + (successRows + failureRows) + " episodes=" + episodes); }
            return false;
        }
        if (retained) failureRows++; else successRows++; return true;
    }

    private void context(String kind, long t, int episode, int sequence, int domain, long[] values) {
        StringBuilder row = new StringBuilder("event=").append(kind).append(" t=").append(t)
                .append(" episode=").append(episode).append(" index=").append(sequence)
                .append(" domain=").append(domain);
        for (int i = 0; i < CONTEXT.length; i++) row.append(' ').append(CONTEXT[i]).append('=').append(safe(values[i]));
        emit(row.toString());
    }

    private static void tuple(StringBuilder row, long[] values) {
        String[] names = {"gen","media","op","source","epoch","health"};
        for (int i = 0; i < TUPLE_SIZE; i++) row.append(' ').append(names[i]).append('=').append(safe(values[i]));
    }
    /**
     * Appends owner and format version; anything the sink throws is swallowed, so it does not
     * propagate into the caller.
     */
    private void emit(String row) { try { sink.accept(row + " owner=" + owner + " v=1"); } catch (Throwable ignored) {} }
    /**
     * Values below -1 or above 2^52 print as -1, so a printed -1 can also mean out of range.
     */
    private static long safe(long value) { return value < -1L || value > 4_503_599_627_370_496L ? -1L : value; }
}
