/*
 * Hooks into the permission library's request step. Instead of asking the system straight away, it
 * shows a dialog with the caller's description that the user cannot dismiss without choosing.
 * Agreeing runs the library's request; declining reports every listed permission as denied.
 */
package com.chat.base.utils.permission;

import android.app.Activity;
import android.app.AlertDialog;

import com.hjq.permissions.IPermissionInterceptor;
import com.hjq.permissions.OnPermissionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Before the system is asked for missing permissions, tells the user what they are for; declining
 * reports them as denied without asking.
 */
public class PermissionInterceptor implements IPermissionInterceptor {
    private final String description;

    public PermissionInterceptor(String description) {
        this.description = description;
    }

    @Override
    public void launchPermissionRequest(Activity activity, List<String> permissions, Runnable request,
                                        OnPermissionCallback callback) {
        // Showing a dialog on a finishing or destroyed activity would fail, so it returns without
        // running the request or calling the callback.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        new AlertDialog.Builder(activity)
                .setTitle("权限说明")
                .setMessage(description)
                .setCancelable(false)
                .setPositiveButton("去授权", (dialog, which) -> request.run())
                .setNegativeButton("取消", (dialog, which) -> callback.onDenied(new ArrayList<>(permissions), false))
                .show();
    }
}
