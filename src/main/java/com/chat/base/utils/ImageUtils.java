package com.chat.base.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.chat.base.net.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Images: download one as a bitmap, draw a view into one, and save one as a picture.
 */
public class ImageUtils {
    /**
     * Only one instance exists, reached through getInstance().
     */
    private ImageUtils() {
    }

    /**
     * Holder idiom: the instance is built on the first getInstance() call, and class loading makes
     * that thread-safe.
     */
    private static class ImageUtilsBinder {
        static final ImageUtils instance = new ImageUtils();
    }

    public static ImageUtils getInstance() {
        return ImageUtilsBinder.instance;
    }

    /** Loads the image at url off the main thread; the listener hears the bitmap, or null, on the main thread. */
    public void downloadImg(Context context, String url, IBitmapListener listener) {
        // A plain thread per call, because execute() blocks and must stay off the main thread.
        new Thread(() -> {
            Bitmap bitmap = null;
            // try-with-resources closes the response, and so frees its connection, on every path.
            try (Response response = OkHttpUtils.getInstance().getOkHttpClient()
                    .newCall(new Request.Builder().url(url).build()).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    byte[] bytes = response.body().bytes();
                    // decodeByteArray gives null for bytes that are not an image, so such a body
                    // also reaches the listener as null.
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            } catch (Exception e) {
                WKLogUtils.e("ImageUtils", "download failed: " + e.getMessage());
            }
            // An effectively final copy, so the lambda below can capture it.
            Bitmap result = bitmap;
            // Reached exactly once on every path: success, an HTTP failure or an exception.
            AndroidUtilities.runOnUIThread(() -> listener.onResult(result));
        }).start();
    }

    /** The view as drawn now, or null before it has a size. */
    public Bitmap loadBitmapFromView(View view) {
        // A view not yet laid out has width or height 0, and createBitmap throws for sizes of 0 or
        // less.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the bitmap as a JPEG, in the album (the pictures of the media store) when toAlbum, else
     * in the app's pictures folder; the listener hears where it went, or "" when saving failed.
     */
    public void saveBitmap(Context context, Bitmap bitmap, boolean toAlbum, ISaveListener listener) {
        // IMG_ followed by the milliseconds since the epoch.
        String name = "IMG_" + System.currentTimeMillis() + ".jpg";
        String saved = "";
        try {
            if (toAlbum) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                        // saved stays "" unless compress reports success. 95 is the JPEG quality
                        // out of 100.
                        if (out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) saved = uri.toString();
                    }
                }
            } else {
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
                try (OutputStream out = new FileOutputStream(file)) {
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) saved = file.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            WKLogUtils.e("ImageUtils", "save failed: " + e.getMessage());
        }
        // Runs on the caller's thread, after the stream is closed.
        listener.onResult(saved);
    }

    public interface IBitmapListener {
        void onResult(Bitmap bitmap);
    }

    public interface ISaveListener {
        void onResult(String path);
    }
}
