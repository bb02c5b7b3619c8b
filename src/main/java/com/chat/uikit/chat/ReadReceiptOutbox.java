/*
 * Keeps, for each channel, an ordered and duplicate-free set of message ids as one encoded string
 * in a key-value Store. Every operation reads the whole set, changes it and writes it back.
 * Synchronized methods serialize these read-modify-write steps within one instance.
 */
package com.chat.uikit.chat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Per-channel store of read receipts that have not yet been acknowledged. */
final class ReadReceiptOutbox {
    interface Store { String get(String key); void put(String key, String encoded); void remove(String key); }
    private final Store store;

    ReadReceiptOutbox(Store store) {
        if (store == null) throw new IllegalArgumentException("store == null");
        this.store = store;
    }

    synchronized void enqueue(String channelId, byte channelType, String messageId) {
        if (isBlank(channelId) || isBlank(messageId)) return;
        // The LinkedHashSet keeps arrival order and drops repeats; nothing is written when the id
        // was already pending.
        Set<String> pending = new LinkedHashSet<>(snapshot(channelId, channelType));
        if (pending.add(messageId)) persist(channelId, channelType, pending);
    }

    synchronized List<String> snapshot(String channelId, byte channelType) {
        if (isBlank(channelId)) return new ArrayList<>();
        return new ArrayList<>(decode(store.get(key(channelId, channelType))));
    }

    synchronized void acknowledge(String channelId, byte channelType, List<String> messageIds) {
        // Blank channels and empty id lists leave the store untouched.
        if (isBlank(channelId) || messageIds == null || messageIds.isEmpty()) return;
        Set<String> pending = new LinkedHashSet<>(snapshot(channelId, channelType));
        pending.removeAll(messageIds);
        persist(channelId, channelType, pending);
    }

    private void persist(String channelId, byte channelType, Set<String> pending) {
        String key = key(channelId, channelType);
        // An empty set deletes the key instead of storing an empty string.
        if (pending.isEmpty()) store.remove(key); else store.put(key, encode(pending));
    }

    /**
     * Channel type 1 and id "abc" give the key "1:abc".
     */
    private static String key(String channelId, byte channelType) { return channelType + ":" + channelId; }
    private static boolean isBlank(String value) { return value == null || value.trim().isEmpty(); }

    private static String encode(Set<String> values) {
        StringBuilder builder = new StringBuilder();
        // Each id is prefixed with its length, so {"ab","c"} becomes "2:ab1:c" and ids may
        // themselves contain colons.
        for (String value : values) builder.append(value.length()).append(':').append(value);
        return builder.toString();
    }

    private static Set<String> decode(String raw) {
        Set<String> output = new LinkedHashSet<>();
        if (raw == null || raw.isEmpty()) return output;
        int index = 0;
        while (index < raw.length()) {
            int separator = raw.indexOf(':', index);
            // This catches both a missing colon (indexOf returns -1) and an empty length prefix.
            if (separator <= index) return new LinkedHashSet<>();
            int size;
            try { size = Integer.parseInt(raw.substring(index, separator)); }
            catch (NumberFormatException ignored) { return new LinkedHashSet<>(); }
            int next = separator + 1 + size;
            // Any malformed piece discards the whole stored set; a partial result is never
            // returned.
            if (size <= 0 || next > raw.length()) return new LinkedHashSet<>();
            String value = raw.substring(separator + 1, next);
            // Blank ids are skipped, matching enqueue, which never stores them.
            if (!isBlank(value)) output.add(value);
            index = next;
        }
        return output;
    }
}
