/*
 * Checks and requests the read permissions needed before picking media, then runs the caller's
 * action. buildPermissions chooses the permission list from the platform level and media type,
 * XXPermissions shows the request with an explanation interceptor, and a single callback object
 * decides the outcome. Its handled flag is shared by grant and denial paths, so the action runs at
 * most once and at most one denial message or settings dialog appears. Partial access to
 * user-selected media on API 34 and above counts as enough to proceed.
 */
package com.chat.base.glide;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.chat.base.R;
import com.chat.base.ui.Theme;
import com.chat.base.utils.WKDialogUtils;
import com.chat.base.utils.WKToastUtils;
import com.chat.base.utils.permission.PermissionInterceptor;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体权限预检工具类，基于 XXPermissions 申请媒体读取权限。
 */
final class MediaPermissionHelper {

    private MediaPermissionHelper() {
    }

    /**
     * 请求选取媒体需要的读取权限，全部授予或已有部分可见媒体权限时回调 onGranted（仅一次）。
     * 被拒绝时提示，永久拒绝时引导到设置页。
     *
     * @param activity  触发请求的 Activity
     * @param mimeType  选取类型，影响 Android 13+ 上需要声明的权限（图片库 / 视频库）
     * @param onGranted 权限通过的回调
     */
    static void request(Activity activity, ChooseMimeType mimeType, Runnable onGranted) {
        // Skips the request entirely when no permission is required for this case.
        List<String> permissions = buildPermissions(mimeType);
        if (permissions.isEmpty()) {
            onGranted.run();
            return;
        }
        XXPermissions.with(activity)
                .permission(permissions)
                .interceptor(new PermissionInterceptor(activity.getString(R.string.media_pick_permission_desc)))
                .request(new OnPermissionCallback() {
                    // Set by whichever outcome acts first; afterwards neither grant nor denial
                    // does anything more.
                    private boolean handled; // 防止多次回调引发重复

                    @Override
                    public void onGranted(List<String> granted, boolean all) {
                        // Android 14+ 仅授予部分可见媒体（READ_MEDIA_VISUAL_USER_SELECTED）时也继续
                        if (all || hasPartialVisualAccess(activity)) {
                            proceedOnce();
                        }
                    }

                    @Override
                    public void onDenied(List<String> denied, boolean doNotAskAgainPermanently) {
                        // Denial of full access still proceeds when the user granted access to
                        // selected items only.
                        if (hasPartialVisualAccess(activity)) {
                            proceedOnce();
                            return;
                        }
                        if (handled) {
                            return;
                        }
                        handled = true;
                        // A permanent denial can no longer be asked for, so the user is guided to
                        // settings; otherwise a toast is shown.
                        if (doNotAskAgainPermanently) {
                            showSettingsGuide(activity);
                        } else {
                            WKToastUtils.getInstance().showToastNormal(
                                    activity.getString(R.string.media_permission_denied));
                        }
                    }

                    private void proceedOnce() {
                        if (!handled) {
                            handled = true;
                            onGranted.run();
                        }
                    }
                });
    }

    /**
     * API 33+: images unless video, video for all or video, plus the selected-items permission
     * from API 34; for example all on API 34 gives three permissions. Older levels use storage
     * read only.
     */
    private static List<String> buildPermissions(ChooseMimeType mimeType) {
        List<String> list = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (mimeType != ChooseMimeType.video) {
                list.add(android.Manifest.permission.READ_MEDIA_IMAGES);
            }
            if (mimeType == ChooseMimeType.all || mimeType == ChooseMimeType.video) {
                list.add(android.Manifest.permission.READ_MEDIA_VIDEO);
            }
            if (Build.VERSION.SDK_INT >= 34) {
                list.add(android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
            }
        } else {
            list.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return list;
    }

    private static boolean hasPartialVisualAccess(Activity activity) {
        // Only API 34 and above has this permission; lower levels always return false.
        return Build.VERSION.SDK_INT >= 34 && ContextCompat.checkSelfPermission(
                activity,
                android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED;
    }

    private static void showSettingsGuide(Activity activity) {
        WKDialogUtils.getInstance().showDialog(
                activity,
                activity.getString(R.string.authorization_request),
                activity.getString(R.string.media_permission_permanently_denied),
                false,
                activity.getString(R.string.cancel),
                activity.getString(R.string.to_set),
                0,
                Theme.colorAccount,
                index -> {
                    // Index 1 is the second button, the settings label; it opens this app's
                    // details page through a package URI.
                    if (index == 1) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                });
    }
}
