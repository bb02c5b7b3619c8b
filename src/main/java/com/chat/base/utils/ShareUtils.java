/*
 * Shares files, images and text through the system share chooser. A document URL is downloaded
 * with OkHttp into the app's external documents directory unless a file of that name is already
 * there, then shared on the UI thread through FileProvider; an image URL is decoded by Glide,
 * re-encoded as JPEG into the cache "images" directory and shared the same way. childFile() guards
 * both paths so a name taken from the URL can only resolve to a direct child of the target
 * directory.
 */
package com.chat.base.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chat.base.R;
import com.chat.base.WKBaseApplication;
import com.luck.picture.lib.thread.PictureThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.function.BooleanSupplier;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ShareUtils {

    /**
     * Called from OkHttp's callback thread, not the UI thread, so implementations must post any UI
     * work.
     */
    interface DownloadCallback {
        void onDownloadSuccess(File file);
        void onDownloadFailed(IOException e);
    }

    /**
     * 下载pdf文件
     */
    private static void downloadPdf(String url, File destinationFile, DownloadCallback callback) {
        // A new client is built for each download; the request runs asynchronously and this method
        // returns at once.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                callback.onDownloadFailed(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Non-2xx responses report a generic IOException and never create the file.
                if (response.isSuccessful()) {
                    try (InputStream inputStream = response.body().byteStream();
                    FileOutputStream outputStream = new FileOutputStream(destinationFile)) {
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                    } catch (IOException e) {
                        // Removes a partial file so the exists() check in downloadAndShareFile()
                        // does not later share it as complete.
                        destinationFile.delete();
                        callback.onDownloadFailed(e);
                        return;
                    }
                    callback.onDownloadSuccess(destinationFile);
                } else {
                    callback.onDownloadFailed(new IOException("Failed to download file"));
                }
            }
        });
    }

    /**
     * 下载pdf文件后分享
     */
    public static void downloadAndShareFile(Context context, String url) {
        String[] urlParts = url.split("/");
        String fileName = urlParts[urlParts.length - 1];
        File destinationFile = childFile(
                context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                fileName);
        // Null when the name would not be a direct child of the documents directory, such as "..";
        // nothing is shared then.
        if (destinationFile == null) {
            return;
        }
        // A file already present under that name is shared as is, without downloading again.
        if (destinationFile.exists()) {
            shareOrOpenPdf(context, destinationFile);
        } else {
            downloadPdf(url, destinationFile, new DownloadCallback() {
                @Override
                public void onDownloadSuccess(File file) {
                    // Both callbacks switch to the UI thread before starting activities or showing
                    // a toast.
                    PictureThreadUtils.runOnUiThread(() -> shareOrOpenPdf(context, file));
                }

                @Override
                public void onDownloadFailed(IOException e) {
                    PictureThreadUtils.runOnUiThread(() ->
                            Toast.makeText(context,
                                    context.getString(R.string.toast_file_download_failed,
                                            e.getMessage()),
                                    Toast.LENGTH_LONG).show()
                    );
                }
            });
        }
    }

    /**
     * 分享PDF文件
     */
    private static void shareOrOpenPdf(Context context, File pdfFile) {
        if (!pdfFile.exists()) return;

        // The authority must match the FileProvider declared for the app; this one comes from the
        // application's packageName field, while shareImage() uses context.getPackageName().
        String authority = WKBaseApplication.getInstance().packageName + ".fileProvider";
        Log.d("AUTHORITY", "Authority: " + authority);

        // 生成 FileProvider URI
        Uri pdfUri = FileProvider.getUriForFile(context, authority, pdfFile);


        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/*");  // 设置分享类型
        shareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);  // 添加文件
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  // 临时权限
        Intent chooserIntent = Intent.createChooser(shareIntent, context.getString(R.string.chooser_share_file));
        // The chooser is launched in a new task so any Context, including the application, can
        // start it.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);

    }

    public static void shareText(Context context, String text) {
        // Create a sharing intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text); // Set the message to be shared

        // Create a chooser to display system share options
        Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string.chooser_share_to));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Ensure the Activity can start outside its Task
        context.startActivity(chooser);
    }

    /**
     * 下载图片后分享
     */
    public static void downloadAndShareImage(Context context, String imageUrl) {
        // Without an access check the image is always shared once loaded.
        downloadAndShareImage(context, imageUrl, () -> true);
    }

    public static void downloadAndShareImage(Context context, String imageUrl, BooleanSupplier canAccess) {
        // Access is checked before the load and again when the bitmap arrives, since it may change
        // while the image downloads.
        if (!canAccess.getAsBoolean()) return;

        Glide.with(context)
                .asBitmap()
                .load(imageUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (!canAccess.getAsBoolean()) return;

                        // Save the image to a temporary file
                        String[] urlParts = imageUrl.split("/");
                        // Same last-segment naming as downloadAndShareFile(), so two URLs ending
                        // in the same name write to one cache file.
                        String fileName = urlParts[urlParts.length - 1];
                        File imageFile = saveBitmapToCache(context, resource, fileName);
                        // Null means the name would escape the cache images directory; nothing is
                        // shared.
                        if (imageFile == null) return;

                        shareImage(context, imageFile);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * 保存图片到缓存目录
     */
    private static File saveBitmapToCache(Context context, Bitmap bitmap,String fileName) {
        File imagesFolder = new File(context.getCacheDir(), "images");
        if (!imagesFolder.exists()) {
            imagesFolder.mkdirs();
        }
        long  currentTime = new Date().getTime();
        File imageFile = childFile(imagesFolder, fileName);
        if (imageFile == null) {
            return null;
        }
        // Overwrites any existing file of that name; the bitmap is always written as JPEG at
        // quality 100, whatever the name's extension.
        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageFile;
    }

    /**
     * 返回目录下的文件，文件名不是该目录的直接子项时返回 null
     */
    @Nullable
    private static File childFile(@Nullable File dir, String name) {
        // With a null dir, File(null, name) resolves against the working directory, which is also
        // used as the base below.
        File file = new File(dir, name);
        try {
            File base = dir == null ? new File("").getCanonicalFile() : dir.getCanonicalFile();
            // Canonical paths resolve ".." and links, e.g. dir/a/b has parent dir/a and dir/.. has
            // the parent of dir, so both are rejected; only dir/name passes.
            File parent = file.getCanonicalFile().getParentFile();
            if (parent != null && parent.equals(base)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 分享图片
     */
    private static void shareImage(Context context, File imageFile) {
        if (!imageFile.exists()) {
            Log.e("ShareImage", "Image file does not exist");
            return; // 如果文件不存在，提前返回
        }

        String authority = context.getPackageName() + ".fileProvider";
        Log.d("AUTHORITY", "Authority: " + authority);

        // getUriForFile only maps files under paths the provider is configured for, so the cache
        // images folder must be one of them.
        Uri imageUri = FileProvider.getUriForFile(context, authority, imageFile);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");  // 设置分享类型
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);  // 添加文件
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  // 临时权限
        Intent chooserIntent = Intent.createChooser(shareIntent, context.getString(R.string.chooser_share_to));
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);
    }
}
