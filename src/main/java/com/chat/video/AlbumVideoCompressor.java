/*
 * Compresses album videos one at a time into H.264/AAC MP4 files with Media3 Transformer, reducing
 * the output height and choosing a bitrate from the source size. Each request reports back through
 * its callback with either the compressed file or the untouched source. The source is returned
 * when it is small, its size cannot be read, the export fails, or the result is not smaller.
 * enqueue and finish post to the main thread, so the queue and the running flag are only touched
 * there, and each finish starts the next queued job.
 */
package com.chat.video;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Clock;
import androidx.media3.effect.Presentation;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.transformer.Composition;
import androidx.media3.transformer.DefaultAssetLoaderFactory;
import androidx.media3.transformer.DefaultDecoderFactory;
import androidx.media3.transformer.DefaultEncoderFactory;
import androidx.media3.transformer.EditedMediaItem;
import androidx.media3.transformer.Effects;
import androidx.media3.transformer.EncoderSelector;
import androidx.media3.transformer.ExportException;
import androidx.media3.transformer.ExportResult;
import androidx.media3.transformer.Transformer;
import androidx.media3.transformer.VideoEncoderSettings;

import com.chat.base.endpoint.entity.VideoCompressMenu;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Queue;
import java.util.UUID;

final class AlbumVideoCompressor {
    private static final String TAG = "AlbumVideoCompress";
    /**
     * 1536 * 1024 = 1,572,864 bytes (1.5 MiB); files at or below this size are returned as they
     * are.
     */
    private static final long MIN_COMPRESS_BYTES = 1536 * 1024;
    /**
     * Cap on the output height for portrait sources; LANDSCAPE_MAX_HEIGHT is the cap when width is
     * at least height.
     */
    private static final int PORTRAIT_MAX_HEIGHT = 1280;
    private static final int LANDSCAPE_MAX_HEIGHT = 720;
    private static final int HD_BITRATE = 3_500_000;
    private static final int SD_BITRATE = 1_800_000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Queue<VideoCompressMenu> queue = new ArrayDeque<>();
    /**
     * True from the moment a job is taken off the queue until its finish runnable runs, so only
     * one Transformer export is in progress at a time.
     */
    private boolean running;

    AlbumVideoCompressor(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Callable from any thread; the offer and runNext run on the main thread, which keeps the
     * unsynchronized ArrayDeque and running on one thread.
     */
    void enqueue(@NonNull VideoCompressMenu menu) {
        mainHandler.post(() -> {
            queue.offer(menu);
            runNext();
        });
    }

    /**
     * Does nothing while a job is running or the queue is empty; finish calls this again to drain
     * the queue.
     */
    private void runNext() {
        if (running) return;
        VideoCompressMenu menu = queue.poll();
        if (menu == null) return;
        running = true;
        compress(menu);
    }

    private void compress(@NonNull VideoCompressMenu menu) {
        // A null sourcePath becomes an empty path, which fails isFile and falls through to
        // returning the source path uncompressed.
        File source = new File(menu.sourcePath == null ? "" : menu.sourcePath);
        if (!source.isFile() || source.length() <= MIN_COMPRESS_BYTES) {
            finish(menu, source.getAbsolutePath(), false);
            return;
        }
        VideoInfo info = readVideoInfo(source.getAbsolutePath());
        // Zero sizes come from readVideoInfo when metadata is missing, unparsable, or the
        // retriever throws.
        if (info.width <= 0 || info.height <= 0) {
            Log.w(TAG, "Cannot read source dimensions, using original: " + source.getAbsolutePath());
            finish(menu, source.getAbsolutePath(), false);
            return;
        }

        // Uses rotation-corrected sizes, so a phone clip stored as 1920x1080 with rotation 90
        // counts as portrait.
        boolean portrait = info.height > info.width;
        int maxShortEdge = portrait ? PORTRAIT_MAX_HEIGHT : LANDSCAPE_MAX_HEIGHT;
        // The source height is clamped, not the shorter side: landscape 1920x1080 gives 720,
        // portrait 1080x1920 gives 1280, and 640x480 keeps 480.
        int targetShortEdge = Math.min(info.height, maxShortEdge);
        // Rounds down to an even value because 4:2:0 video needs even dimensions (481 becomes
        // 480); the max keeps it at least 2.
        targetShortEdge -= targetShortEdge % 2;
        targetShortEdge = Math.max(2, targetShortEdge);
        // 1920x1080 uses HD_BITRATE because its longer side is at least 1280; 640x480 uses
        // SD_BITRATE.
        int bitrate = Math.max(info.width, info.height) >= 1280 ? HD_BITRATE : SD_BITRATE;
        // Created before the try so the catch block and both listener callbacks can delete a
        // partial or unused output.
        File output = createOutputFile();
        try {
            // Presentation scales the frame to this height and keeps the aspect ratio, so the
            // width follows from the source shape.
            Presentation presentation = Presentation.createForHeight(targetShortEdge);
            Effects effects = new Effects(Collections.emptyList(), Collections.singletonList(presentation));
            EditedMediaItem item = new EditedMediaItem.Builder(MediaItem.fromUri(Uri.fromFile(source)))
                    .setEffects(effects)
                    .build();

            DefaultEncoderFactory.Builder encoderFactoryBuilder = new DefaultEncoderFactory.Builder(context)
                    .setRequestedVideoEncoderSettings(new VideoEncoderSettings.Builder().setBitrate(bitrate).build())
                    .setEnableFallback(true);
            DefaultDecoderFactory.Builder decoderFactoryBuilder = new DefaultDecoderFactory.Builder(context)
                    .setEnableDecoderFallback(true);
            // On older devices, order OMX codecs ahead of the others.
            if (Build.VERSION.SDK_INT <= 28) {
                encoderFactoryBuilder.setVideoEncoderSelector(mimeType ->
                        ImmutableList.sortedCopyOf((first, second) ->
                                Integer.compare(codecPreference(first.getName()), codecPreference(second.getName())),
                                EncoderSelector.DEFAULT.selectEncoderInfos(mimeType)));
                // Copies the default decoder list into an ArrayList and sorts it; List.sort is
                // stable, so the default order within the OMX and non-OMX groups is kept.
                decoderFactoryBuilder.setMediaCodecSelector((mimeType, requiresSecureDecoder, requiresTunnelingDecoder) -> {
                    ArrayList<androidx.media3.exoplayer.mediacodec.MediaCodecInfo> decoders = new ArrayList<>(
                            MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder));
                    decoders.sort((first, second) -> Integer.compare(codecPreference(first.name), codecPreference(second.name)));
                    return decoders;
                });
            }
            DefaultEncoderFactory encoderFactory = encoderFactoryBuilder.build();
            DefaultDecoderFactory decoderFactory = decoderFactoryBuilder.build();
            DefaultAssetLoaderFactory assetLoaderFactory = new DefaultAssetLoaderFactory(
                    context, decoderFactory, Clock.DEFAULT, null);

            Transformer transformer = new Transformer.Builder(context)
                    .setAssetLoaderFactory(assetLoaderFactory)
                    .setEncoderFactory(encoderFactory)
                    .setVideoMimeType(MimeTypes.VIDEO_H264)
                    .setAudioMimeType(MimeTypes.AUDIO_AAC)
                    .addListener(new Transformer.Listener() {
                        @Override
                        public void onCompleted(@NonNull Composition composition, @NonNull ExportResult exportResult) {
                            long outputSize = output.isFile() ? output.length() : 0;
                            // A missing output counts as size 0; an empty or non-shrinking result
                            // is discarded and the source is sent back instead.
                            if (outputSize <= 0 || outputSize >= source.length()) {
                                deleteQuietly(output);
                                Log.i(TAG, "Compression was not smaller; using original " + source.length());
                                finish(menu, source.getAbsolutePath(), false);
                                return;
                            }
                            Log.i(TAG, "Compressed " + source.length() + " -> " + outputSize + " bytes, "
                                    + exportResult.width + "x" + exportResult.height);
                            finish(menu, output.getAbsolutePath(), true);
                        }

                        @Override
                        public void onError(@NonNull Composition composition, @NonNull ExportResult exportResult,
                                            @NonNull ExportException exportException) {
                            deleteQuietly(output);
                            Log.e(TAG, "Compression failed; using original", exportException);
                            finish(menu, source.getAbsolutePath(), false);
                        }
                    })
                    .build();
            // Returns at once; the result arrives later through onCompleted or onError, each of
            // which calls finish exactly once.
            transformer.start(item, output.getAbsolutePath());
        } catch (Exception e) {
            deleteQuietly(output);
            Log.e(TAG, "Cannot start compression; using original", e);
            finish(menu, source.getAbsolutePath(), false);
        }
    }

    @NonNull
    private File createOutputFile() {
        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // storage is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) dir = context.getFilesDir();
        File compressedDir = new File(dir, "compressed");
        // If the subdirectory cannot be created, the output goes straight into the internal files
        // directory.
        if (!compressedDir.exists() && !compressedDir.mkdirs()) {
            compressedDir = context.getFilesDir();
        }
        // A random UUID gives each job its own file name, so outputs from different jobs do not
        // overwrite each other.
        return new File(compressedDir, "album_" + UUID.randomUUID() + ".mp4");
    }

    @NonNull
    private VideoInfo readVideoInfo(@NonNull String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // Metadata width and height describe the stored frame; swapping them for 90 or 270
            // degrees gives the size as displayed.
            if (rotation == 90 || rotation == 270) {
                int tmp = width;
                width = height;
                height = tmp;
            }
            return new VideoInfo(width, height);
        } catch (Exception e) {
            Log.e(TAG, "Cannot inspect source video", e);
            // A (0, 0) result makes compress return the original file.
            return new VideoInfo(0, 0);
        } finally {
            // Release failures are swallowed so they cannot replace the returned VideoInfo.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private int parseInt(@Nullable String value) {
        // Null, empty and non-numeric metadata all map to 0, which compress treats as unknown.
        if (TextUtils.isEmpty(value)) return 0;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns 0 for names starting with "OMX." and 1 otherwise, so the codec selectors sort OMX
     * codecs first; a null name counts as non-OMX.
     */
    private static int codecPreference(@Nullable String codecName) {
        return codecName != null && codecName.startsWith("OMX.") ? 0 : 1;
    }

    /**
     * Posting keeps the callback and the queue handling on the main thread. The finally block
     * clears running and starts the next job before any exception from the callback leaves the
     * runnable.
     */
    private void finish(@NonNull VideoCompressMenu menu, @NonNull String path, boolean compressed) {
        mainHandler.post(() -> {
            try {
                if (menu.callback != null) {
                    menu.callback.onResult(path, compressed);
                }
            } finally {
                running = false;
                runNext();
            }
        });
    }

    /**
     * Ignores a null or missing file; a failed delete is only logged and leaves the file in place.
     */
    private void deleteQuietly(@Nullable File file) {
        if (file != null && file.exists() && !file.delete()) {
            Log.w(TAG, "Cannot delete unused output: " + file.getAbsolutePath());
        }
    }

    /**
     * Display-oriented width and height of the source; (0, 0) means the size could not be read.
     */
    private static final class VideoInfo {
        final int width;
        final int height;

        VideoInfo(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
