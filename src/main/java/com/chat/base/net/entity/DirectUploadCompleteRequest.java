/*
 * Immutable body sent when a direct upload finishes, naming the stored object, its byte length and
 * a trace id, which Gson writes as object_key, content_length and media_trace_id.
 */
package com.chat.base.net.entity;

import com.google.gson.annotations.SerializedName;

public class DirectUploadCompleteRequest {
    @SerializedName("object_key")
    public final String objectKey;
    @SerializedName("content_length")
    public final long contentLength;
    @SerializedName("media_trace_id")
    public final String mediaTraceId;

    /**
     * Stores the values as given, with no null, empty or negative-length checks.
     */
    public DirectUploadCompleteRequest(String objectKey, long contentLength, String mediaTraceId) {
        this.objectKey = objectKey;
        this.contentLength = contentLength;
        this.mediaTraceId = mediaTraceId;
    }
}
