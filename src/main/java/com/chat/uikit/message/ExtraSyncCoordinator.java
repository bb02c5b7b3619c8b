/*
 * Keeps one sync run per key and bounds it by page and retry counts. If begin is called again for
 * the same generation while that run is active, it marks the run dirty and returns null, so only
 * one loop runs per key. The loop calls startPage for each page and then calls next or retry. Any
 * of these ends the run when it is stale or exhausted.
 */
package com.chat.uikit.message;

import java.util.HashMap;
import java.util.Map;

final class ExtraSyncCoordinator {
    static final int MAX_RETRIES = 2;
    static final int MAX_PAGES = 20;
    private final Map<String, Run> runs = new HashMap<>();

    static final class Run {
        final long generation;
        int pages;
        boolean dirty;
        int retries;
        Run(long generation) { this.generation = generation; }
    }

    synchronized Run begin(String key, long generation) {
        Run run = runs.get(key);
        if (run == null || run.generation != generation) {
            run = new Run(generation);
            runs.put(key, run);
            return run;
        }
        run.dirty = true;
        return null;
    }

    synchronized boolean active(String key, Run run) {
        return runs.get(key) == run;
    }

    synchronized boolean startPage(String key, Run run) {
        if (!active(key, run) || run.pages >= MAX_PAGES) {
            finish(key, run);
            return false;
        }
        run.dirty = false;
        run.pages++;
        return true;
    }

    synchronized boolean next(
        String key,
        Run run,
        int size,
        int limit,
        long minimumSeq,
        long maximumSeq
    ) {
        if (!active(key, run)) return false;
        run.retries = 0;
        // Continuing needs a full page and a seq range that moved. For example, size 50, limit 50
        // and seqs 10 to 60 continue. A short page stops unless begin marked the run dirty in the
        // meantime.
        boolean advanced = size >= limit && maximumSeq > minimumSeq;
        if (!(advanced || run.dirty) || run.pages >= MAX_PAGES) {
            finish(key, run);
            return false;
        }
        return true;
    }

    synchronized int retry(String key, Run run) {
        if (!active(key, run) || run.retries >= MAX_RETRIES || run.pages >= MAX_PAGES) {
            finish(key, run);
            return 0;
        }
        return ++run.retries;
    }

    synchronized void finish(String key, Run run) {
        if (active(key, run)) runs.remove(key);
    }

    synchronized void clear() {
        runs.clear();
    }
}
