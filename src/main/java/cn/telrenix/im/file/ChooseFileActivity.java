/*
 * Lets the user pick files to send and returns them to the caller as a serializable list under
 * "result". The files come either from recent chat messages, where several can be chosen, or as a
 * single document from the system picker. initData fills ChooseFileAdapter from file messages. The
 * adapter's callbacks toggle entries in the selected map and dim or enable the send button. The
 * send button copies the map into result, while a system pick replaces result with one entry. Both
 * paths end in handleResultAndBack, which finishes with RESULT_OK only when result has entries.
 */
package cn.telrenix.im.file;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.telrenix.im.file.databinding.ActChooseFileLayoutBinding;
import cn.telrenix.im.file.entity.GGFileContent;
import cn.telrenix.im.file.entity.NearlyFile;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.utils.WKFileUtils;
import com.chat.base.utils.WKLogUtils;
import com.luck.picture.lib.utils.ToastUtils;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKMsg;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import me.rosuh.filepicker.config.FilePickerManager;

public class ChooseFileActivity extends WKBaseActivity<ActChooseFileLayoutBinding> {
    private ChooseFileAdapter chooseFileAdapter;
    /**
     * Starts empty in initView, so handleResultAndBack does nothing until something has been
     * chosen.
     */
    private List<NearlyFile> result;
    /**
     * Keyed by path, so tapping the same file again removes it instead of adding a duplicate; the
     * adapter queries it on every row bind.
     */
    private HashMap<String, NearlyFile> selected;

    /**
     * Lets onActivityResult tell the system picker's reply apart from other results.
     */
    private final int PICK_REQUEST_CODE = 10086;

    @Override
    protected ActChooseFileLayoutBinding getViewBinding() {
        return ActChooseFileLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.choose_file_title);
    }

    @Override
    protected String getRightTvText(TextView textView) {
        return "发送";
    }

    @Override
    protected void rightLayoutClick() {
        // With an empty selection, result keeps its empty list and handleResultAndBack leaves the
        // screen open.
        if (selected.size() > 0) {
            Collection<NearlyFile> value = selected.values();
            result = new ArrayList<>(value);
        }
        handleResultAndBack();
    }

    @Override
    protected void initView() {
        RecyclerView recyclerView = wkVBinding.recyclerView;
        result = new ArrayList<>();
        selected = new HashMap<>();
        chooseFileAdapter = new ChooseFileAdapter(new INearlyFileSelected() {
            @Override
            public void onChange(NearlyFile nearlyFile) {
                // Toggle: the first change adds the file, the next change to the same path removes
                // it.
                if (selected.containsKey(nearlyFile.path)) {
                    selected.remove(nearlyFile.path);
                } else {
                    selected.put(nearlyFile.path, nearlyFile);
                }
                // Once the selection becomes empty again the send button is dimmed to 0.2 alpha
                // and disabled, so it cannot send nothing.
                if (selected.isEmpty()) {
                    titleRightLayout.setAlpha(0.2f);
                    titleRightLayout.setEnabled(false);
                } else {
                    titleRightLayout.setAlpha(1f);
                    titleRightLayout.setEnabled(true);
                }
            }

            @Override
            public boolean isSelected(NearlyFile nearlyFile) {
                return selected.containsKey(nearlyFile.path);
            }
        });
        initAdapter(recyclerView, chooseFileAdapter);
        showTitleRightView();
    }

    @Override
    protected void initData() {
        List<NearlyFile> nearlyFiles = new ArrayList<>();
        // Reads messages of content type 8, the type GGFileApplication registers GGFileContent
        // for; the cast below relies on each of them carrying that content.
        List<WKMsg> msgs = WKIM.getInstance().getMsgManager().getWithContentType(8, 0, 20);
        if (msgs != null && !msgs.isEmpty()) {
            for (WKMsg message : msgs) {
                GGFileContent fileContent = (GGFileContent) message.baseContentMsgModel;
                if (fileContent != null
                        && !TextUtils.isEmpty(fileContent.localPath)) {
                    File sourceFile = new File(fileContent.localPath);
                    // A message is listed only while its local copy still exists on disk; entries
                    // whose file is gone are skipped.
                    if (sourceFile.exists()) {
                        long size = 0;
                        // A missing or non-numeric fileSize is printed and the size stays 0.
                        try {
                            size = Long.parseLong(fileContent.fileSize);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String fileName = fileContent.fileName;
                        // APK files are left out here, just as they are refused when picked
                        // through the system picker.
                        if (WKFileUtils.getInstance().isApkFile(fileName)) {
                            continue;
                        }
                        String contentType = WKFileUtils.getInstance().getMIMEType(sourceFile);
                        NearlyFile nearlyFile = new NearlyFile(fileName, size, contentType, sourceFile.getAbsolutePath());
                        nearlyFiles.add(nearlyFile);
                    }
                }
            }
        }
        chooseFileAdapter.setList(nearlyFiles);
    }

    @Override
    protected void initListener() {
        wkVBinding.choosePhoneTv.setOnClickListener(view -> {
            // Opens the system document picker for any MIME type, limited to openable documents so
            // their name and size can be queried below.
            Intent intent = new Intent(android.content.Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            this.startActivityForResult(intent, PICK_REQUEST_CODE);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == PICK_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri uri = resultData.getData();
            String chooseFilePath = WKFileUtils.getInstance().getChooseFileResultPath(this, uri);
            String[] strings = getMetaData(uri);
            if (strings == null) {
                ToastUtils.showToast(this, getString(R.string.can_not_read_resp));
                return;
            }
            String fileName = strings[0];
            // The name is null when the query returned no cursor, no row or no DISPLAY_NAME
            // column; the user gets a toast and the screen stays open.
            if (fileName == null) {
                ToastUtils.showToast(this, getString(R.string.can_not_read_resp));
                return;
            }
            if (WKFileUtils.getInstance().isApkFile(fileName)) {
                ToastUtils.showToast(this, getString(R.string.apk_not_supported));
                return;
            }
            Intent intent = new Intent();
            NearlyFile result = new NearlyFile();
            long size = 0;
            // A size of "Unknown" from getMetaData fails to parse, so the file is sent with size
            // 0.
            try {
                size = Long.parseLong(strings[1]);
            } catch (Exception ignored) {
            }
            result.fileSize = size;
            result.fileName = fileName;
            // The type shown for the file is derived from its name, not from its content.
            result.fileType = WKFileUtils.getInstance().getFileTypeFromName(fileName);
            result.path = chooseFilePath;

            // Replaces the whole list, so only the picked document is returned and any checked
            // recent files are dropped.
            this.result = new ArrayList<>();
            this.result.add(result);
            handleResultAndBack();
        }
    }

    private void handleResultAndBack() {
        if (this.result != null && this.result.size() > 0) {
            Intent intent = new Intent();
            // The cast holds because every assignment to result in this class creates an
            // ArrayList.
            intent.putExtra("result", (Serializable) result);
            this.setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    private void filePickerHandler() {
        List<String> destList = FilePickerManager.obtainData();
        Intent intent = new Intent();
        intent.putStringArrayListExtra("data", (ArrayList<String>) destList);
        WKLogUtils.d("filedbg ---filePickerHandler - " + destList.toString());
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * 通过uri获取文件
     *
     * @param uri
     * @return 返回一个String数组：第一个元素为文件名，第二个元素为文件大小
     */
    public String[] getMetaData(Uri uri) {
        // Both slots stay null unless the cursor has a first row; the caller checks slot 0.
        String[] result = new String[2];
        // Queries all columns of the uri, and only the first row is read.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) result[0] = cursor.getString(nameIndex);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                // The size may be unknown (e.g. remote files), in which case the column is null.
                String size = null;
                // A missing SIZE column gives index -1 and reads as unknown.
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                    // cursor.getString() converts the stored number automatically.
                    size = cursor.getString(sizeIndex);
                } else {
                    // Placeholder for an unknown size; callers that parse it get 0 through their
                    // caught exception.
                    size = "Unknown";
                }
                result[1] = size;
            }
        } finally {
            // Runs in finally, so the cursor is closed even if a read throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
