/*
 * Shows a file message's name, type and size from intent extras, and lets the user open, download
 * or save that file. initView first checks the given localPath, then a download path built from
 * the url hash and file name, and wires the operation button to either fileOpen or startDownload.
 * startDownload asks for storage permission before Android Q. downloadFile writes to
 * downLocalPath, and on success rewires the button to open the file and, when requested, saves it.
 * openAblePath is the file that is opened or copied, viewedPath is the path shown in the save
 * toast, and openedUri is the shared uri whose read grant is revoked in onDestroy.
 */
package cn.telrenix.im.file;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import cn.telrenix.im.file.databinding.ActFileDetailLayoutBinding;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.WKApiConfig;
import com.chat.base.config.WKConstants;
import com.chat.base.entity.PopupMenuItem;
import com.chat.base.net.ud.WKDownloader;
import com.chat.base.net.ud.WKProgressManager;
import com.chat.base.utils.WKDialogUtils;
import com.chat.base.utils.WKFileUtils;
import com.chat.base.utils.WKLogUtils;
import com.chat.base.utils.WKPermissions;
import com.luck.picture.lib.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileDetailActivity extends WKBaseActivity<ActFileDetailLayoutBinding> {
    ProgressBar progressBar;
    Button operation;
    String fileName;
    String url;
    /**
     * Path reported by the save toast: the given local path, the download path before Q, or a path
     * built from the MediaStore uri on Q and later.
     */
    String viewedPath;
    /**
     * Only assigned when the given localPath does not exist.
     */
    String downLocalPath ;
    /**
     * Stays null until a local file is known; fileSave uses its emptiness to decide whether to
     * download first.
     */
    String openAblePath;
    Uri openedUri;

    @Override
    protected ActFileDetailLayoutBinding getViewBinding() {
        return ActFileDetailLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(getString(com.chat.base.R.string.file_title));
    }

    @Override
    protected int getRightIvResourceId(ImageView rightIv) {
        return com.chat.base.R.mipmap.ic_ab_other;
    }

    @Override
    protected void rightLayoutClick() {
        List<PopupMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new PopupMenuItem(getString(R.string.save_file), R.mipmap.msg_download, () -> {
            // Saving is skipped while the button label contains this text; otherwise fileSave
            // runs, which downloads first if nothing is local yet.
            if (operation.getText().toString().contains("下载")) return;
            fileSave();
        }));
        ImageView ivRight = findViewById(R.id.titleRightIv);
        WKDialogUtils.getInstance().showScreenPopup(ivRight, menuItems);
    }

    @Override
    protected void initView() {
        showTitleRightView();
        TextView tvFileType = findViewById(R.id.tvFileType);
        TextView tvFileName = findViewById(R.id.tvFileName);
        TextView tvFileSize = findViewById(R.id.tvFileSize);
        progressBar = findViewById(R.id.progressBar);
        operation = findViewById(R.id.operationBtn);
        operation.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        // Any exception during setup is printed, and the screen keeps whatever views and listeners
        // were set before it.
        try {
            Intent intent = getIntent();
            fileName = intent.getStringExtra("fileName");
            String fileSize = intent.getStringExtra("fileSize");
            String localPath = intent.getStringExtra("localPath");
            url = intent.getStringExtra("url");
            WKLogUtils.d("filedbg --FileDetailActivity -localPath - " + localPath);
            tvFileType.setText(WKFileUtils.getInstance().getFileTypeFromName(fileName));
            tvFileName.setText(fileName);
            Long size = 0L;
            // A null or non-numeric fileSize shows as 0, so the rest of the setup still runs.
            try {
                size = Long.valueOf(fileSize);
            } catch (NumberFormatException ignored) {
            }
            tvFileSize.setText(FileSizeFormatter.formatFileSize(this, size));
            boolean isExists = false;
            // An empty or null path counts as not present.
            if (!TextUtils.isEmpty(localPath)) {
                try {
                    isExists = new File(localPath).exists();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (isExists) {
                setDownloaded(true);
                operation.setOnClickListener(view -> fileOpen());
                openAblePath = localPath;
                viewedPath= localPath;
            } else {
                // Q and later use WKConstants.fileDir, earlier versions use chatDownloadFileDir;
                // both are set by GGFileApplication.init. Example: a url hash of -12345 and the
                // name "docs/a.pdf" give fileDir + "-12345a.pdf".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    downLocalPath = WKConstants.fileDir + url.hashCode() + localFileName(fileName);
                } else {
                    downLocalPath = WKConstants.chatDownloadFileDir + url.hashCode() + localFileName(fileName);
                }
                // A file already downloaded earlier for the same url and name is reused without
                // downloading again.
                if (new File(this.downLocalPath).exists()) {
                    setDownloaded(true);
                    openAblePath = downLocalPath;
                    operation.setOnClickListener(view -> fileOpen());
                } else {
                    setDownloaded(false);
                    WKLogUtils.d("filedbg --FileDetailActivity -url - " + url + " --downLocalPath--" + downLocalPath);
                    operation.setOnClickListener(v -> startDownload(false));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the last path segment, so "x/y.pdf" becomes "y.pdf" and the name cannot add
     * directories; a null name stays null.
     */
    private static String localFileName(String name) {
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    private void startDownload(boolean isSave) {
        // Disabled so a second download cannot start; it is re-enabled on success, on failure or
        // when permission is refused.
        operation.setEnabled(false);
        // On Q and later the download starts directly; before Q WRITE_EXTERNAL_STORAGE is
        // requested first, and a refusal only re-enables the button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            downloadFile(url, downLocalPath, isSave);
        } else {
            WKPermissions.getInstance().checkPermissionsV2(new WKPermissions.IPermissionResult() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        downloadFile(url, downLocalPath, isSave);
                    } else {
                        operation.setEnabled(true);
                    }
                }

                @Override
                public void clickResult(boolean isCancel) {

                }
            }, this, getString(com.chat.base.R.string.file_down_permission_desc), getString(com.chat.base.R.string.file_down_permission_desc), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void downloadFile(String url, String downLocalPath, boolean isSave) {
        operation.setText(getString(R.string.download_start));
        // The stored url is passed through getShowUrl before downloading, and progress updates
        // move the progress bar.
        WKDownloader.Companion.getInstance().download(WKApiConfig.getShowUrl(url), downLocalPath, new WKProgressManager.IProgress() {
            @Override
            public void onProgress(@NonNull Object tag, int progress) {
                progressBar.setProgress(progress);
            }

            @Override
            public void onSuccess(@NonNull Object tag, @Nullable String path) {
                // Success switches the button to the open state with the downloaded file; before Q
                // the save toast reports this same path, because no MediaStore copy is made there.
                setDownloaded(true);
                operation.setEnabled(true);
                openAblePath = downLocalPath;
                operation.setOnClickListener(view -> fileOpen());
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    viewedPath = downLocalPath;
                }
                // isSave is true only when fileSave started the download, so the save continues
                // once the file exists.
                if (isSave) {
                    fileSave();
                }
            }

            @Override
            public void onFail(@NonNull Object tag, @NonNull String msg) {
                ToastUtils.showToast(FileDetailActivity.this, msg);
                // The button and progress state are reset on the UI thread, so a later tap can
                // retry the download.
                runOnUiThread(() -> {
                    operation.setEnabled(true);
                    setDownloaded(false);
                });
            }
        });
    }

    private void fileSave() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // With no local file yet, a download is started with isSave true, and its onSuccess
            // calls back into fileSave, which then finds openAblePath set.
            if (TextUtils.isEmpty(openAblePath)) {
                startDownload(true);
                return;
            }
            // On Q and later, a Downloads entry named url hash plus fileName is inserted into
            // MediaStore, and the local file is copied into it.
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, url.hashCode() + fileName);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
            Uri uri = getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            WKFileUtils.getInstance().copyFileToExternalUri(this, openAblePath, uri);
            viewedPath = uri.getPath() + url.hashCode() + fileName ;
        }
        // Before Q no copy is made, and the toast reports viewedPath as it was already set.
        ToastUtils.showToast(this, getString(R.string.toast_msg_save) + viewedPath);
    }

    private void fileOpen() {
        if (openAblePath != null) {

            String localPath = openAblePath;

            // APKs are refused by checking both the displayed name and the stored path.
            if (WKFileUtils.getInstance().isApkFile(fileName) || WKFileUtils.getInstance().isApkFile(localPath)) {
                ToastUtils.showToast(FileDetailActivity.this, getString(R.string.apk_not_supported));
                return;
            }

            try {
                File fileStorage = new File(localPath);

                openedUri = Uri.fromFile(fileStorage);
                // Replaces the plain file uri with a FileProvider content uri under the package's
                // ".fileProvider" authority; a path outside the provider's configuration throws
                // and is caught below.
                openedUri = FileProvider.getUriForFile(this.getApplicationContext(), getPackageName() + ".fileProvider", fileStorage);
                if (openedUri == null) {
                    return;
                }

                String fileType = WKFileUtils.getInstance().getMIMEType(fileStorage);

                Intent keepAppIntent = new Intent(Intent.ACTION_VIEW);
                keepAppIntent.setDataAndTypeAndNormalize(openedUri, fileType);
                keepAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Other apps need read permission on the uri to open the file
                keepAppIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // This grant on openedUri is what onDestroy revokes; only the most recently opened
                // uri is kept for that.
                grantUriPermission(getPackageName(), openedUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(keepAppIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            WKLogUtils.d("filedbg ---- 能打开的地址为空!");
        }
    }

    /**
     * Downloaded hides the progress bar and labels the button "open"; otherwise the progress bar
     * is shown from 0 with the "download and open" label.
     */
    private void setDownloaded(boolean isDownloaded) {
        if (isDownloaded) {
            progressBar.setVisibility(View.INVISIBLE);
            operation.setText(getString(com.chat.base.R.string.btn_open));
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            operation.setText(getString(com.chat.base.R.string.btn_download_and_open));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Revokes the read grant given when the file was last opened.
        if (openedUri != null) revokeFileReadPermission(this, openedUri);
    }

    /**
     * Revoke file uri read permission
     */
    public static void revokeFileReadPermission(Context context, Uri uri) {
        context.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
