/*
 * Probes every item in parallel on four threads and returns the item whose successful probe ran
 * fastest, within a total time budget. After the first success it keeps collecting for
 * minimumCollectMs longer, capped by the hard deadline, so a result that arrives later but ran
 * faster can still win. Probes that return null or throw count as failures; if none succeeds in
 * time, or the calling thread is interrupted, the result is null.
 */
package com.chat.base.net;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

final class CFProbeRace {
    interface Probe<T> {
        T run(T item) throws Exception;
    }

    /**
     * nanos measures only the probe's own run, not the time spent queued for one of the four
     * threads, so items submitted late are not penalised.
     */
    private static final class Result<T> {
        final T value;
        final long nanos;
        Result(T value, long nanos) { this.value = value; this.nanos = nanos; }
    }

    static <T> T select(List<T> items, Probe<T> probe, long totalTimeoutMs, long minimumCollectMs) {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        CompletionService<Result<T>> service = new ExecutorCompletionService<>(pool);
        List<java.util.concurrent.Future<Result<T>>> futures = new ArrayList<>();
        long started = System.nanoTime();
        long hardDeadline = started + TimeUnit.MILLISECONDS.toNanos(totalTimeoutMs);
        try {
            for (T item : items) {
                futures.add(service.submit(() -> {
                    // A task that starts after the deadline, or on an interrupted thread, skips
                    // the probe.
                    if (Thread.currentThread().isInterrupted() || System.nanoTime() >= hardDeadline) return null;
                    long startedProbe = System.nanoTime();
                    T value = probe.run(item);
                    return value == null ? null : new Result<>(value, System.nanoTime() - startedProbe);
                }));
            }
            T best = null;
            long bestLatency = Long.MAX_VALUE;
            long collectDeadline = hardDeadline;
            // At most one poll per submitted task; the loop also stops when the deadline passes or
            // a poll times out.
            for (int completed = 0; completed < futures.size(); completed++) {
                long wait = collectDeadline - System.nanoTime();
                if (wait <= 0) break;
                java.util.concurrent.Future<Result<T>> next = service.poll(wait, TimeUnit.NANOSECONDS);
                if (next == null) break;
                try {
                    Result<T> result = next.get();
                    if (result == null) continue;
                    if (best == null) {
                        // Example: with a total of 3000 ms and a minimum of 500 ms, a first
                        // success at 800 ms ends collection at 1300 ms, and a first success at
                        // 2800 ms is capped at 3000 ms.
                        collectDeadline = Math.min(hardDeadline,
                                System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(minimumCollectMs));
                    }
                    // The comparison is strict, so on a tie the result that completed first stays
                    // best.
                    if (result.nanos < bestLatency) {
                        best = result.value;
                        bestLatency = result.nanos;
                    }
                } catch (ExecutionException ignored) {
                }
            }
            return best;
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
            return null;
        } finally {
            // cancel(true) interrupts probes that are still running, so none outlives this call.
            for (java.util.concurrent.Future<Result<T>> future : futures) future.cancel(true);
            pool.shutdownNow();
        }
    }
}
