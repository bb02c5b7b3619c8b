package com.chat.base.media;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The trace of one media attachment, from choosing it to the IM acknowledging its message: each
 * step is an event with the trace's id.
 */
public final class MediaTrace {
    public enum Stage {
        SELECTED, IMPORTED, IMPORT_FAILED,
        PREPARE_STARTED, DIRECT_UPLOADING, DIRECT_UPLOADED, FALLBACK_STARTED, COMPLETED_VERIFIED,
        IM_SENDING, IM_ACKED, FAILED
    }

    private final String traceId;

    private MediaTrace(String traceId) {
        this.traceId = traceId;
    }

    /** Continues the trace of an id already given (a new random one for an empty id). */
    public static MediaTrace resume(String traceId) {
        // A non-empty id is kept as given, so later events group under the same trace as earlier
        // ones.
        return new MediaTrace(traceId == null || traceId.isEmpty() ? UUID.randomUUID().toString() : traceId);
    }

    /** A new trace for a media item picked at sourceUri (to be copied to localPath). */
    public static MediaTrace create(String sourceUri, String localPath) {
        // An empty id makes resume draw a fresh random UUID for the trace.
        return resume("");
    }

    public String traceId() {
        return traceId;
    }

    public Event event(Stage stage, String failureCode) {
        // Short form: empty mime type and detail, and -1 as the file size, which no real file has.
        return new Event(traceId, stage, failureCode, "", "", -1L);
    }

    public Event event(Stage stage, String failureCode, String mimeType, String detail, long fileSizeBytes) {
        return new Event(traceId, stage, failureCode, mimeType, detail, fileSizeBytes);
    }

    /** One step of a trace, at the time it was made. */
    public static final class Event {
        public final String traceId;
        public final Stage stage;
        public final String failureCode;
        public final String mimeType;
        public final String detail;
        public final long fileSizeBytes;
        /**
         * Stamped in epoch milliseconds when the event object is built, not when it is written to
         * the store.
         */
        public final long at = System.currentTimeMillis();

        Event(String traceId, Stage stage, String failureCode, String mimeType, String detail, long fileSizeBytes) {
            this.traceId = traceId;
            this.stage = stage;
            // JSONObject.put drops a key whose value is null, so nulls become empty strings and
            // every line keeps every key.
            this.failureCode = failureCode == null ? "" : failureCode;
            this.mimeType = mimeType == null ? "" : mimeType;
            this.detail = detail == null ? "" : detail;
            this.fileSizeBytes = fileSizeBytes;
        }

        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("trace_id", traceId);
            json.put("stage", stage.name());
            json.put("failure_code", failureCode);
            json.put("mime_type", mimeType);
            json.put("detail", detail);
            json.put("file_size", fileSizeBytes);
            json.put("at", at);
            return json;
        }
    }
}
