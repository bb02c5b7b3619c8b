/*
 * Shows a group's avatar at full size, lets anyone save it to the photo album, and lets permitted
 * users replace it. On open, initView reads the extras and draws the avatar, using the channel's
 * cache key when a channel record exists. Tapping or long-pressing the avatar opens a bottom
 * sheet. Choosing update checks the media permission, opens the picker, then sends the picked file
 * to the crop screen through chooseResultLac. The cropped path is stored in path and previewed,
 * and it enables the save button, whose onSaved uploads it and refreshes the avatar cache key.
 */
package com.chat.uikit.group;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.chat.base.WKBaseApplication;
import com.chat.base.act.WKCropImageActivity;
import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.WKApiConfig;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.entity.BottomSheetItem;
import com.chat.base.glide.ChooseMimeType;
import com.chat.base.glide.ChooseResult;
import com.chat.base.glide.GlideUtils;
import com.chat.base.ui.components.AvatarView;
import com.chat.base.utils.ImageUtils;
import com.chat.base.utils.WKDialogUtils;
import com.chat.base.utils.WKPermissions;
import com.chat.base.utils.WKReader;
import com.chat.base.utils.WKToastUtils;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ActGroupAvatarLayoutBinding;
import com.chat.uikit.group.service.GroupModel;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GroupAvatarActivity extends WKBaseActivity<ActGroupAvatarLayoutBinding> {
    /**
     * Group id read from the "groupNo" extra; every channel lookup, URL and upload in this screen
     * uses it.
     */
    private String groupNo;
    /**
     * From the "canEditAvatar" extra, default false; it gates the title right view, the update
     * option in the sheet and onSaved itself.
     */
    private boolean canEditAvatar;
    private boolean saveAble = false;
    /**
     * Cropped image path written by chooseResultLac; onSaved returns early while it is still null,
     * so nothing can be uploaded before a crop finishes.
     */
    private String path;

    @Override
    protected ActGroupAvatarLayoutBinding getViewBinding() {
        return ActGroupAvatarLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.grou_avatar_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set back to true on every resume, including the return from the picker and
        // crop screens; the update option clears it just before picking starts.
        WKBaseApplication.getInstance().disconnect = true;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        groupNo = intent.getStringExtra("groupNo");
        canEditAvatar = intent.getBooleanExtra("canEditAvatar", false);
        // Editors get the title right view, while other users have the save button removed from
        // the layout entirely.
        if (canEditAvatar) showTitleRightView();
        else {
            wkVBinding.saveBtn.setVisibility(View.GONE);
        }
        // 显示群头像
        WKChannel channel = WKIM.getInstance().getChannelManager().getChannel(groupNo, WKChannelType.GROUP);
        // A known channel is drawn with its avatarCacheKey, so a key changed by onSaved shows the
        // newer image. Otherwise the plain group URL is loaded with width=500 and height=500 query
        // parameters.
        if (channel != null && !TextUtils.isEmpty(channel.channelID)) {
            // 使用频道的 avatarCacheKey 来显示最新头像
            GlideUtils.getInstance().showAvatarImg(GroupAvatarActivity.this,
                    channel.channelID,
                    channel.channelType,
                    channel.avatarCacheKey,
                    wkVBinding.avatarIv);
        } else {
            // 回退方案：使用指定尺寸的群头像URL
            String url = WKApiConfig.getGroupUrl(groupNo);
            GlideUtils.getInstance().showImg(GroupAvatarActivity.this,
                    url + "?width=500&height=500",
                    wkVBinding.avatarIv);
        }
    }

    @Override
    protected void initListener() {
        // Click and long-press open the same sheet; the long-press listener returns true to
        // consume the event.
        wkVBinding.avatarIv.setOnClickListener(v -> showBottomDialog());

        wkVBinding.avatarIv.setOnLongClickListener(v -> {
            showBottomDialog();
            return true;
        });

    }

    private void showBottomDialog() {
        List<BottomSheetItem> list = new ArrayList<>();
        // The update entry is added only for editors, while the save entry below is always
        // present.
        if (canEditAvatar) {
            list.add(new BottomSheetItem(getString(R.string.update_avatar), R.mipmap.msg_edit, () -> {
                WKBaseApplication.getInstance().disconnect = false;
                chooseIMG();
            }));
        }
        list.add(new BottomSheetItem(getString(R.string.save_img), R.mipmap.msg_download, () -> {
            // Saving downloads from the group URL, not from path, so a picked but not yet uploaded
            // image is not what gets saved; a null bitmap saves nothing and shows no toast.
            ImageUtils.getInstance().downloadImg(this, WKApiConfig.getGroupUrl(groupNo), bitmap -> {
                if (bitmap != null)
                    ImageUtils.getInstance().saveBitmap(this, bitmap, true, path -> showToast(R.string.saved_album));
            });
        }));
        ImageView iv_more = findViewById(R.id.titleRightIv);

        WKDialogUtils.getInstance().showBottomSheet(GroupAvatarActivity.this, "", false, list);
    }

    private void chooseIMG() {
        String des = String.format(getString(R.string.file_permissions_des), this.getString(R.string.app_name));
        // Android 13 (TIRAMISU) and later ask for READ_MEDIA_IMAGES, older versions for
        // READ_EXTERNAL_STORAGE. In both branches only a granted result reaches success(), and a
        // denial or cancel does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            WKPermissions.getInstance().checkPermissions(new WKPermissions.IPermissionResult() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        success();
                    }
                }

                @Override
                public void clickResult(boolean isCancel) {

                }
            }, GroupAvatarActivity.this, des, Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            WKPermissions.getInstance().checkPermissions(new WKPermissions.IPermissionResult() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        success();
                    }
                }

                @Override
                public void clickResult(boolean isCancel) {

                }
            }, this, des, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }


    private void success() {
        // The picker is asked for one image, and only the first result is used. Its path goes to
        // WKCropImageActivity in the "path" extra, and the cropped result returns through
        // chooseResultLac.
        GlideUtils.getInstance().chooseIMG(GroupAvatarActivity.this, 1, true, ChooseMimeType.img, false, new GlideUtils.ISelectBack() {
            @Override
            public void onBack(List<ChooseResult> paths) {
                if (WKReader.isNotEmpty(paths)) {
                    String path = paths.get(0).path;
                    if (!TextUtils.isEmpty(path)) {
                        Intent intent = new Intent(GroupAvatarActivity.this, WKCropImageActivity.class);
                        intent.putExtra("path", path);
                        chooseResultLac.launch(intent);
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Runs only from the save button listener that chooseResultLac attaches, and both guards below
     * must pass before any request is made.
     */
    private void onSaved() {
        if (!canEditAvatar) return;
        if (path == null) return;
        // Disabling the button blocks a second upload while one is in flight; only the generic
        // failure branch enables it again.
        wkVBinding.saveBtn.setEnabled(false);
        GroupModel.getInstance().uploadGroupAvatar(groupNo, path, (code, msg) -> {
            if (code == 200) {
                WKToastUtils.getInstance().showToast(getString(com.chat.base.R.string.toast_update_success));

                // 生成新的缓存键并更新
                WKChannel channel = WKIM.getInstance().getChannelManager().getChannel(groupNo, WKChannelType.GROUP);
                // A fresh key is a random UUID without dashes, 32 hex characters. It is set on the
                // in-memory channel, the AvatarView cache is cleared, the key is persisted, and
                // then channel info is fetched so other views reload the avatar.
                String cacheKey = UUID.randomUUID().toString().replace("-", "");

                if (channel != null) {
                    channel.avatarCacheKey = cacheKey;
                }

                // 清除头像缓存
                AvatarView.clearCache(groupNo, WKChannelType.GROUP);

                // 更新频道的缓存键
                WKIM.getInstance().getChannelManager().updateAvatarCacheKey(groupNo, WKChannelType.GROUP, cacheKey);

                // 刷新频道信息
                WKIM.getInstance().getChannelManager().fetchChannelInfo(groupNo, WKChannelType.GROUP);

                // RESULT_OK tells the caller that the avatar changed.
                setResult(RESULT_OK);
                finish();
            } else if (code == 400 && msg != null && msg.contains("群不存在")) {
                WKToastUtils.getInstance().showToast(getString(R.string.group_no_longer_exists));
                WKIM.getInstance().getChannelManager().fetchChannelInfo(groupNo, WKChannelType.GROUP);
                EndpointManager.getInstance().invokes("wk_exit_chat", new WKChannel(groupNo, WKChannelType.GROUP));
                finish();
            } else {
                wkVBinding.saveBtn.setEnabled(true);
                WKToastUtils.getInstance().showToast(getString(com.chat.base.R.string.toast_update_failed));
            }
        });
    }

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, which
     * registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> chooseResultLac = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    path = result.getData().getStringExtra("path");
                    // An empty crop result leaves the earlier preview and button state unchanged.
                    if (TextUtils.isEmpty(path)) return;
                    GlideUtils.getInstance().showImg(GroupAvatarActivity.this, path, wkVBinding.avatarIv);
                    saveAble = true;
                    wkVBinding.saveBtn.setEnabled(true);
                    wkVBinding.saveBtn.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    // The save listener is attached only here, so the button has no action until a
                    // crop has succeeded.
                    wkVBinding.saveBtn.setOnClickListener(v -> onSaved());

                }
            });
}
