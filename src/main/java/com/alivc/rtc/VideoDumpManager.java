/*
 * Writes video frames to files for inspection. Callers copy a frame into a bounded queue, and a
 * single daemon worker drains it. Encoded frames go into one combined stream file per format,
 * paired with a text index. Each YUV sample goes to its own file inside a session directory, with
 * an info log. The worker flushes periodically, then closes everything and shuts its executor down
 * after an idle timeout; the next dump call starts a fresh worker. The file-state fields are
 * written by the worker and are also read or closed from caller threads.
 */
package com.alivc.rtc;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class VideoDumpManager {
    private static final String TAG = "VideoDumpManager";
    /**
     * After at least one frame has been written, the worker stops once no frame has arrived for
     * longer than this; before the first frame it waits without limit.
     */
    private static final long IDLE_TIMEOUT_MS = 5000;
    /**
     * Minimum gap between flushes while frames keep arriving.
     */
    private static final long FORCE_FLUSH_INTERVAL_MS = 2000;

    private final String mDumpDir;
    private static final String BASE_DIR = "/storage/emulated/0/artc_video_dump/";

    private final long mIdleTimeoutMs;
    private final long mForceFlushIntervalMs;

    /**
     * Open only while frames of currentStreamType arrive; a format change closes it and opens a
     * new pair of files.
     */
    private FileOutputStream combinedOutputStream;
    private String currentStreamFile;
    private String currentStreamType;

    // 帧数据队列
    private BlockingQueue<DumpFrame> frameQueue;
    /**
     * Once 200 frames are waiting, offer drops new ones, so producers never block.
     */
    private static final int QUEUE_SIZE = 200;

    private ExecutorService dumpExecutor;

    private PrintWriter pictureIdWriter;
    private String currentPictureIdFile;

    // YUV 相关
    private String currentYuvDir;
    private String currentYuvInfoFile;
    private PrintWriter yuvInfoWriter;
    /**
     * Id given to YUV samples without a positive pictureId; reset to 0 when a session starts.
     */
    private long sequenceId = 0;

    // 帧数据结构
    private static class DumpFrame {
        final byte[] data;
        final String format;
        final long pictureId;
        final int frameType;
        final int width;
        final int height;
        final long timestamp;
        final boolean isYuv;

        /**
         * The payload is cloned on the caller's thread, so later changes to the caller's array do
         * not affect the dump; timestamp is enqueue time.
         */
        DumpFrame(AliRtcEngine.AliRtcVideoEncodedData encodedData, String format) {
            this.data = encodedData.data.clone();
            this.format = format;
            this.pictureId = encodedData.pictureId;
            this.frameType = encodedData.frameType;
            this.width = encodedData.width;
            this.height = encodedData.height;
            this.timestamp = System.currentTimeMillis();
            this.isYuv = false;
        }

        /**
         * frameType is fixed at 0 here; pictureId decides both the session type and the file name.
         */
        DumpFrame(AliRtcEngine.AliRtcVideoSample sample, String format) {
            this.data = sample.data.clone();
            this.format = format;
            this.width = sample.width;
            this.height = sample.height;
            this.timestamp = System.currentTimeMillis();
            this.frameType = 0;
            this.isYuv = true;
            this.pictureId = sample.pictureId;
        }
    }

    public VideoDumpManager() {
        this(IDLE_TIMEOUT_MS, FORCE_FLUSH_INTERVAL_MS, BASE_DIR);
    }

    public VideoDumpManager(long idleTimeoutMs, long forceFlushIntervalMs, String dumpDir) {
        this.mIdleTimeoutMs = idleTimeoutMs;
        this.mForceFlushIntervalMs = forceFlushIntervalMs;
        // 确保目录以斜杠结尾
        this.mDumpDir = dumpDir.endsWith("/") ? dumpDir : dumpDir + "/";
        this.frameQueue = new LinkedBlockingQueue<>(QUEUE_SIZE);
        // A daemon thread, so a running worker does not keep the process alive.
        this.dumpExecutor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "ARTCVideoDumpThread");
            t.setDaemon(true);
            return t;
        });
        startDumpWorker();
    }

    private void closeAllFiles() {
        closeEncodedFiles();
        closeYuvFiles();
    }

    /**
     * Also clears the stream type, so the next encoded frame opens new files whatever its format.
     */
    private void closeEncodedFiles() {
        if (combinedOutputStream != null) {
            try {
                combinedOutputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Failed to close encoded file", e);
            }
            combinedOutputStream = null;
        }
        if (pictureIdWriter != null) {
            try {
                pictureIdWriter.close();
            } catch (Exception e) {
                Log.e(TAG, "Failed to close pictureId file", e);
            }
            pictureIdWriter = null;
        }
        if (currentStreamFile != null) {
            Log.i(TAG, "Closed encoded files: " + currentStreamFile);
        }
        currentStreamFile = null;
        currentPictureIdFile = null;
        currentStreamType = null;
    }

    private void closeYuvFiles() {
        if (yuvInfoWriter != null) {
            try {
                yuvInfoWriter.close();
            } catch (Exception e) {
                Log.e(TAG, "Failed to close YUV info file", e);
            }
            yuvInfoWriter = null;
        }
        if (currentYuvDir != null) {
            Log.i(TAG, "Closed YUV session: " + currentYuvDir);
        }
        currentYuvDir = null;
        currentYuvInfoFile = null;
    }

    private void createNewEncodedFiles(String streamType) {
        try {
            File dumpDir = new File(mDumpDir);
            // On failure nothing is opened, so the frame is skipped and each following frame
            // retries creation.
            if (!dumpDir.exists() && !dumpDir.mkdirs()) {
                Log.e(TAG, "Failed to create dump directory: " + mDumpDir);
                return;
            }

            String timestamp = String.valueOf(System.currentTimeMillis());
            // Both files share one millisecond timestamp, such as video_<ms>.h264 with
            // video_<ms>.txt.
            String baseName = "video_" + timestamp;
            currentStreamFile = mDumpDir + baseName + "." + streamType;
            combinedOutputStream = new FileOutputStream(currentStreamFile, false);

            currentPictureIdFile = mDumpDir + baseName + ".txt";
            pictureIdWriter = new PrintWriter(new FileWriter(currentPictureIdFile, false));
            pictureIdWriter.println("# PictureId,FrameType,Resolution,Timestamp");
            pictureIdWriter.flush();

            currentStreamType = streamType;
            Log.i(TAG, "Created encoded dump files: " + currentStreamFile);
        } catch (IOException e) {
            Log.e(TAG, "Failed to create encoded dump files", e);
            // A half-open pair, with the stream opened but the writer failed, is closed so
            // needNewEncodedFile reports true again.
            closeEncodedFiles();
        }
    }

    private void createNewYuvSession(String sessionType) {
        try {
            String timestamp = String.valueOf(System.currentTimeMillis());
            // The name takes the first frame's session type; later frames of the other type still
            // go into this directory until it is closed.
            currentYuvDir = mDumpDir + sessionType + "_yuv_" + timestamp + "/";
            File dir = new File(currentYuvDir);
            // On failure currentYuvDir stays set but the writer stays null, so this frame's file
            // write fails and the next frame tries a new session.
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e(TAG, "Failed to create YUV dump directory: " + currentYuvDir);
                return;
            }

            currentYuvInfoFile = currentYuvDir + "frame_info.txt";
            yuvInfoWriter = new PrintWriter(new FileWriter(currentYuvInfoFile, false));
            yuvInfoWriter.println("# FrameId,Type,Format,Resolution,DataSize,Timestamp");
            yuvInfoWriter.flush();

            // Generated ids run 1, 2, 3 within each session directory.
            sequenceId = 0;
            Log.i(TAG, "Created YUV dump session: " + currentYuvDir);
        } catch (IOException e) {
            Log.e(TAG, "Failed to create YUV dump session", e);
            closeYuvFiles();
        }
    }

    private void forceFlushAll() throws IOException {
        if (combinedOutputStream != null) {
            combinedOutputStream.flush();
            // sync pushes the encoded stream through to storage; the text writers are only
            // flushed.
            combinedOutputStream.getFD().sync();
        }
        if (pictureIdWriter != null) {
            pictureIdWriter.flush();
        }
        if (yuvInfoWriter != null) {
            yuvInfoWriter.flush();
        }
    }

    private boolean needNewEncodedFile(String streamType) {
        // A null stream covers both the first frame and a failed create; a switch such as h264 to
        // h265 also starts new files.
        return combinedOutputStream == null || !streamType.equals(currentStreamType);
    }

    private boolean needNewYuvSession() {
        return currentYuvDir == null || yuvInfoWriter == null;
    }

    private void restartWorker() {
        // Frames still queued for the stopped worker are discarded, not written.
        frameQueue.clear();
        dumpExecutor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "ARTCVideoDumpThread");
            t.setDaemon(true);
            return t;
        });
        startDumpWorker();
    }

    private void startDumpWorker() {
        dumpExecutor.submit(() -> {
            // Zero means no frame yet; both idle shutdown and the periodic flush wait for the
            // first frame.
            long lastFrameTime = 0;
            long lastFlushTime = 0;
            boolean needFlush = false;

            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // The one-second poll lets the loop check timers even without traffic, so idle
                    // shutdown comes up to about a second after the timeout.
                    DumpFrame frame = frameQueue.poll(1, TimeUnit.SECONDS);
                    long currentTime = System.currentTimeMillis();

                    if (frame != null) {
                        if (frame.isYuv) {
                            writeYuvFrameToFile(frame);
                        } else {
                            writeEncodedFrameToFile(frame);
                        }
                        lastFrameTime = currentTime;
                        needFlush = true;
                    } else {
                        // With the defaults and the last frame at 10000 ms, empty polls up to
                        // 15000 see gaps of at most 5000; the first poll after that closes the
                        // files and stops.
                        if (lastFrameTime > 0 && (currentTime - lastFrameTime) > mIdleTimeoutMs) {
                            Log.i(TAG, "Idle timeout, closing files and shutting down thread");
                            closeAllFiles();
                            // Marks the executor as shut down, so the next dumpFrame or
                            // dumpYuvFrame starts a new worker.
                            dumpExecutor.shutdown();
                            break;
                        }
                    }

                    // lastFlushTime starts at 0, so the first frame is flushed at once, then at
                    // most once per interval; after a failure needFlush stays true and the next
                    // pass retries.
                    if (needFlush && lastFrameTime > 0 && (currentTime - lastFlushTime) > mForceFlushIntervalMs) {
                        try {
                            forceFlushAll();
                            needFlush = false;
                            lastFlushTime = currentTime;
                        } catch (IOException e) {
                            Log.e(TAG, "Force flush failed", e);
                        }
                    }

                } catch (InterruptedException e) {
                    // forceStop's shutdownNow interrupts the poll and ends up here.
                    Log.i(TAG, "Dump worker interrupted");
                    break;
                } catch (Exception e) {
                    Log.e(TAG, "Dump worker error", e);
                }
            }

            // Runs on every loop exit; after the idle path the fields are already null, so this
            // second close does nothing.
            closeAllFiles();
            Log.i(TAG, "Dump worker thread terminated");
        });
    }

    private void writeEncodedFrameToFile(DumpFrame frame) {
        try {
            if (needNewEncodedFile(frame.format)) {
                closeEncodedFiles();
                createNewEncodedFiles(frame.format);
            }

            if (combinedOutputStream != null && pictureIdWriter != null) {
                combinedOutputStream.write(frame.data);
                combinedOutputStream.flush();

                // frameType 1 is written as I, every other value as P.
                String frameTypeStr = frame.frameType == 1 ? "I" : "P";
                pictureIdWriter.printf("%d,%s,%dx%d,%d%n",
                        frame.pictureId,
                        frameTypeStr,
                        frame.width,
                        frame.height,
                        frame.timestamp);
                pictureIdWriter.flush();
            }
        } catch (IOException e) {
            Log.e(TAG, "Write encoded frame failed", e);
            closeEncodedFiles();
        }
    }

    private void writeYuvFrameToFile(DumpFrame frame) {
        try {
            long frameId = frame.pictureId;
            String sessionType;

            // A non-positive pictureId marks a pre-encode sample that gets a generated id; a
            // positive one is decoded and keeps its own id.
            if (frameId <= 0) {
                sessionType = "pre_encode";
            } else {
                sessionType = "decoded";
            }

            if (needNewYuvSession()) {
                closeYuvFiles();
                createNewYuvSession(sessionType);
            }

            // 序号在会话创建（会重置序号）之后分配
            if (frameId <= 0) {
                frameId = ++sequenceId;
            }

            // Example: a 640x480 sample with id 7 becomes yuv420p_640x480_7.yuv; samples with the
            // same id and size share one file.
            String fileName = String.format("%s_%dx%d_%d.yuv",
                    frame.format,
                    frame.width,
                    frame.height,
                    frameId);
            String filePath = currentYuvDir + fileName;

            try (FileOutputStream fos = new FileOutputStream(filePath)) {
                fos.write(frame.data);
                fos.flush();
            }

            if (yuvInfoWriter != null) {
                yuvInfoWriter.printf("%d,%s,%dx%d,%d,%d%n",
                        frameId,
                        frame.format,
                        frame.width,
                        frame.height,
                        frame.data.length,
                        frame.timestamp);
                yuvInfoWriter.flush();
            }

        } catch (IOException e) {
            Log.e(TAG, "Write YUV frame failed", e);
            closeYuvFiles();
        }
    }

    public String dumpFrame(AliRtcEngine.AliRtcVideoEncodedData encodedData) {
        if (dumpExecutor.isShutdown()) {
            restartWorker();
        }

        // Format code 14 selects h265; any other code is written as h264.
        String format = encodedData.format == 14 ? "h265" : "h264";
        DumpFrame frame = new DumpFrame(encodedData, format);

        if (!frameQueue.offer(frame)) {
            Log.w(TAG, "Frame queue full, dropping encoded frame pictureId: " + encodedData.pictureId);
        }

        // Returns the worker's current file, which can lag this frame: null on the first call, and
        // the old name right after a format change.
        return currentStreamFile;
    }

    public String dumpYuvFrame(AliRtcEngine.AliRtcVideoSample videoSample) {
        if (dumpExecutor.isShutdown()) {
            restartWorker();
        }

        DumpFrame frame = new DumpFrame(videoSample, "yuv420p");

        if (!frameQueue.offer(frame)) {
            Log.w(TAG, "Frame queue full, dropping YUV frame");
        }

        // Like dumpFrame, this can be null or the previous session's directory until the worker
        // handles the frame.
        return currentYuvDir;
    }

    public void forceStop() {
        // shutdownNow interrupts the worker; files are then also closed on the caller's thread
        // without waiting for it.
        if (!dumpExecutor.isShutdown()) {
            dumpExecutor.shutdownNow();  // 立即停止线程
        }
        closeAllFiles();  // 立即关闭文件
    }

    public boolean isActive() {
        // False after idle timeout or forceStop; the next dump call makes it true again.
        return !dumpExecutor.isShutdown();
    }
}
