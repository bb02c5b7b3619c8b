/*
 * Keeps a process-wide registry that hands out random tokens for temporary files in a "feed-save"
 * directory, so a preview can name a file by token instead of by path. register() canonicalizes
 * and checks the file, claim() returns it at most once, and release() drops the token and deletes
 * the file; cleanupOrphans() deletes matching files that no token still covers. Entries are locked
 * one at a time, and the map itself is concurrent.
 */
package com.chat.base.utils;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class MediaPreviewFiles {

    // Preview may only receive a registry token for a file this process allocated itself.
    private static final String NAME = "[0-9a-fA-F-]{36}\\.download";
    /**
     * Maps token to entry; an entry stays here after being claimed and leaves only on release().
     */
    private static final ConcurrentHashMap<String, Entry> FILES = new ConcurrentHashMap<>();

    private MediaPreviewFiles() {
    }

    public static String register(File file) {
        try {
            File canonical = file.getCanonicalFile();
            // Accepts only names of 36 hex digits or hyphens plus ".download" whose parent
            // directory is named "feed-save"; anything else throws.
            if (!canonical.getName().matches(NAME)
                    || !"feed-save".equals(canonical.getParentFile().getName())) {
                throw new IllegalArgumentException("only allocated feed temporary files may be registered");
            }
            String token = UUID.randomUUID().toString();
            FILES.put(token, new Entry(canonical));
            return token;
        } catch (IOException e) {
            throw new IllegalArgumentException("invalid preview file", e);
        }
    }

    public static File claim(@Nullable String token) {
        Entry entry = token == null ? null : FILES.get(token);
        if (entry == null) return null;
        synchronized (entry) {
            // A token yields its file once; a second claim, or one that locks after a release,
            // gets null.
            if (entry.claimed || entry.released) return null;
            entry.claimed = true;
            return entry.file;
        }
    }

    public static void release(@Nullable String token) {
        // Removing before locking means later claims find nothing, while a claim already holding
        // the entry sees released once this block has run.
        Entry entry = token == null ? null : FILES.remove(token);
        if (entry == null) return;
        synchronized (entry) {
            // Release invalidates the token permanently.
            entry.released = true;
            entry.file.delete();
        }
    }

    public static boolean isTracked(File file) {
        final File canonical;
        try {
            canonical = file.getCanonicalFile();
        } catch (IOException e) {
            return false;
        }
        for (Entry entry : FILES.values()) if (entry.file.equals(canonical)) return true;
        return false;
    }

    public static void cleanupOrphans(File directory) {
        try {
            File canonical = directory.getCanonicalFile();
            if (!"feed-save".equals(canonical.getName())) return;
            File[] files = canonical.listFiles();
            if (files == null) return;
            // Removes untracked allocations using the same name and directory checks as register().
            for (File file : files) {
                if (file.isFile() && file.getName().matches(NAME)
                        && canonical.equals(file.getCanonicalFile().getParentFile())
                        && !isTracked(file)) file.delete();
            }
        } catch (IOException ignored) {
        }
    }

    private static final class Entry {
        final File file;
        boolean claimed;
        boolean released;

        Entry(File file) {
            this.file = file;
        }
    }
}
