/*
 * Draws a still placeholder picture, converts it once into an I420 byte frame, and pushes that
 * same frame to an AliRtcEngine external camera source every 200 ms on a private background
 * thread. image renders and converts the picture, start points the engine at the external source
 * and schedules the first push, and each push reschedules itself while its token still matches the
 * generation counter. stop, afterStop and close bump that counter, so any queued push sees a stale
 * token and returns. After 25 failed pushes in a row the loop stops itself on the caller's handler
 * and reports the last error code through Result.
 */
package com.chat.base.live;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.alivc.rtc.AliRtcEngine;

final class LivePlaceholderFrames {

    /**
     * Runs every push on the background thread, while handler is the caller's and only carries the
     * failure stop and Result callback.
     */
    private final Handler worker;
    private final Handler handler;
    private final HandlerThread thread;

    private int width = 1080;
    private int height = 1920;
    /**
     * Replaced whole by image and read once per push, so a push never mixes bytes from one frame
     * with the size of another.
     */
    private volatile FramePixels pixels;
    private volatile AliRtcEngine engine;
    private Result result;
    /**
     * Consecutive failed pushes, touched only on the worker thread and reset to zero by each
     * success and by start.
     */
    private int failures;
    /**
     * Each push chain carries the value it had at start; any later increment makes that chain
     * return at its next check.
     */
    private volatile long generation;

    LivePlaceholderFrames(Handler handler) {
        this.handler = handler;
        thread = new HandlerThread("live-placeholder");
        thread.start();
        worker = new Handler(thread.getLooper());
    }

    /**
     * Converts ARGB to planar I420 with the integer BT.601 limited-range formulas: a full Y plane,
     * then a quarter-size U plane, then V. For width 4 and height 2 the array has 12 bytes, and
     * pixel (2,0) writes U at 8+0+1=9 and V at 9+2=11.
     */
    private static byte[] yuv(Bitmap bitmap, int width, int height) {
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] yuv = new byte[pixelCount * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                yuv[y * width + x] = (byte) clamp(((66 * red + 129 * green + 25 * blue + 128) >> 8) + 16);
                // Chroma comes only from the top-left pixel of each 2x2 block, not an average.
                if ((y & 1) != 0 || (x & 1) != 0) {
                    continue;
                }
                int chroma = pixelCount + (y / 2) * (width / 2) + x / 2;
                yuv[chroma] = (byte) clamp(((-38 * red - 74 * green + 112 * blue + 128) >> 8) + 128);
                yuv[chroma + pixelCount / 4] =
                    (byte) clamp(((112 * red - 94 * green - 18 * blue + 128) >> 8) + 128);
            }
        }
        return yuv;
    }

    void image(Bitmap image, int width, int height) {
        // Even sizes keep the half-width chroma planes and the width/2 strides in push exact.
        if (width < 2 || height < 2 || width > 1920 || height > 1920 || width % 2 != 0 || height % 2 != 0) {
            throw new IllegalArgumentException("INVALID_CANVAS");
        }
        this.width = width;
        this.height = height;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.rgb(20, 37, 60));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (image != null) {
            // Fits the image inside the canvas and centers it; a 500x500 image on 1080x1920 gets
            // scale 2.16, becomes 1080x1080 and starts 420 pixels from the top.
            float scale = Math.min(width / (float) image.getWidth(), height / (float) image.getHeight());
            float scaledWidth = image.getWidth() * scale;
            float scaledHeight = image.getHeight() * scale;
            canvas.drawBitmap(
                image,
                null,
                new RectF((width - scaledWidth) / 2, (height - scaledHeight) / 2,
                    (width + scaledWidth) / 2, (height + scaledHeight) / 2),
                paint);
        } else {
            paint.setColor(Color.WHITE);
            paint.setTextSize(Math.max(20, width / 12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("\u4f17\u6838\u76f4\u64ad", width / 2f, height / 2f, paint);
        }
        pixels = new FramePixels(yuv(frame, width, height), width, height);
        // Only the temporary canvas bitmap is recycled; the caller's image is left alone.
        frame.recycle();
    }

    void start(AliRtcEngine engine, Result result) {
        // Ends any earlier loop first so two push chains never run at once.
        stop();
        this.engine = engine;
        this.result = result;
        failures = 0;
        // Without a prior image call a default placeholder is built at the current size, 1080x1920
        // at first.
        if (pixels == null) {
            image(null, width, height);
        }
        engine.setExternalVideoSource(true, false, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera,
            AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeFill);
        long token = ++generation;
        worker.post(() -> push(token));
    }

    private void push(long token) {
        if (token != generation || engine == null) {
            return;
        }
        AliRtcEngine activeEngine = engine;
        FramePixels frame = pixels;
        byte[] bytes = frame.bytes;
        int frameWidth = frame.width;
        int frameHeight = frame.height;
        Result activeResult = result;
        AliRtcEngine.AliRtcRawDataFrame videoFrame = new AliRtcEngine.AliRtcRawDataFrame();
        videoFrame.format = AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatI420;
        videoFrame.width = frameWidth;
        videoFrame.height = frameHeight;
        videoFrame.frame = bytes;
        // Row strides per plane: Y is width bytes, U and V are width/2; the fourth entry is
        // unused.
        videoFrame.lineSize = new int[] {frameWidth, frameWidth / 2, frameWidth / 2, 0};
        videoFrame.videoFrameLength = bytes.length;
        videoFrame.timestamp = SystemClock.elapsedRealtime();
        videoFrame.rotation = 0;
        // A stop between the snapshot and here skips the engine call.
        if (token != generation || activeEngine == null) {
            return;
        }
        int code = activeEngine.pushExternalVideoFrame(
            videoFrame, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        if (token != generation) {
            return;
        }
        // At 200 ms a step, 25 consecutive failures is roughly five seconds of errors.
        if (code == 0) {
            failures = 0;
        } else if (++failures >= 25) {
            handler.post(() -> {
                // Checked again on the handler thread so a restart queued before this runs is not
                // undone.
                if (token == generation) {
                    stop();
                    if (activeResult != null) {
                        activeResult.frame(code);
                    }
                }
            });
            return;
        }
        worker.postDelayed(() -> push(token), 200);
    }

    /**
     * Leaves the thread running; only the token and references change, so start can be called
     * again.
     */
    void stop() {
        generation++;
        engine = null;
        result = null;
    }

    /**
     * The action is queued on the worker thread, so it runs after any push already executing there
     * has finished.
     */
    void afterStop(Runnable action) {
        stop();
        worker.post(action);
    }

    boolean active() {
        return engine != null;
    }

    void close() {
        stop();
        // Lets already-due messages finish, then ends the thread; later posts to worker are not
        // run, so the object cannot be restarted.
        thread.quitSafely();
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    private static final class FramePixels {

        final byte[] bytes;
        final int width;
        final int height;

        FramePixels(byte[] bytes, int width, int height) {
            this.bytes = bytes;
            this.width = width;
            this.height = height;
        }
    }

    interface Result {

        void frame(int code);
    }
}
