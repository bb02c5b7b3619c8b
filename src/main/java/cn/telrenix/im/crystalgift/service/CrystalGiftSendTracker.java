/*
 * Keeps one in-memory send-progress entry per recipient and channel type, keyed as channel type,
 * colon, uid, inside a process-wide singleton. Callers move an entry through submitting, accepted
 * or unconfirmed, and each call that changes the map runs every registered listener so views can
 * redraw. Progress text and retry visibility are derived on read from the phase and the time since
 * the entry started, not stored. The entry map and listener list are plain collections with no
 * synchronization.
 */
package cn.telrenix.im.crystalgift.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 晶石赠送进度按收款人与频道类型记录。 */
public final class CrystalGiftSendTracker {
    public static final int PHASE_IDLE = 0;
    public static final int PHASE_SUBMITTING = 1;
    public static final int PHASE_ACCEPTED = 2;
    public static final int PHASE_UNCONFIRMED = 3;
    public static final long WAITING_HINT_MS = 15_000L;
    public static final long UNCONFIRMED_MS = 60_000L;
    public static final String TEXT_SENDING = "发送中… ";
    public static final String TEXT_WAITING = "仍在处理中 ";
    public static final String TEXT_RETRY = "结果待确认，点此重试";

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * guarantees a single instance.
     */
    private static class Holder {
        private static final CrystalGiftSendTracker INSTANCE =
                new CrystalGiftSendTracker();
    }

    private final Map<String, Entry> entries = new HashMap<>();
    private final List<Runnable> listeners = new ArrayList<>();

    private static final class Entry {
        private final String requestId;
        private final long startedAt;
        private int phase;
        private String giftId;

        private Entry(String requestId, long startedAt, int phase, String giftId) {
            this.requestId = requestId;
            this.startedAt = startedAt;
            this.phase = phase;
            this.giftId = giftId;
        }
    }

    private CrystalGiftSendTracker() {}

    public static CrystalGiftSendTracker getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * A null uid becomes empty, so key(null, 2) and key("", 2) both give "2:".
     */
    public static String key(String uid, int channelType) {
        return channelType + ":" + (uid == null ? "" : uid);
    }

    public void addListener(Runnable listener) {
        // Duplicates are skipped so a listener runs once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    private void notifyChanged() {
        // Iterates a copy so a listener can add or remove listeners while being notified without a
        // ConcurrentModificationException.
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
    }

    public void beginSubmit(String uid, int channelType, String requestId) {
        // Replaces any existing entry, dropping its gift id and restarting the clock.
        entries.put(key(uid, channelType),
                new Entry(requestId, System.currentTimeMillis(),
                        PHASE_SUBMITTING, null));
        notifyChanged();
    }

    public void seedUnconfirmed(String uid, int channelType, String requestId) {
        String key = key(uid, channelType);
        Entry existing = entries.get(key);
        // Never overwrites an entry in a non-idle phase; only a missing or idle one is seeded.
        if (existing != null && existing.phase != PHASE_IDLE) return;
        // Backdating the start by UNCONFIRMED_MS makes elapsed time begin at 60 s, consistent with
        // the unconfirmed phase.
        entries.put(key, new Entry(
                requestId,
                System.currentTimeMillis() - UNCONFIRMED_MS,
                PHASE_UNCONFIRMED,
                null));
        notifyChanged();
    }

    public void markAccepted(String uid, int channelType, String giftId) {
        String key = key(uid, channelType);
        Entry existing = entries.get(key);
        // With no entry the request id is unknown and stays null; an existing entry keeps its
        // request id and start time.
        if (existing == null) {
            entries.put(key, new Entry(
                    null, System.currentTimeMillis(), PHASE_ACCEPTED, giftId));
        } else {
            existing.phase = PHASE_ACCEPTED;
            // A null or empty gift id keeps the one already stored.
            if (giftId != null && !giftId.isEmpty()) {
                existing.giftId = giftId;
            }
        }
        notifyChanged();
    }

    public void markUnconfirmed(String uid, int channelType) {
        String key = key(uid, channelType);
        Entry existing = entries.get(key);
        if (existing == null) {
            entries.put(key, new Entry(
                    null, System.currentTimeMillis(), PHASE_UNCONFIRMED, null));
        } else {
            // Only the phase changes, so elapsed time keeps counting from the original start.
            existing.phase = PHASE_UNCONFIRMED;
        }
        notifyChanged();
    }

    public void clear(String uid, int channelType) {
        // Listeners run only when an entry was actually removed.
        if (entries.remove(key(uid, channelType)) != null) {
            notifyChanged();
        }
    }

    public boolean hasEntry(String uid, int channelType) {
        return entries.containsKey(key(uid, channelType));
    }

    public int phase(String uid, int channelType) {
        Entry entry = entries.get(key(uid, channelType));
        return entry == null ? PHASE_IDLE : entry.phase;
    }

    public long elapsed(String uid, int channelType) {
        Entry entry = entries.get(key(uid, channelType));
        // Clamped at zero in case the clock moved backwards.
        return entry == null
                ? 0L
                : Math.max(0L, System.currentTimeMillis() - entry.startedAt);
    }

    public long startedAt(String uid, int channelType) {
        Entry entry = entries.get(key(uid, channelType));
        return entry == null ? 0L : entry.startedAt;
    }

    public String giftId(String uid, int channelType) {
        Entry entry = entries.get(key(uid, channelType));
        return entry == null ? null : entry.giftId;
    }

    public String requestId(String uid, int channelType) {
        Entry entry = entries.get(key(uid, channelType));
        return entry == null ? null : entry.requestId;
    }

    public String progressText(String uid, int channelType) {
        return progressText(phase(uid, channelType), elapsed(uid, channelType));
    }

    public boolean retryVisible(String uid, int channelType) {
        return retryVisible(phase(uid, channelType), elapsed(uid, channelType));
    }

    /**
     * Accepted entries stop showing text at 60 s and submitting ones switch to the retry text
     * then; a submitting entry at 9000 ms shows "发送中… 9s" and at 20500 ms "仍在处理中 20s".
     */
    public static String progressText(int phase, long elapsedMs) {
        if (phase == PHASE_IDLE) return null;
        if (phase == PHASE_UNCONFIRMED) return TEXT_RETRY;
        if (phase == PHASE_ACCEPTED && elapsedMs >= UNCONFIRMED_MS) return null;
        if (phase == PHASE_SUBMITTING && elapsedMs >= UNCONFIRMED_MS) {
            return TEXT_RETRY;
        }
        return (elapsedMs < WAITING_HINT_MS ? TEXT_SENDING : TEXT_WAITING)
                + seconds(elapsedMs) + "s";
    }

    /**
     * Whole seconds, truncated; negative input counts as 0.
     */
    public static long seconds(long elapsedMs) {
        return Math.max(0L, elapsedMs) / 1000L;
    }

    /**
     * True exactly when progressText returns TEXT_RETRY.
     */
    public static boolean retryVisible(int phase, long elapsedMs) {
        return phase == PHASE_UNCONFIRMED
                || (phase == PHASE_SUBMITTING && elapsedMs >= UNCONFIRMED_MS);
    }

    /**
     * Clears entries and listeners without notifying anyone.
     */
    public void resetForTest() {
        entries.clear();
        listeners.clear();
    }

    /**
     * Returns a copied snapshot, so later map changes do not appear in it.
     */
    public List<String> keysForTest() {
        return Collections.unmodifiableList(new ArrayList<>(entries.keySet()));
    }
}
