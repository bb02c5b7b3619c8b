package com.chat.base.media;

import android.content.Context;

import com.chat.base.utils.WKLogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The media trace events of the app, one JSON line each in a file of the app's files directory.
 */
public final class MediaTraceStore {
    private static final String FILE_NAME = "media_trace.log";
    /**
     * One store per process, so all writers share the lock of appendQuietly.
     */
    private static MediaTraceStore instance;
    private final File file;

    private MediaTraceStore(File file) {
        this.file = file;
    }

    public static synchronized MediaTraceStore get(Context context) {
        // The file location comes from the context of the first call only.
        if (instance == null) instance = new MediaTraceStore(new File(context.getFilesDir(), FILE_NAME));
        return instance;
    }

    /** Appends the event; a failure to write is logged and otherwise ignored. */
    public synchronized void appendQuietly(MediaTrace.Event event) {
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            // One newline-terminated JSON object per event, so the file reads back line by line.
            out.write((event.toJson().toString() + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException | org.json.JSONException e) {
            WKLogUtils.e("media trace not written: " + e.getMessage());
        }
    }
}
