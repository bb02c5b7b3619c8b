package com.chat.base.media;

/**
 * Whether a picked file copied into the app is usable.
 */
public enum MediaImportOutcome {
    OK, MISSING, UNREADABLE, EMPTY;

    /**
     * The checks run in order, so a missing path reads as MISSING even if it is also unreadable or
     * empty.
     */
    public static MediaImportOutcome validate(String path, boolean isFile, boolean canRead, long length) {
        if (path == null || path.isEmpty() || !isFile) return MISSING;
        if (!canRead) return UNREADABLE;
        if (length <= 0) return EMPTY;
        return OK;
    }
}
