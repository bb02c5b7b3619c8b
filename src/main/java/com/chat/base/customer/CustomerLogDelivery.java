/*
 * Sends one batch of queued log lines per flush through a caller-supplied Transport, and removes
 * them from the queue only when the upload is accepted. The uploading flag allows one batch in
 * flight per instance and is cleared once the transport completes, whether it succeeded or failed.
 * The caller's Completion receives false if the upload failed or if acknowledging the lines on
 * disk threw.
 */
package com.chat.base.customer;

import com.chat.base.net.entity.CommonResponse;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

public final class CustomerLogDelivery {
    public interface Completion {
        void complete(boolean accepted);
    }

    public interface Transport {
        void upload(String uid, String token, String body,
                    Completion completion);
    }

    private final CustomerLogQueue queue;
    private boolean uploading;

    public CustomerLogDelivery(CustomerLogQueue queue) {
        this.queue = queue;
    }

    public static boolean acceptedResponse(Response<CommonResponse> response) {
        // Accepted only for HTTP 200 with a body whose status field is also 200.
        return response != null && response.code() == 200
                && response.body() != null
                && acceptedStatus(response.body().status);
    }

    public synchronized void flush(String uid, String token,
                                   Transport transport, Completion completion)
            throws IOException {
        if (uploading) {
            return;
        }
        List<String> lines = queue.batch(uid);
        if (lines.isEmpty()) {
            return;
        }
        uploading = true;
        // guards against the transport reporting completion more than once
        boolean[] settled = {false};
        Completion guarded = success -> {
            boolean cleared = success;
            synchronized (CustomerLogDelivery.this) {
                if (settled[0]) {
                    return;
                }
                settled[0] = true;
                if (success) {
                    try {
                        queue.acknowledge(uid, lines);
                    } catch (IOException ignored) {
                        cleared = false;
                    }
                }
                uploading = false;
            }
            // The caller's completion runs outside the lock.
            completion.complete(cleared);
        };
        try {
            // Lines are joined with newlines and end with a trailing newline, giving one JSON
            // object per line.
            transport.upload(uid, token, String.join("\n", lines) + "\n", guarded);
        } catch (RuntimeException ignored) {
            // A transport that throws synchronously is treated as a rejection, which also clears
            // uploading.
            guarded.complete(false);
        }
    }

    public static boolean acceptedStatus(int status) {
        return status == 200;
    }
}
