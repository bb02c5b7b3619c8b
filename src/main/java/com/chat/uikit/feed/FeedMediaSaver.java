/*
 * Downloads one feed image or video at a time into a private cache file, then either copies it
 * into the device gallery or hands it to a preview listener. begin validates the request and
 * records the single active Save, download runs a progress dialog and a 250 ms watchdog, and the
 * downloader's success callback moves the gallery copy or preview check onto a background IO
 * thread. Every stage re-checks current(save), and FeedSaveJob's state decides whether cancel,
 * fail or commit wins. detach clears the active slot, dialog, watchdog and, optionally, the
 * cache-file lease.
 */
package com.chat.uikit.feed;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import com.chat.base.config.WKApiConfig;
import com.chat.base.config.WKConfig;
import com.chat.base.net.ud.WKDownloader;
import com.chat.base.net.ud.WKProgressManager;
import com.chat.base.utils.MediaPreviewFiles;
import com.chat.base.utils.WKToastUtils;
import com.chat.base.utils.permission.PermissionInterceptor;
import com.chat.uikit.social.SocialVideoCard;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FeedMediaSaver {
    /**
     * Called on the main thread with the downloaded cache file, whether it was judged to be video,
     * and the lease id registered for that file; after a successful preview the saver detaches
     * without releasing that lease.
     */
    public interface Preview {
        void onReady(File file, boolean video, String leaseId);
    }

    /**
     * One static worker shared by all saver instances, so gallery copies and preview checks run
     * one after another off the main thread.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();
    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Registered with WKConfig only while a save is active; the check runs on the main thread
     * through the handler and abandons the save once current() no longer holds, for example after
     * a session switch.
     */
    private final Runnable sessionChanged = () -> main.post(() -> {
        Save current = this.active;
        if (current != null && !current(current)) abandon(current);
    });
    /**
     * At most one save is in flight; a non-null value makes begin refuse new requests. Volatile
     * because the IO thread reads it through current().
     */
    private volatile Save active;

    public FeedMediaSaver(Activity activity) { this.activity = activity; }

    public void save(FeedItem item, String rawUrl, boolean video) { begin(item, rawUrl, video, null); }

    /**
     * Preview passes an empty FeedItem, so its expiry fields stay null and 0, and always takes the
     * video path, which means the 128 MB size cap applies.
     */
    public void preview(String rawUrl, Preview listener) { begin(new FeedItem(), rawUrl, true, listener); }

    private void begin(FeedItem item, String rawUrl, boolean video, Preview listener) {
        if (active != null) {
            WKToastUtils.getInstance().showToastNormal("正在保存，请先完成或取消");
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) return;
        if (SocialVideoCard.expired(item.media_status, item.media_expires_at)) {
            WKToastUtils.getInstance().showToastFail("媒体已超过保存期限");
            return;
        }
        String url = WKApiConfig.getShowUrl(rawUrl);
        if (!FeedMediaPolicy.allowed(url)) {
            WKToastUtils.getInstance().showToastFail("仅支持保存官方快讯媒体，当前媒体链接不可保存");
            return;
        }
        // Downloads go to a private cache subfolder; a failed mkdirs is reported as lack of space.
        File directory = new File(activity.getCacheDir(), "feed-save");
        if (!directory.isDirectory() && !directory.mkdirs()) {
            WKToastUtils.getInstance().showToastFail("没有足够空间保存媒体");
            return;
        }
        // Leftover files in the folder are cleaned before a new file is registered as a lease.
        MediaPreviewFiles.cleanupOrphans(directory);
        // A random name with a .download suffix keeps attempts apart; the session generation is
        // captured here so later checks can detect a session switch.
        Save save = new Save(item, url, new File(directory, UUID.randomUUID() + ".download"), video,
                WKConfig.getInstance().getSessionGeneration(), listener);
        // Set before any permission prompt, so a second tap while the prompt is up is refused.
        active = save;
        WKConfig.getInstance().addBusinessSessionListener(sessionChanged);
        // Only gallery saves below Android 10 need the storage write permission; from Q on the
        // MediaStore insert is used instead, and previews never touch shared storage.
        if (listener == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            XXPermissions.with(activity).permission("android.permission.WRITE_EXTERNAL_STORAGE")
                    .interceptor(new PermissionInterceptor("将所选快讯媒体保存到手机相册"))
                    .request(new OnPermissionCallback() {
                        @Override public void onGranted(List<String> permissions, boolean all) {
                            // Re-checked because the session or activity may have changed while
                            // the permission prompt was open.
                            if (all && current(save)) download(save);
                            else fail(save, "未获得相册保存权限");
                        }
                        @Override public void onDenied(List<String> permissions, boolean quick) {
                            fail(save, "未获得相册保存权限");
                        }
                    });
        } else download(save);
    }

    private void download(Save save) {
        // A stale save is discarded without a toast rather than failed.
        if (!current(save)) { discard(save); return; }
        save.dialog = new AlertDialog.Builder(activity)
                .setTitle(save.preview != null ? "打开收藏媒体" : save.video ? "保存视频" : "保存图片")
                .setMessage("下载中 0%").setNegativeButton("取消", (d, w) -> cancel())
                .setCancelable(true).create();
        save.dialog.setOnCancelListener(d -> cancel());
        save.dialog.show();
        // Two-minute budget on the monotonic clock, enforced by both the watchdog and each
        // progress callback.
        save.deadline = SystemClock.elapsedRealtime() + 120_000L;
        // Reschedules itself every 250 ms until checkBudget returns false, so a stalled download
        // with no progress callbacks still hits the time and size limits.
        save.monitor = () -> { if (checkBudget(save)) main.postDelayed(save.monitor, 250L); };
        main.postDelayed(save.monitor, 250L);
        WKDownloader.Companion.getInstance().download(save.url, save.file.getAbsolutePath(), new WKProgressManager.IProgress() {
            @Override public void onProgress(Object tag, int percent) {
                // Progress that arrives after a cancel or failure is ignored.
                if (!save.job.downloading() || !checkBudget(save)) return;
                // An out-of-range percent such as -1 shows only the byte count; in-range values
                // pass through job.progress so the shown percentage never drops.
                String show = percent >= 0 && percent <= 100 ? " · " + save.job.progress(percent) + "%" : "";
                save.dialog.setMessage("下载中 " + (save.file.length() / 1024L) + " KB" + show);
            }
            @Override public void onSuccess(Object tag, String path) {
                // A success that arrives after cancel or failure only removes the leftover file.
                if (!save.job.downloading()) { cleanupLatePartial(save); return; }
                // beginSave succeeds only from DOWNLOADING, so at most one success reaches the IO
                // thread.
                if (!checkBudget(save) || !save.job.beginSave()) return;
                save.dialog.setMessage(save.preview == null ? "正在写入相册，可取消" : "正在准备预览，可取消");
                IO.execute(() -> { if (save.preview == null) store(save); else preparePreview(save); });
            }
            @Override public void onFail(Object tag, String ignored) {
                if (save.job.downloading()) fail(save, "下载失败，请稍后重试"); else cleanupLatePartial(save);
            }
        });
    }

    private void preparePreview(Save save) {
        try {
            // A stale save, a missing file or an empty file all land in the catch and are reported
            // through fail on the main thread.
            if (!current(save) || !save.file.isFile() || save.file.length() == 0L) throw new IOException();
            // Anything that does not decode as an image is treated as video
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Reads only the header; a width or height of 0 or less means no image decoder
            // accepted the file.
            BitmapFactory.decodeFile(save.file.getAbsolutePath(), options);
            boolean video = options.outWidth <= 0 || options.outHeight <= 0;
            if (video) {
                android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
                try {
                    retriever.setDataSource(save.file.getAbsolutePath());
                    String duration = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // A video must report a positive duration; missing or unparseable metadata
                    // also fails, because a NumberFormatException is caught by the outer handler.
                    if (duration == null || Long.parseLong(duration) <= 0L) throw new IOException();
                } finally { retriever.release(); }
            }
            main.post(() -> {
                try {
                    // commit calls onReady only while the job is SAVING and still current,
                    // otherwise the save is abandoned; on success the lease is kept, and an
                    // exception thrown by the listener is reported as a failure.
                    if (!save.job.commit(() -> current(save), () -> save.preview.onReady(save.file, video, save.leaseId))) abandon(save);
                    else detach(save, false);
                } catch (Exception ignored) { fail(save, "媒体暂时无法预览，请重试"); }
            });
        } catch (Exception ignored) { main.post(() -> fail(save, "媒体暂时无法预览，请重试")); }
    }

    private void cleanupLatePartial(Save save) {
        // The partial file is deleted only once the job has ended and MediaPreviewFiles no longer
        // tracks it.
        if (!save.job.active() && !MediaPreviewFiles.isTracked(save.file)) save.file.delete();
    }

    /**
     * Returns false for any save that is not the active, running one; otherwise it abandons stale
     * saves and fails saves over the size cap or past the deadline. For example, a 140 MB video
     * fails because 128 × 1048576 is 134217728 bytes.
     */
    private boolean checkBudget(Save save) {
        if (active != save || !save.job.active()) return false;
        if (!current(save)) { abandon(save); return false; }
        long maximum = (save.video ? 128L : 32L) * 1048576L;
        if (save.file.length() > maximum) { fail(save, save.video ? "视频超过128MB保存上限" : "图片超过32MB保存上限"); return false; }
        if (SystemClock.elapsedRealtime() >= save.deadline) { fail(save, "保存超时，请检查网络后重试"); return false; }
        return true;
    }

    /**
     * All conditions must hold; this is called from both the main thread and the IO thread.
     */
    private boolean current(Save save) {
        return active == save && save.job.active() && !activity.isFinishing() && !activity.isDestroyed()
                && save.generation == WKConfig.getInstance().getSessionGeneration()
                && !SocialVideoCard.expired(save.item.media_status, save.item.media_expires_at);
    }

    /**
     * job.cancel succeeds only while downloading or saving, so repeated cancels and cancels after
     * completion do nothing. Wired to the dialog's button and to back-press.
     */
    public void cancel() {
        Save save = active;
        if (save == null || !save.job.cancel()) return;
        WKDownloader.Companion.getInstance().cancel(save.url, save.file.getAbsolutePath());
        discard(save);
        if (!activity.isFinishing() && !activity.isDestroyed()) WKToastUtils.getInstance().showToastNormal("已取消保存");
    }

    /**
     * Same teardown as cancel, but with no toast.
     */
    public void cancelQuietly() {
        Save save = active;
        if (save != null) abandon(save);
    }

    /**
     * The result of job.cancel is ignored, so teardown happens even if the job has already left
     * the active states.
     */
    private void abandon(Save save) {
        save.job.cancel();
        WKDownloader.Companion.getInstance().cancel(save.url, save.file.getAbsolutePath());
        discard(save);
    }

    /**
     * Runs on the IO thread: validates the file by type, copies it into a new gallery entry, and
     * publishes it only through commit. Before commit, any failure removes the half-written entry,
     * and the cache file is deleted in every case.
     */
    private void store(Save save) {
        boolean stored = false;
        Uri pendingUri = null;
        File mediaFile = null;
        try {
            if (!current(save) || !save.file.isFile() || save.file.length() == 0L) throw new IOException();
            String mime, extension;
            // Videos are always saved with the MP4 MIME type and extension; the only content check
            // is a positive duration.
            if (save.video) {
                mime = "video/mp4"; extension = ".mp4";
                android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
                try {
                    retriever.setDataSource(save.file.getAbsolutePath());
                    String duration = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (duration == null || Long.parseLong(duration) <= 0L) throw new IOException();
                } finally { retriever.release(); }
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(save.file.getAbsolutePath(), options);
                if (options.outWidth <= 0 || options.outHeight <= 0 || options.outMimeType == null) throw new IOException();
                mime = options.outMimeType;
                // The extension follows the decoded MIME type; anything other than PNG, WebP or
                // GIF, such as image/jpeg, gets .jpg.
                extension = mime.equals("image/png") ? ".png" : mime.equals("image/webp") ? ".webp"
                        : mime.equals("image/gif") ? ".gif" : ".jpg";
            }
            // A random UUID in the display name keeps repeated saves of the same media from
            // colliding.
            String name = "快讯_" + UUID.randomUUID() + extension;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Insert as pending and publish only once the copy has been committed
                ContentValues pending = new ContentValues();
                pending.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                pending.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                pending.put(MediaStore.MediaColumns.RELATIVE_PATH, (save.video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES) + "/快讯");
                pending.put(MediaStore.MediaColumns.IS_PENDING, 1);
                pendingUri = activity.getContentResolver().insert(save.video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pending);
                if (pendingUri == null) throw new IOException();
                try (OutputStream out = activity.getContentResolver().openOutputStream(pendingUri)) { copy(save, out); }
                Uri insertedUri = pendingUri;
                // Clearing IS_PENDING inside commit ties publication and the DONE state together
                // under the job lock. An update count other than 1 throws, leaving stored false so
                // the entry is deleted.
                stored = save.job.commit(() -> current(save), () -> {
                    ContentValues values = new ContentValues(); values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    if (activity.getContentResolver().update(insertedUri, values, null, null) != 1) throw new IllegalStateException();
                });
            } else {
                // Below Q the file is written straight into a public Movies or Pictures subfolder,
                // which relies on the permission requested in begin.
                File directory = new File(Environment.getExternalStoragePublicDirectory(save.video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES), "快讯");
                if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException();
                mediaFile = new File(directory, name);
                try (OutputStream out = new FileOutputStream(mediaFile)) { copy(save, out); }
                String scannedPath = mediaFile.getAbsolutePath();
                String scannedMime = mime;
                // The media scan starts only on commit, so the gallery indexes a finished file.
                stored = save.job.commit(() -> current(save), () -> android.media.MediaScannerConnection.scanFile(activity, new String[]{scannedPath}, new String[]{scannedMime}, null));
            }
            if (!stored) throw new IOException();
            // Success teardown runs on the main thread; the toast is skipped if the activity is
            // gone or the session changed.
            main.post(() -> {
                if (active != save) return;
                discard(save);
                if (!activity.isFinishing() && !activity.isDestroyed() && save.generation == WKConfig.getInstance().getSessionGeneration())
                    WKToastUtils.getInstance().showToastNormal("已保存到手机相册");
            });
        } catch (Exception ignored) {
            // Once committed, the gallery entry is kept even if a later step throws.
            if (!stored) {
                if (pendingUri != null) try { activity.getContentResolver().delete(pendingUri, null, null); } catch (Exception ignored2) {}
                if (mediaFile != null) mediaFile.delete();
            }
            main.post(() -> fail(save, "保存失败，请检查相册权限和手机空间后重试"));
        } finally { save.file.delete(); }
    }

    /**
     * Checks currency before writing each 16 KB chunk, so a cancel or session change stops a large
     * copy partway through; a null stream counts as an I/O error.
     */
    private void copy(Save save, OutputStream out) throws IOException {
        if (out == null) throw new IOException();
        try (FileInputStream input = new FileInputStream(save.file)) {
            byte[] buffer = new byte[16384];
            for (int n; (n = input.read(buffer)) != -1;) {
                if (!current(save)) throw new IOException();
                out.write(buffer, 0, n);
            }
            out.flush();
        }
    }

    /**
     * Does nothing unless this save is still active, so only the first failure is reported; the
     * toast is suppressed after a session change.
     */
    private void fail(Save save, String message) {
        if (active != save) return;
        save.job.fail();
        WKDownloader.Companion.getInstance().cancel(save.url, save.file.getAbsolutePath());
        discard(save);
        if (!activity.isFinishing() && !activity.isDestroyed() && save.generation == WKConfig.getInstance().getSessionGeneration())
            WKToastUtils.getInstance().showToastFail(message);
    }

    private void discard(Save save) { detach(save, true); }

    /**
     * Only the active save clears the slot and unregisters the session listener; the watchdog,
     * dialog and, when releaseLease is true, the lease are cleaned up for any save.
     */
    private void detach(Save save, boolean releaseLease) {
        if (active == save) {
            active = null;
            WKConfig.getInstance().removeBusinessSessionListener(sessionChanged);
        }
        if (save.monitor != null) main.removeCallbacks(save.monitor);
        if (save.dialog != null) save.dialog.dismiss();
        if (releaseLease) MediaPreviewFiles.release(save.leaseId);
    }

    /**
     * Per-attempt record; registering the cache file in the constructor yields the leaseId that
     * detach later releases or keeps.
     */
    private static final class Save {
        final FeedItem item; final String url; final File file; final boolean video; final long generation; final Preview preview;
        final String leaseId; final FeedSaveJob job = new FeedSaveJob();
        /**
         * Assigned in download on the main thread; monitor and dialog stay null if the save ends
         * before download runs.
         */
        AlertDialog dialog; Runnable monitor; long deadline;
        Save(FeedItem item, String url, File file, boolean video, long generation, Preview preview) {
            this.item = item; this.url = url; this.file = file; this.video = video; this.generation = generation;
            this.preview = preview; leaseId = MediaPreviewFiles.register(file);
        }
    }
}
