/*
 * Lets the user pick images or videos through the system picker and copies each chosen item into
 * the app cache before handing file paths back. launch adds a headless fragment whose onCreate
 * starts the Photo Picker on Android 13 and later, or the document chooser below that.
 * onActivityResult gathers the returned URIs and copies them on a worker thread, writing each step
 * to the media trace store. Outcomes reach the caller through Callback; the fragment removes
 * itself and drops the callback before calling it, so each launch reports at most once.
 */
package com.chat.base.glide;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.chat.base.media.MediaImportOutcome;
import com.chat.base.media.MediaTrace;
import com.chat.base.media.MediaTraceStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统图片选择器封装。
 * <p>
 * Android 13+ 优先使用 Photo Picker；Android 12 及更低版本使用系统文档选择器。两条路径都只返回
 * URI，这里统一复制到 app cache。
 */
public final class SystemPhotoPickerFragment extends Fragment {
    private static final int REQUEST_PICK_IMAGES = 9107;
    /**
     * Only this value goes into the saved state; mimeType and callback are plain fields, so a
     * restored instance has them unset and its finish paths skip the callback.
     */
    private static final String KEY_MAX_SELECT_NUM = "max_select_num";

    private ChooseMimeType mimeType;
    private int maxSelectNum;
    private Callback callback;
    /**
     * Set once the picker intent has been started, so a repeated onCreate on the same instance
     * does not open a second picker.
     */
    private boolean launched;

    interface Callback {
        void onResult(List<ChooseResult> result);

        void onCancel();

        /**
         * Implementers that only handle onCancel still get notified when every import fails.
         */
        default void onImportError(String traceId, String reason) {
            onCancel();
        }
    }

    /**
     * Probes with the same action the launcher would use; below Android 13 it checks resolution
     * with an image type only.
     */
    static boolean isAvailable(Activity activity) {
        String action = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? MediaStore.ACTION_PICK_IMAGES
                : Intent.ACTION_GET_CONTENT;
        Intent intent = new Intent(action);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        }
        return intent.resolveActivity(activity.getPackageManager()) != null;
    }

    static void launch(FragmentActivity activity, int maxSelectNum, ChooseMimeType mimeType, Callback callback) {
        SystemPhotoPickerFragment fragment = new SystemPhotoPickerFragment();
        // Zero or negative limits become 1, which means single selection in onCreate.
        fragment.maxSelectNum = Math.max(1, maxSelectNum);
        fragment.mimeType = mimeType;
        fragment.callback = callback;
        activity.getSupportFragmentManager()
                .beginTransaction()
                .add(fragment, "system_photo_picker_" + System.nanoTime())
                .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guards against a second launch when onCreate runs again for this same instance, or for
        // an instance restored after recreation whose picker is already open.
        if (savedInstanceState != null) {
            maxSelectNum = savedInstanceState.getInt(KEY_MAX_SELECT_NUM, 1);
        }
        if (launched || savedInstanceState != null) {
            return;
        }
        launched = true;
        boolean usePhotoPicker = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
        Intent intent = new Intent(usePhotoPicker ? MediaStore.ACTION_PICK_IMAGES : Intent.ACTION_GET_CONTENT);
        if (!usePhotoPicker) {
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        // With the Photo Picker no type is set, so it applies no MIME filter; the document chooser
        // needs the wildcard type plus EXTRA_MIME_TYPES to offer both images and videos.
        if (mimeType == ChooseMimeType.all) {
            if (!usePhotoPicker) {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            }
        } else {
            intent.setType(mimeType == ChooseMimeType.video ? "video/*" : "image/*");
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (maxSelectNum > 1) {
            if (usePhotoPicker) {
                // The requested count is clamped to the platform limit, e.g. 50 requested with a
                // limit of 100 sends 50. With a limit of 1 no extra is added, so the picker stays
                // in single mode.
                int systemLimit = MediaStore.getPickImagesMaxLimit();
                intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, Math.min(maxSelectNum, systemLimit));
            } else {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        }
        startActivityForResult(intent, REQUEST_PICK_IMAGES);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_MAX_SELECT_NUM, maxSelectNum);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGES) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            finishCancel();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        // Single picks may arrive in getData and multiple picks in ClipData, sometimes both, so
        // the two are merged. The primary URI counts toward the limit and duplicates are skipped:
        // data A with clip items A, B, C and a limit of 2 yields [A, B].
        if (data.getData() != null) {
            uris.add(data.getData());
        }
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount() && uris.size() < maxSelectNum; i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null && !uris.contains(uri)) {
                    uris.add(uri);
                }
            }
        }
        if (uris.isEmpty()) {
            finishCancel();
            return;
        }
        // Copying reads provider streams and writes files, so it runs off the main thread; results
        // are posted back with runOnUiThread.
        new Thread(() -> copyToAppCache(uris), "system-photo-picker-copy").start();
    }

    private void copyToAppCache(List<Uri> uris) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            // Without a host activity there is no resolver or cache, so the batch fails as
            // UNREADABLE under a fresh trace id.
            finishImportError(MediaTrace.create("", "").traceId(), MediaImportOutcome.UNREADABLE.name());
            return;
        }
        List<ChooseResult> results = new ArrayList<>();
        // Only the first failure is reported to the caller; later ones exist only in the trace
        // store.
        String firstFailureTraceId = "";
        String firstFailureReason = "";
        MediaTraceStore traceStore = MediaTraceStore.get(activity);
        File cacheDir = new File(activity.getCacheDir(), "system_photo_picker");
        // A missing cache folder that cannot be created fails the whole batch before any URI is
        // read.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            MediaTrace trace = MediaTrace.create("", cacheDir.getAbsolutePath());
            traceStore.appendQuietly(trace.event(MediaTrace.Stage.IMPORT_FAILED, "CACHE_DIR_UNAVAILABLE"));
            activity.runOnUiThread(() -> finishImportError(trace.traceId(), "CACHE_DIR_UNAVAILABLE"));
            return;
        }
        for (Uri uri : uris) {
            MediaTrace trace = MediaTrace.create(uri.toString(), "");
            traceStore.appendQuietly(trace.event(MediaTrace.Stage.SELECTED, "SYSTEM_PICKER"));
            File output = null;
            String mimeType = null;
            String extension = null;
            try {
                mimeType = activity.getContentResolver().getType(uri);
                boolean knownVideo = mimeType != null && mimeType.startsWith("video/");
                String extensionCandidate = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                // The suffix comes from the provider's MIME type, e.g. image/png gives png; a type
                // with no known extension falls back to mp4 for video and jpg for everything else.
                extension = extensionCandidate != null && !extensionCandidate.isEmpty()
                        ? extensionCandidate
                        : (knownVideo ? "mp4" : "jpg");
                // createTempFile gives each copy a unique name, so several picks in one batch
                // never overwrite each other.
                output = File.createTempFile("picked_", "." + extension, cacheDir);
                try (InputStream inputStream = activity.getContentResolver().openInputStream(uri);
                     FileOutputStream outputStream = new FileOutputStream(output)) {
                    if (inputStream == null) {
                        // Caught below, where the recorded reason is the class name
                        // IllegalStateException, not this message.
                        throw new IllegalStateException("PROVIDER_RETURNED_EMPTY_STREAM");
                    }
                    byte[] buffer = new byte[8192];
                    int length;
                    while ((length = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                    }
                }
                // The copied file is checked on disk rather than trusting the stream copy; a
                // rejected copy is deleted and counted as a failure, and the loop moves on.
                MediaImportOutcome outcome = MediaImportOutcome.validate(
                        output.getAbsolutePath(), output.isFile(), output.canRead(), output.length());
                if (outcome != MediaImportOutcome.OK) {
                    if (output.exists()) {
                        output.delete();
                    }
                    traceStore.appendQuietly(trace.event(MediaTrace.Stage.IMPORT_FAILED, outcome.name(), mimeType,
                            extension, output.length()));
                    if (firstFailureTraceId.isEmpty()) {
                        firstFailureTraceId = trace.traceId();
                        firstFailureReason = outcome.name();
                    }
                    continue;
                }

                ChooseResult result = new ChooseResult();
                result.model = knownVideo ? ChooseResultModel.video : ChooseResultModel.image;
                result.path = output.getAbsolutePath();
                result.mediaTraceId = trace.traceId();
                traceStore.appendQuietly(trace.event(MediaTrace.Stage.IMPORTED, MediaImportOutcome.OK.name(),
                        mimeType, extension, output.length()));
                results.add(result);
            } catch (Exception e) {
                // A partial copy is removed so no half-written file stays in the cache.
                if (output != null && output.exists()) {
                    output.delete();
                }
                String reason = e instanceof SecurityException
                        ? "PROVIDER_PERMISSION_DENIED"
                        : e.getClass().getSimpleName();
                traceStore.appendQuietly(trace.event(MediaTrace.Stage.IMPORT_FAILED, reason, mimeType,
                        extension, -1L));
                if (firstFailureTraceId.isEmpty()) {
                    firstFailureTraceId = trace.traceId();
                    firstFailureReason = reason;
                }
            }
        }
        final String errorTraceId = firstFailureTraceId;
        final String errorReason = firstFailureReason;
        activity.runOnUiThread(() -> {
            // Every URI either adds a result or records a failure, and the list was non-empty, so
            // an empty result list always comes with a recorded first failure. A batch with some
            // successes reports only those.
            if (results.isEmpty()) {
                finishImportError(errorTraceId, errorReason);
            } else {
                Callback current = callback;
                removeSelf();
                if (current != null) {
                    current.onResult(results);
                }
            }
        });
    }

    private void finishCancel() {
        // The callback is read before removeSelf clears the field, and is called only after the
        // fragment has been scheduled for removal.
        Callback current = callback;
        removeSelf();
        if (current != null) {
            current.onCancel();
        }
    }

    private void finishImportError(String traceId, String reason) {
        Callback current = callback;
        removeSelf();
        if (current != null) {
            current.onImportError(traceId, reason);
        }
    }

    private void removeSelf() {
        if (isAdded()) {
            getParentFragmentManager()
                    .beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss();
        }
        // Clearing the callback makes any later finish call a no-op for the caller.
        callback = null;
    }
}
