package com.chat.base.live;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alivc.rtc.AliRtcEngine;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.IntConsumer;
import org.json.JSONObject;

public final class LiveMediaController {

    private boolean cameraCaptured;
    private long cameraFacingSerial;
    volatile long captureSourceVersion;
    private boolean closed;
    private AliRtcEngine engine;
    private long generation;
    private long mediaGeneration;
    private boolean previewOnly;
    boolean resumeRequested;
    private AliRtcEngine.AliRtcCameraDirection savedCameraDirection;
    String session;
    private boolean switching;
    final Handler main = new Handler(Looper.getMainLooper());
    private final LiveSessionPolicy policy = new LiveSessionPolicy();
    boolean foreground = true;
    final LiveCapturePolicy capture = new LiveCapturePolicy();
    private final LivePlaceholderFrames placeholder = new LivePlaceholderFrames(main);
    private String savedCameraIdentity = "";

    /**
     * Polls the engine until the camera faces the requested direction,
     * switching it once if it does not.
     */
    private final class CameraFacingCheck implements Runnable {
        final CameraFacingAttempt attempt;
        final long operation;
        final long serial = cameraFacingSerial;

        CameraFacingCheck(CameraFacingAttempt attempt, long operation) {
            this.attempt = attempt;
            this.operation = operation;
        }

        boolean contextCurrent() {
            // Every field and check must still match what the attempt captured, so a poll
            // scheduled for an older engine, generation, media session, capture source, camera or
            // lifecycle state ends silently and leaves the state alone.
            return serial == cameraFacingSerial
                    && engine == attempt.target
                    && generation == attempt.owner
                    && mediaGeneration == attempt.media
                    && captureSourceVersion == attempt.source
                    && attempt.identity.equals(cameraIdentity())
                    && !attempt.identity.isEmpty()
                    && !closed
                    && !switching
                    && foreground
                    && authorized()
                    && cameraPermission()
                    && cameraCaptured
                    && capture.camera()
                    && !placeholder.active()
                    && (!capture.interrupted() || resumeRequested)
                    && (session == null ? previewOnly : policy.current(attempt.owner));
        }

        /**
         * The capture operation is checked apart from the context so that a newer capture request
         * makes this poll inert even when nothing else has changed.
         */
        boolean current() {
            return contextCurrent() && capture.operation() == operation;
        }

        @Override
        public void run() {
            // Posted runs can outlive their context, so each run checks first and does nothing
            // once it is stale.
            if (!current()) return;
            if (!attempt.withinDeadline()) {
                finishUnconfirmed();
                return;
            }
            // Each run counts as one attempt, whichever branch it takes next, so withinDeadline
            // stops the loop after eight polls even when the engine keeps reporting a camera that
            // is off.
            attempt.attempts++;
            try {
                if (!attempt.target.isCameraOn()) {
                    facingRecord(3, attempt.requested, null, 0, 14);
                    again();
                    return;
                }
                AliRtcEngine.AliRtcCameraDirection actual =
                        attempt.target.getCurrentCameraDirection();
                // The engine call may run a callback that changes the state, so the context is
                // checked again before the result is used.
                if (!current()) return;
                facingRecord(attempt.corrected ? 5 : 3,
                        attempt.requested, actual, 0,
                        validCameraDirection(actual) ? 0 : 11);
                if (!validCameraDirection(actual)) {
                    again();
                } else if (!validCameraDirection(attempt.requested)
                        || actual == attempt.requested) {
                    savedCameraDirection = actual;
                    savedCameraIdentity = attempt.identity;
                    cancelCameraFacingCheck();
                } else if (!attempt.corrected) {
                    attempt.corrected = true;
                    int result = attempt.target.switchCamera();
                    facingRecord(4, attempt.requested,
                            actual, result, 0);
                    if (!current()) return;
                    // A nonzero result from switchCamera means the switch was refused, and the
                    // session stops. A zero result is only confirmed by a later poll.
                    if (result != 0) {
                        stop("CAPTURE_FAILED", true);
                    } else {
                        again();
                    }
                } else {
                    again();
                }
            } catch (RuntimeException ignored) {
                if (current()) {
                    facingRecord(5, attempt.requested, null, -1, 0);
                    stop("CAPTURE_FAILED", true);
                }
            }
        }

        private void again() {
            // Polls run every 250 ms and end at 2000 ms or after 8 attempts, whichever comes
            // first.
            if (current() && attempt.withinDeadline()) {
                main.postDelayed(this, 250L);
            } else if (current()) {
                finishUnconfirmed();
            }
        }

        private void finishUnconfirmed() {
            facingRecord(5, attempt.requested, null, 0,
                    15);
            cancelCameraFacingCheck();
        }
    }

    private final class CameraFacingAttempt {
        /**
         * The field initialisers capture the controller's state at construction, and
         * CameraFacingCheck.contextCurrent later compares against these values.
         */
        final AliRtcEngine target = engine;
        final AliRtcEngine.AliRtcCameraDirection requested;
        final String identity = cameraIdentity();
        final long owner = generation;
        final long media = mediaGeneration;
        final long source = captureSourceVersion;
        final long deadline = SystemClock.elapsedRealtime()
                + 2000L;
        int attempts;
        boolean corrected;

        CameraFacingAttempt(AliRtcEngine.AliRtcCameraDirection requested) {
            this.requested = requested;
        }

        boolean withinDeadline() {
            return SystemClock.elapsedRealtime() < deadline
                    && attempts < 8;
        }
    }

    private static final class MediaFailure extends Exception {
        final String code;

        MediaFailure(String code) {
            this.code = code;
        }
    }

    /**
     * The response is read as JSON only for actions other than leave. A leave call returns an
     * empty object as soon as its status is 2xx.
     */
    private static JSONObject post(String base, String action, String token)
            throws Exception {
        return post(base, action, token, null);
    }

    private static JSONObject post(String base, String action, String token,
            IntConsumer status) throws Exception {
        HttpURLConnection connection = (HttpURLConnection)
                new URL(base + "/api/native/media/" + action).openConnection();
        // Redirects are not followed, so a 3xx response falls under the status checks below and is
        // reported as NETWORK_UNAVAILABLE.
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(4_000);
        connection.setReadTimeout(5_000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
        byte[] body = new JSONObject().put("nativeToken", token).toString()
                .getBytes(StandardCharsets.UTF_8);
        connection.setFixedLengthStreamingMode(body.length);
        try {
            try (OutputStream output = connection.getOutputStream()) {
                output.write(body);
            }
            int code = connection.getResponseCode();
            if (status != null) {
                // An exception thrown by the status callback is swallowed, so that observer cannot
                // change the outcome of the request.
                try {
                    status.accept(code);
                } catch (RuntimeException ignored) {
                }
            }
            // These statuses are checked before the general 2xx range and report that the session
            // was revoked, not that the network failed.
            if (code == 401 || code == 403 || code == 410)
                throw new MediaFailure("MEDIA_SESSION_REVOKED");
            if (code < 200 || code >= 300)
                throw new MediaFailure("NETWORK_UNAVAILABLE");
            if ("leave".equals(action)) return new JSONObject();
            try (InputStream input = connection.getInputStream();
                 ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[2048];
                int read;
                while ((read = input.read(buffer)) >= 0) {
                    // The body is capped at 16384 bytes. A larger reply fails as
                    // INVALID_MEDIA_GRANT before it is parsed.
                    if (output.size() + read > 16384)
                        throw new MediaFailure("INVALID_MEDIA_GRANT");
                    output.write(buffer, 0, read);
                }
                return new JSONObject(new String(output.toByteArray(),
                        StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }

    private static JSONObject devicePost(String base, String sessionId,
            String leaseId, String leaseToken, JSONObject body,
            IntConsumer status)
            throws Exception {
        // The session id and token are checked against strict patterns before they are used in the
        // URL and header, and a mismatch is treated as a revoked session. The lease id is not
        // checked.
        if (!sessionId.matches("[A-Za-z0-9_-]{1,80}") ||
                !leaseToken.matches("[A-Za-z0-9_-]{43}"))
            throw new MediaFailure("MEDIA_SESSION_REVOKED");
        HttpURLConnection connection = (HttpURLConnection) new URL(base
                + "/api/media/devices/" + sessionId + "/" + leaseId)
                .openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(4_000);
        connection.setReadTimeout(5_000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("X-Media-Device-Token", leaseToken);
        byte[] encoded = body.toString().getBytes(StandardCharsets.UTF_8);
        connection.setFixedLengthStreamingMode(encoded.length);
        try {
            try (OutputStream output = connection.getOutputStream()) {
                output.write(encoded);
            }
            int code = connection.getResponseCode();
            if (status != null) {
                try {
                    status.accept(code);
                } catch (RuntimeException ignored) {
                }
            }
            if (code == 401 || code == 403 || code == 410)
                throw new MediaFailure("MEDIA_SESSION_REVOKED");
            // Only a 409 whose body names a known stale code is reported by that code. Any other
            // 409 falls through to NETWORK_UNAVAILABLE.
            if (code == 409) {
                String conflict = conflictCode(connection.getErrorStream());
                if (conflict != null) throw new MediaFailure(conflict);
            }
            if (code < 200 || code >= 300)
                throw new MediaFailure("NETWORK_UNAVAILABLE");
            try (InputStream input = connection.getInputStream();
                 ByteArrayOutputStream output =
                         new ByteArrayOutputStream()) {
                byte[] buffer = new byte[2048];
                int read;
                while ((read = input.read(buffer)) >= 0) {
                    // Device replies are allowed up to 32768 bytes, twice the size allowed for
                    // native media replies.
                    if (output.size() + read > 32768)
                        throw new MediaFailure("INVALID_MEDIA_GRANT");
                    output.write(buffer, 0, read);
                }
                return new JSONObject(new String(output.toByteArray(),
                        StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * This returns only MEDIA_GENERATION_STALE or MEDIA_HEALTH_STALE. It returns null for a
     * missing stream, a body over 32768 bytes, JSON that cannot be parsed, or any other code.
     */
    private static String conflictCode(InputStream input) {
        if (input == null) return null;
        try (InputStream source = input;
             ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[2048];
            int read;
            while ((read = source.read(buffer)) >= 0) {
                if (output.size() + read > 32768) return null;
                output.write(buffer, 0, read);
            }
            Object code = new JSONObject(new String(output
                    .toByteArray(), StandardCharsets.UTF_8)).opt("code");
            if ("MEDIA_GENERATION_STALE".equals(code))
                return "MEDIA_GENERATION_STALE";
            return "MEDIA_HEALTH_STALE".equals(code)
                    ? "MEDIA_HEALTH_STALE" : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    public interface Presentation {
        void apply(boolean live);
    }

    public interface Response {
        void onCallBack(String errorCode);
    }
}
