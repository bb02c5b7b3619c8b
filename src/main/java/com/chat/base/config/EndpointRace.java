/*
 * Probes candidate endpoints in two timed rounds and collects their measurements. Domain-named
 * nodes go first on the domains executor with at most half the budget. Direct nodes then run on
 * the direct executor until the overall deadline, but only if no healthy result has arrived yet.
 * Results are listed in completion order, not priority order.
 */
package com.chat.base.config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;

public final class EndpointRace {
    private EndpointRace() {
    }

    /**
     * Result of one probe; the healthy flag decides whether the direct round can be skipped.
     */
    public static class Measurement {
        public final NetworkDirectory.Node node;
        public final boolean healthy;
        public final long ms;

        public Measurement(final NetworkDirectory.Node node, final boolean healthy, final long ms) {
            this.node = node;
            this.healthy = healthy;
            this.ms = ms;
        }
    }

    public static <T extends Measurement> List<T> measure(
            final List<NetworkDirectory.Node> nodes,
            final Predicate<NetworkDirectory.Node> healthyCache,
            final Function<NetworkDirectory.Node, T> probe,
            final ExecutorService domains,
            final ExecutorService direct,
            final int timeoutMs,
            final boolean forcePriorityWinner) {
        final List<T> measurements = new ArrayList<>();
        final long absoluteDeadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        // False is the domain round and true is the direct round, run in that order.
        final boolean[] phases = new boolean[]{false, true};
        for (final boolean directPhase : phases) {
            // For example, with timeoutMs 8000 the domain round ends about 4000 ms in, and the
            // direct round may use whatever remains of the 8000 ms.
            final long phaseDeadline = directPhase ? absoluteDeadline : Math.min(
                    absoluteDeadline, System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs / 2));
            final ExecutorCompletionService<T> completion =
                    new ExecutorCompletionService<>(directPhase ? direct : domains);
            final List<Future<T>> futures = new ArrayList<>();
            for (final NetworkDirectory.Node node : nodes) {
                // Unless forcePriorityWinner is set, nodes the cache reports as unhealthy are not
                // probed at all.
                if (node.direct() == directPhase && (forcePriorityWinner || healthyCache.test(node))) {
                    futures.add(completion.submit(() -> probe.apply(node)));
                }
            }
            int completedTasks = 0;
            try {
                while (completedTasks < futures.size()) {
                    final Future<T> future = completion.poll(
                            Math.max(0L, phaseDeadline - System.nanoTime()), TimeUnit.NANOSECONDS);
                    // Null means the round's deadline passed while probes were still running.
                    if (future == null) {
                        break;
                    }
                    completedTasks++;
                    try {
                        final T measured = future.get();
                        // A probe may return null to mean it has no measurement.
                        if (measured != null) {
                            measurements.add(measured);
                        }
                    } catch (final ExecutionException ignored) {
                        // A faulty or malicious candidate is treated as unavailable.
                    }
                }
            } catch (final InterruptedException exception) {
                // Restores the interrupt flag and stops both rounds, returning whatever was
                // gathered so far.
                Thread.currentThread().interrupt();
                break;
            } finally {
                // Stops probes still running after the deadline; cancelling a future that has
                // already finished has no effect.
                for (final Future<T> future : futures) {
                    future.cancel(true);
                }
            }
            // With forcePriorityWinner set, both rounds always run.
            if (!forcePriorityWinner && measurements.stream().anyMatch(measurement -> measurement.healthy)) {
                break;
            }
        }
        return measurements;
    }
}
