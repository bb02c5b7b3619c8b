/*
 * Wires the short-drama bridge to the Aliyun player and keeps one process-wide license state.
 * initialize reads the license key and file from manifest metadata, creates the shared
 * RuntimeState on its first call, and starts configLicense followed by checkLicense.
 * retryInitialization starts another attempt when the state allows it. createBridge builds the
 * bridge with that status, a media prefetcher, and an event sink that cancels prefetching when the
 * audio-owning player starts buffering. RuntimeState tracks a generation number and a stage, so
 * callbacks from superseded attempts are ignored.
 */
package com.chat.base.player;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.aliyun.common.AlivcLicense;
import com.aliyun.player.AliPlayerFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Process-wide Aliyun integration: one license initialization shared by all
 * bridges created here.
 */
public final class AliyunPlayerRuntime {
    private static final String LICENSE_KEY_META =
            "com.aliyun.alivc_license.licensekey";
    private static final String LICENSE_FILE_META =
            "com.aliyun.alivc_license.licensefile";
    private static final boolean LAYOUT_PROTOCOL_VERIFIED = true;

    /**
     * Created once by initialize and shared by every bridge; guarded by the class lock.
     */
    private static RuntimeState processState;

    private AliyunPlayerRuntime() {}

    /** Creates the slot-owned bridge wired to the package's real Aliyun kernel. */
    public static ShortDramaPlayerBridge createBridge(
            Context context, String mediaId,
            AliyunPlayerControlFactory controlFactory,
            AliyunPlayerAdapter.BackendEventSink sink) {
        ShortDramaPlayerBridge.RuntimeStatus status = initialize(context);
        AliyunMediaPrefetcher prefetcher = new AliyunMediaPrefetcher();
        // The event callback needs the bridge, which exists only after sdkBackend returns, so it
        // reads this one-element holder that the return statement fills.
        ShortDramaPlayerBridge[] holder = new ShortDramaPlayerBridge[1];
        Handler main = new Handler(Looper.getMainLooper());
        AliyunPlayerAdapter.BackendFactory backendFactory =
                AliyunPlayerAdapter.realBackendFactory(controlFactory,
                        event -> {
                            // Cancel prefetching once the player owning the
                            // audio starts buffering.
                            if ("bufferingStart".equals(event.name)) {
                                // The check runs later on the main thread, so a buffering event
                                // raised during construction still finds the holder filled.
                                main.post(() -> {
                                    ShortDramaPlayerBridge bridge = holder[0];
                                    if (bridge != null && bridge.ownsAudio(event.token)) {
                                        prefetcher.cancel();
                                    }
                                });
                            }
                            // Every event, bufferingStart included, is still forwarded to the
                            // caller's sink.
                            sink.onEvent(event);
                        });
        return holder[0] = ShortDramaPlayerBridge.sdkBackend(mediaId,
                AliPlayerFactory.getSdkVersion(), status,
                isLayoutProtocolVerified(), backendFactory)
                .withMediaPrefetcher(prefetcher);
    }

    /**
     * Starts the license configuration and check once per process. Later
     * failures may be retried through {@link #retryInitialization(Context)}.
     */
    public static synchronized ShortDramaPlayerBridge.RuntimeStatus initialize(
            Context context) {
        // Only the first call reads the manifest; later calls return the same state even if the
        // first found no license.
        if (processState == null) {
            LicenseConfig license = readLicenseConfiguration(context);
            // Without license metadata the state stays unconfigured and is never retryable.
            processState = new RuntimeState(license != null);
            if (license != null) {
                startLicense(context, license, processState);
            }
        }
        return processState;
    }

    /**
     * Starts a new initialization only when the previous one has finished and
     * at least a second has passed since it started; otherwise does nothing.
     */
    public static synchronized ShortDramaPlayerBridge.RuntimeStatus
            retryInitialization(Context context) {
        initialize(context);
        // Needs a configured license, not ready, no attempt in progress, and 1000 ms since the
        // last start. Example: a failure 500 ms after a start at t=0 can be retried from t=1000.
        if (processState.retryable(SystemClock.elapsedRealtime())) {
            LicenseConfig license = readLicenseConfiguration(context);
            if (license != null) {
                startLicense(context, license, processState);
            }
        }
        return processState;
    }

    private static void startLicense(Context context, LicenseConfig license,
                                      RuntimeState state) {
        // begin increments the generation; the callbacks carry this number, so a later attempt
        // makes them stale.
        long attempt = state.begin(SystemClock.elapsedRealtime());
        try {
            verifyLicense(context.getApplicationContext(), license, state, attempt);
        } catch (Throwable unexpected) {
            state.complete(attempt, false);
        }
    }

    static boolean isLayoutProtocolVerified() {
        return LAYOUT_PROTOCOL_VERIFIED;
    }

    private static void verifyLicense(Context context, LicenseConfig license,
                                      RuntimeState state, long attempt) {
        AlivcLicense.configLicense(context, license.key, license.file,
                new AlivcLicense.LicenseCallback() {
                    @Override public void onConfigResult(boolean result, String reason) {
                        // Stale or out-of-order config results are dropped; a failed config has
                        // already completed the attempt inside configured.
                        if (!state.configured(attempt, result)) {
                            return;
                        }
                        if (!result) {
                            return;
                        }
                        // The check runs only after a successful config, and its result completes
                        // the attempt.
                        AlivcLicense.checkLicense(new AlivcLicense.LicenseCallback() {
                            @Override public void onCheckResult(boolean valid, String details) {
                                state.complete(attempt, valid);
                            }
                        });
                    }
                });
    }

    private static LicenseConfig readLicenseConfiguration(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(
                            context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metadata = info.metaData;
            String key = metadata == null ? null : metadata.getString(LICENSE_KEY_META);
            String file = metadata == null ? null : metadata.getString(LICENSE_FILE_META);
            if (isBlank(key) || isBlank(file)) {
                return null;
            }
            // A manifest value starting with assets/ is opened without that prefix, but the
            // unchanged value is passed to the license API.
            String assetName = file.startsWith("assets/") ? file.substring(7) : file;
            // Opening the asset checks that it exists; a missing file throws IOException, which
            // yields null.
            try (InputStream ignored = context.getAssets().open(assetName)) {
                return ignored.available() < 0 ? null : new LicenseConfig(key, file);
            }
        } catch (PackageManager.NameNotFoundException
                 | IOException
                 | RuntimeException ignored) {
            // Missing or unreadable license configuration.
            return null;
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static final class LicenseConfig {
        final String key;
        final String file;
        LicenseConfig(String key, String file) {
            this.key = key;
            this.file = file;
        }
    }

    private static final class RuntimeState
            implements ShortDramaPlayerBridge.RuntimeStatus {
        /**
         * Fixed at creation: whether license metadata was found.
         */
        private final boolean configured;
        private volatile boolean ready;
        private volatile String reason;
        /**
         * Elapsed-realtime milliseconds of the latest begin, used for the one-second spacing in
         * retryable.
         */
        private long lastStarted;
        // 0 = quiescent, 1 = license config in progress, 2 = configured and the
        // license check is in progress.
        private int stage;
        /**
         * Incremented for each attempt; results carrying an older value are ignored.
         */
        private long generation;

        RuntimeState(boolean configured) {
            this.configured = configured;
            this.reason = configured
                    ? "NOT_INITIALIZED" : "LICENSE_NOT_CONFIGURED";
        }

        synchronized long begin(long now) {
            lastStarted = now;
            stage = 1;
            // Resetting ready makes the status report not ready while a retry runs.
            ready = false;
            reason = "NOT_INITIALIZED";
            return ++generation;
        }

        synchronized boolean retryable(long now) {
            return configured && !ready && stage == 0 && now - lastStarted >= 1000;
        }

        synchronized boolean configured(long attempt, boolean succeeded) {
            // Only the current attempt, still in stage 1, may advance.
            if (attempt != generation || stage != 1) {
                return false;
            }
            if (!succeeded) {
                complete(attempt, false);
                return false;
            }
            stage = 2;
            return true;
        }

        synchronized void complete(long attempt, boolean succeeded) {
            // Stale attempts and attempts that have already finished are ignored, so the first
            // result for an attempt wins.
            if (attempt != generation || stage == 0) {
                return;
            }
            stage = 0;
            ready = succeeded;
            // Success gives NONE and failure gives LICENSE_INVALID.
            reason = !succeeded
                    ? "LICENSE_INVALID"
                    : ready ? "NONE" : "UNSUPPORTED_HOST";
        }

        @Override public boolean ready() {
            return ready;
        }

        @Override public String unavailableReason() {
            return reason;
        }
    }
}
