/*
 * Writes rate-limited, bounded diagnostic rows for a live publish session: callers pass an Event
 * with numbers, and record formats them as "event=NAME field=value" text for the sink after
 * clamping each value through safe. Rows fall into separate budgets: camera-facing rows (64),
 * control rows for audio and capture events (allowed only inside a 75 s window opened by
 * controlWindow, 256 per window and 1024 overall) and other rows (512, within 10 minutes of
 * construction). sample and videoRuntime derive values from frame luma and suppliers and then go
 * through record, and stopCapture and stop end the capture window and then all logging. Every
 * public method is synchronized on the instance.
 */
package com.chat.base.live;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.function.Consumer;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;

public final class LivePublishDiagnostics {

    public enum Stage {
        POST_CAPTURE,
        PRE_ENCODER
    }

    public enum Event {
        RTC_ERROR("code"),
        RTC_BYE("code"),
        CONNECTION_STATE("connection_state connection_reason"),
        AUDIO_PUBLISH_STATE("previous state elapsed_ms reason"),
        VIDEO_PUBLISH_STATE("previous state elapsed_ms reason"),
        FIRST_AUDIO_PACKET_SENT("elapsed_ms"),
        FIRST_VIDEO_PACKET_SENT("elapsed_ms"),
        LOCAL_AUDIO_UPLINK("bitrate bytes packets"),
        LOCAL_VIDEO_UPLINK("bitrate bytes fps"),
        CAPTURE_AUDIO_EVIDENCE("operation permitted allowed banned"),
        AUDIO_CAPTURE_STATE(
            "state sequence operation current_operation engine_generation accepted"),
        AUDIO_DEVICE_EXCEPTION(
            "device exception sequence operation current_operation engine_generation accepted"),
        AUDIO_CAPTURE_CALL("stage method enabled code operation engine_generation"),
        AUDIO_RAW_STATS(
            "track sequence operation current_operation engine_generation accepted"
                + " rejection_bits bitrate bytes packets"),
        AUDIO_RAW_BUDGET("reason samples"),
        CAPTURE_HEALTH_GATE("operation controller_bits readiness_bits policy_bits video_age_ms audio_age_ms"),
        CAPTURE_OBSERVE("stage operation health http_status result"),
        CAPTURE_BUDGET("reason window_rows total_rows"),
        CAMERA_FACING(
            "stage operation engine_generation source_generation requested actual"
                + " identity_match code skip_code"),
        VIDEO_ENCODER("target_bitrate actual_bitrate rtt_ms"),
        VIDEO_RUNTIME(
            "dual_stream code_type codec manufacturer avg_qp render_fps"
                + " preview_age_ms join_age_ms publish_age_ms"),
        VIDEO_PROCESS_CPU("window_ms cpu_ms"),
        VIDEO_CONFIG_REQUEST("width height fps bitrate_kbps keyframe_ms strict"),
        UPLINK_NETWORK(
            "available_kbps sent_kbps loss_rate loss_packets expected_packets lastmile_ms"),
        VIDEO_PIPELINE(
            "capture_fps encode_fps send_fps capture_width capture_height encode_width encode_height"),
        CAPTURE_CONFIG_CALL("code"),
        VIDEO_CAPTURE_CALL("code"),
        AUDIO_PUBLISH_CALL("code"),
        VIDEO_PUBLISH_CALL("code"),
        ENCODER_CALL("code"),
        PREVIEW_CALL("code"),
        LOCAL_VIEW_CALL("code"),
        JOIN_CALL("code"),
        SUBSCRIBE_AUDIO_CALL("code"),
        SUBSCRIBE_VIDEO_CALL("code"),
        SUBSCRIPTION_ERROR("code"),
        REMOTE_AUDIO_MUTE_CALL("code"),
        POST_CAPTURE("available width height points mean minimum maximum dark_permille"),
        PRE_ENCODER("available width height points mean minimum maximum dark_permille");

        /**
         * Names split from the space-separated string; record requires exactly this many values
         * and pairs them by index.
         */
        final String[] fields;

        Event(String fields) {
            this.fields = fields.split(" ");
        }
    }

    private static final int MAX_ROWS = 512;
    private static final long WINDOW_MS = 600_000;
    private static final long CONTROL_WINDOW_MS = 75_000;
    private static final long AUDIO_RAW_SAMPLE_MIN_MS = 500;
    private static final int MAX_CONTROL_ROWS = 256;
    private static final int MAX_RAW_ROWS = 128;
    private static final long CONTROL_SETTLE_MS = 20_000;
    private static final long RUNTIME_MIN_INTERVAL_MS = 5_000;
    private static final long CAPTURE_WINDOW_MS = 30_000;
    private static final int MAX_FACING_ROWS = 64;
    private static final int MAX_TOTAL_CONTROL_ROWS = 1_024;
    private final LongSupplier clock;
    private final Consumer<String> sink;
    private final long startedAt;
    /**
     * Per event, five slots of last accepted time, indexed by the stage record derives, used for
     * the 1 s or 5 s throttle.
     */
    private final EnumMap<Event, Long[]> last = new EnumMap<>(Event.class);
    /**
     * Last sample time per stage; stopCapture treats a missing entry as a stage never sampled.
     */
    private final EnumMap<Stage, Long> samples = new EnumMap<>(Stage.class);
    /**
     * First time each of stages 1 to 3 was reported, later turned into preview, join and publish
     * ages.
     */
    private final long[] videoStages = {-1, -1, -1};
    private long videoRuntimeAt = -1;
    private long videoCpuAt = -1;
    private long videoCpuValue = -1;
    /**
     * Last AUDIO_RAW_STATS time per track 0 to 3, with slot 4 for any other track value.
     */
    private final long[] rawTimes = {-1, -1, -1, -1, -1};
    private long controlStarted;
    /**
     * Starts at 0, so with a non-negative clock control rows are dropped until controlWindow opens
     * a window.
     */
    private long controlUntil;
    private int rows;
    private int controlRows;
    private int rawRows;
    private int facingRows;
    /**
     * Unlike controlRows, never reset by controlWindow, capping control output over the whole
     * session.
     */
    private int controlTotal;
    private boolean rawLimitReported;
    private boolean enabled;
    private boolean capturing;

    public LivePublishDiagnostics(LongSupplier clock, Consumer<String> sink) {
        this(clock, sink, false);
    }

    public LivePublishDiagnostics(LongSupplier clock, Consumer<String> sink,
                                  boolean enabled) {
        this(clock, sink, enabled, enabled);
    }

    public LivePublishDiagnostics(LongSupplier clock, Consumer<String> sink,
                                  boolean enabled, boolean capture) {
        this.clock = clock;
        this.sink = sink;
        this.enabled = enabled;
        // Capture needs logging enabled too; startedAt anchors both the 30 s capture window and
        // the 10 min row window.
        this.capturing = enabled && capture;
        startedAt = clock.getAsLong();
    }

    public synchronized boolean captureActive() {
        long now = clock.getAsLong();
        // The now >= startedAt test rejects a clock that has gone backwards.
        return enabled && capturing && now >= startedAt && now - startedAt < CAPTURE_WINDOW_MS;
    }

    public synchronized void stopCapture() {
        if (!capturing) {
            return;
        }
        // Cleared before recording so each missing stage gets a single row with available=0,
        // leaving one row per stage in the log.
        capturing = false;
        for (Stage stage : Stage.values()) {
            if (!samples.containsKey(stage)) {
                record(stage == Stage.POST_CAPTURE ? Event.POST_CAPTURE : Event.PRE_ENCODER,
                    0, -1, -1, 0, -1, -1, -1, -1);
            }
        }
    }

    public synchronized void stop() {
        // Must run before enabled is cleared, since record drops everything once logging is off.
        stopCapture();
        enabled = false;
    }

    public synchronized void videoStage(int stage) {
        if (!enabled || stage < 1 || stage > 3) {
            return;
        }
        long now = clock.getAsLong();
        if (now < startedAt || now - startedAt >= WINDOW_MS) {
            return;
        }
        // Only the first report of each stage is kept.
        if (videoStages[stage - 1] < 0) {
            videoStages[stage - 1] = now;
        }
    }

    public synchronized void videoRuntime(int codeType, int avgQp, int renderFps,
                                          IntSupplier dualStream,
                                          IntSupplier codec,
                                          IntSupplier manufacturer,
                                          LongSupplier cpuTime) {
        if (!enabled) {
            return;
        }
        long now = clock.getAsLong();
        // Two rows are written below, so at least two ordinary rows must remain: with 510 used it
        // proceeds, with 511 it returns.
        if (now < startedAt || now - startedAt >= WINDOW_MS || rows > MAX_ROWS - 2) {
            return;
        }
        if (videoRuntimeAt >= 0 && (now < videoRuntimeAt
            || now - videoRuntimeAt < RUNTIME_MIN_INTERVAL_MS)) {
            return;
        }
        videoRuntimeAt = now;
        long cpuTotal = read(cpuTime);
        long cpu = -1;
        long cpuNow = -1;
        if (cpuTotal >= 0 && cpuTotal <= Integer.MAX_VALUE) {
            // CPU use is the difference from the previous reading; readings at 10,000 with 300 and
            // 15,000 with 450 give window_ms=5000 and cpu_ms=150, while the first reading only
            // seeds the baseline.
            if (videoCpuAt >= 0 && now > videoCpuAt && videoCpuValue >= 0
                && cpuTotal >= videoCpuValue) {
                cpu = now - videoCpuAt;
                cpuNow = cpuTotal - videoCpuValue;
            }
            videoCpuAt = now;
            videoCpuValue = cpuTotal;
        } else {
            // A failed or out-of-range reading drops the baseline, so the next good reading only
            // re-seeds it.
            videoCpuAt = -1;
            videoCpuValue = -1;
        }
        // Each age is -1 until its stage was seen, or if the clock is now earlier than it.
        long previewAge = videoStages[0] >= 0 && now >= videoStages[0]
            ? now - videoStages[0] : -1;
        long joinAge = videoStages[1] >= 0 && now >= videoStages[1]
            ? now - videoStages[1] : -1;
        long publishAge = videoStages[2] >= 0 && now >= videoStages[2]
            ? now - videoStages[2] : -1;
        record(Event.VIDEO_RUNTIME, read(dualStream), codeType, read(codec), read(manufacturer),
            avgQp, renderFps, previewAge, joinAge, publishAge);
        record(Event.VIDEO_PROCESS_CPU, cpu, cpuNow);
    }

    /**
     * Any Throwable from the supplier becomes -1, so one failing supplier spoils only its own
     * field, not the row.
     */
    private static long read(IntSupplier supplier) {
        try {
            return supplier.getAsInt();
        } catch (Throwable throwable) {
            return -1;
        }
    }

    private static long read(LongSupplier supplier) {
        try {
            return supplier.getAsLong();
        } catch (Throwable throwable) {
            return -1;
        }
    }

    /**
     * Opens a fresh 75 s window and resets the per-window counts and raw-track throttles;
     * controlTotal keeps counting across windows.
     */
    public synchronized void controlWindow() {
        if (!enabled) {
            return;
        }
        controlStarted = clock.getAsLong();
        controlUntil = controlStarted + CONTROL_WINDOW_MS;
        controlRows = 0;
        rawRows = 0;
        rawLimitReported = false;
        Arrays.fill(rawTimes, -1);
        // Clearing the stored times lets CAPTURE_HEALTH_GATE and CAPTURE_OBSERVE, which are still
        // under the 1 s throttle, log at once in the new window.
        last.remove(Event.AUDIO_CAPTURE_STATE);
        last.remove(Event.AUDIO_DEVICE_EXCEPTION);
        last.remove(Event.AUDIO_CAPTURE_CALL);
        last.remove(Event.CAPTURE_HEALTH_GATE);
        last.remove(Event.CAPTURE_OBSERVE);
    }

    /**
     * Measures luma from up to 256 evenly spread Y-plane bytes, at most once per second per stage,
     * only while the 30 s capture window is open.
     */
    public synchronized void sample(Stage stage, byte[] data, int width, int height,
                                    int stride, boolean i420) {
        if (stage == null || !captureActive()) {
            return;
        }
        long now = clock.getAsLong();
        Long last = samples.get(stage);
        if (last != null && (now < last || now - last < 1_000)) {
            return;
        }
        // Stored before validation, so invalid frames are throttled too and each still yields an
        // available=0 row.
        samples.put(stage, now);
        Event event = stage == Stage.POST_CAPTURE ? Event.POST_CAPTURE : Event.PRE_ENCODER;
        // Bytes needed to reach the end of the last row; width 6, height 2 and stride 8 need 14.
        long required = (long) (height - 1) * stride + width;
        if (!i420 || data == null || width <= 0 || width > 16_384 || height <= 0
            || height > 16_384 || stride < width || required <= 0 || required > data.length) {
            record(event, 0, width, height, 0, -1, -1, -1, -1);
            return;
        }
        long pixels = (long) width * height;
        int count = (int) Math.min(256, pixels);
        long sum = 0;
        int minimum = 255;
        int maximum = 0;
        int dark = 0;
        for (int index = 0; index < count; index++) {
            // Spreads the samples from the first pixel to the last: a 1920x1080 frame has
            // 2,073,600 pixels, so index 255 maps to pixel 2,073,599, then to its row and column
            // through stride.
            long pixel = count == 1 ? 0 : (pixels - 1) * index / (count - 1);
            int value = data[(int) (pixel / width * stride + pixel % width)] & 0xFF;
            sum += value;
            minimum = Math.min(minimum, value);
            maximum = Math.max(maximum, value);
            // 16 is the lowest luma in limited-range video, so smaller values count as dark.
            if (value < 16) {
                dark++;
            }
        }
        // Mean uses integer division; 64 dark samples of 256 give dark_permille=250.
        record(event, 1, width, height, count, sum / count, minimum, maximum,
            (long) dark * 1_000 / count);
    }

    public synchronized void record(Event event, long... values) {
        // Calls whose value count does not match the event's field list are dropped without
        // output.
        if (!enabled || event == null || values == null || values.length != event.fields.length) {
            return;
        }
        int stage = 0;
        // Publish-state events throttle per reported state and CAPTURE_OBSERVE per its stage
        // value, so different states never suppress each other.
        if (event == Event.AUDIO_PUBLISH_STATE || event == Event.VIDEO_PUBLISH_STATE) {
            stage = (int) safe("state", values[1]);
        } else if (event == Event.CAPTURE_OBSERVE) {
            stage = (int) values[0];
        }
        // Out-of-range stages share slot 4 instead of indexing outside the array.
        if (stage < 0 || stage > 4) {
            stage = 4;
        }
        Long[] times = last.computeIfAbsent(event, ignored -> new Long[5]);
        long now = clock.getAsLong();
        boolean facing = event == Event.CAMERA_FACING;
        boolean audio = event == Event.AUDIO_CAPTURE_STATE
            || event == Event.AUDIO_DEVICE_EXCEPTION || event == Event.AUDIO_CAPTURE_CALL
            || event == Event.AUDIO_RAW_STATS || event == Event.AUDIO_RAW_BUDGET;
        boolean control = audio || event == Event.CAPTURE_HEALTH_GATE
            || event == Event.CAPTURE_OBSERVE;
        // Facing rows are limited only by count, control rows by the window and both control caps,
        // all others by the 10 min window and MAX_ROWS.
        if (facing) {
            if (now < startedAt || facingRows >= MAX_FACING_ROWS) {
                return;
            }
        } else if (control) {
            if (now < startedAt || now >= controlUntil || controlRows >= MAX_CONTROL_ROWS
                || controlTotal >= MAX_TOTAL_CONTROL_ROWS) {
                return;
            }
        } else if (now < startedAt || now - startedAt >= WINDOW_MS || rows >= MAX_ROWS) {
            return;
        }
        if (event == Event.AUDIO_RAW_STATS) {
            int track = (int) values[0];
            if (track < 0 || track > 3) {
                track = 4;
            }
            // Past 128 raw rows in a window, one AUDIO_RAW_BUDGET row is written by re-entering
            // record, and that row counts against the control budgets.
            if (rawRows >= MAX_RAW_ROWS) {
                if (!rawLimitReported) {
                    rawLimitReported = true;
                    record(Event.AUDIO_RAW_BUDGET, 1, rawRows);
                }
                return;
            }
            // During the first 20 s of a window every raw row is kept up to the cap; after that
            // each track is limited to one row per 500 ms.
            if (now - controlStarted >= CONTROL_SETTLE_MS
                && rawTimes[track] >= 0 && now - rawTimes[track] < AUDIO_RAW_SAMPLE_MIN_MS) {
                return;
            }
            rawTimes[track] = now;
            rawRows++;
        }
        Long previous = times[stage];
        // Periodic stats events are throttled to one row per 5 s per slot, all others to one per
        // second.
        long interval = event == Event.LOCAL_AUDIO_UPLINK || event == Event.LOCAL_VIDEO_UPLINK
            || event == Event.VIDEO_PIPELINE || event == Event.VIDEO_ENCODER
            || event == Event.UPLINK_NETWORK ? 5_000 : 1_000;
        // Audio and facing events skip this throttle.
        if (!audio && !facing && previous != null
            && (now < previous || now - previous < interval)) {
            return;
        }
        // Counters move before the sink is called, so a failing sink still uses up budget.
        times[stage] = now;
        if (facing) {
            facingRows++;
        } else if (control) {
            controlRows++;
            controlTotal++;
        } else {
            rows++;
        }
        StringBuilder row = new StringBuilder("event=").append(event.name());
        for (int index = 0; index < values.length; index++) {
            row.append(' ').append(event.fields[index]).append('=')
                .append(safe(event.fields[index], values[index]));
        }
        try {
            sink.accept(row.toString());
            // Counts rise by one and stop at their caps, so each notice is written once: reason 2
            // for the session cap, 1 for the window cap.
            if (control && (controlRows == MAX_CONTROL_ROWS
                || controlTotal == MAX_TOTAL_CONTROL_ROWS)) {
                sink.accept("event=CAPTURE_BUDGET reason="
                    + (controlTotal == MAX_TOTAL_CONTROL_ROWS ? 2 : 1)
                    + " window_rows=" + controlRows + " total_rows=" + controlTotal);
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Keeps code in int range and dual_stream at 0 or 1; every other field must be non-negative
     * and within a per-field maximum, else it becomes -1. render_fps 1200 gives -1, and elapsed_ms
     * falls through to Integer.MAX_VALUE.
     */
    private static long safe(String field, long value) {
        long maximum = Integer.MAX_VALUE;
        if ("code".equals(field)) {
            return value < Integer.MIN_VALUE || value > Integer.MAX_VALUE ? -1 : value;
        }
        if ("dual_stream".equals(field)) {
            return value < 0 || value > 1 ? -1 : value;
        }
        if ("bytes".equals(field)) {
            maximum = 1L << 50;
        } else if ("state".equals(field) || "previous".equals(field)) {
            maximum = 3;
        } else if ("connection_state".equals(field)) {
            maximum = 5;
        } else if ("reason".equals(field) || "available".equals(field)) {
            maximum = 1;
        } else if (field.endsWith("fps") || "dark_permille".equals(field)) {
            maximum = 1_000;
        } else if (field.endsWith("width") || field.endsWith("height")) {
            maximum = 16_384;
        } else if ("points".equals(field)) {
            maximum = 256;
        } else if ("mean".equals(field) || "minimum".equals(field) || "maximum".equals(field)) {
            maximum = 255;
        } else if ("code_type".equals(field) || "codec".equals(field)
            || "manufacturer".equals(field)) {
            maximum = 255;
        } else if ("avg_qp".equals(field)) {
            maximum = 255;
        }
        return value < 0 || value > maximum ? -1 : value;
    }
}
