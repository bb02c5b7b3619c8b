package com.chat.base.media;

/**
 * The stage of one upload: it only moves forward, ends in COMPLETED_VERIFIED or FAILED, and falls
 * back to the server route at most once.
 */
public final class MediaUploadState {
    public enum Stage {
        PREPARE_STARTED, DIRECT_UPLOADING, DIRECT_UPLOADED, COMPLETED_VERIFIED, FAILED
    }

    private final String traceId;
    private Stage stage;
    /**
     * Set once by beginFallback and never cleared, so a second fallback is refused.
     */
    private boolean fallback;

    public MediaUploadState(String traceId) {
        this.traceId = traceId;
    }

    public String traceId() {
        return traceId;
    }

    /** Moves to a later stage; going back, or on from an end, throws IllegalStateException. */
    public synchronized void transition(Stage next) {
        // Order is the enum's declaration order; the first transition may go to any stage.
        // DIRECT_UPLOADED to DIRECT_UPLOADING throws, PREPARE_STARTED to COMPLETED_VERIFIED is
        // allowed.
        if (isTerminal() || (stage != null && next.ordinal() <= stage.ordinal())) {
            throw new IllegalStateException(stage + " -> " + next);
        }
        stage = next;
    }

    /** True the first time a still running upload falls back to the server. */
    public synchronized boolean beginFallback(String reason) {
        if (fallback || isTerminal()) return false;
        fallback = true;
        return true;
    }

    /** Only a verified upload may be sent as a message. */
    public synchronized boolean canSendMessage() {
        return stage == Stage.COMPLETED_VERIFIED;
    }

    private boolean isTerminal() {
        return stage == Stage.COMPLETED_VERIFIED || stage == Stage.FAILED;
    }
}
