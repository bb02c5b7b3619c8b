/*
 * Checks a set of runtime permissions and reports through the callback. When every one is already
 * held, onResult(true) fires at once. Otherwise a dialog explains the need, and the system is
 * asked only after the user agrees, through a one-off launcher from the activity's result
 * registry.
 */
package com.chat.base.utils;

import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Asks for runtime permissions after telling the user why; answers at once when they are granted.
 */
public class WKPermissions {
    private WKPermissions() {
    }

    private static class WKPermissionsBinder {
        static final WKPermissions instance = new WKPermissions();
    }

    public static WKPermissions getInstance() {
        return WKPermissionsBinder.instance;
    }

    public interface IPermissionResult {
        void onResult(boolean result);

        /** The user's answer to the explanation: isCancel is true when they declined it. */
        default void clickResult(boolean isCancel) {
        }
    }

    /**
     * Same flow, with a dialog that has no title.
     */
    public void checkPermissions(IPermissionResult result, ComponentActivity activity, String desc, String... permissions) {
        checkPermissionsV2(result, activity, null, desc, permissions);
    }

    public void checkPermissionsV2(IPermissionResult result, ComponentActivity activity, String title, String desc,
                                   String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            // Stays true only while every permission is granted; an empty list leaves it true, so
            // the callback gets true without any dialog.
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            result.onResult(true);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(desc)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    // clickResult runs before onResult, so a listener learns the user's choice
                    // ahead of the outcome.
                    result.clickResult(true);
                    result.onResult(false);
                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    result.clickResult(false);
                    request(result, activity, permissions);
                })
                .show();
    }

    private void request(IPermissionResult result, ComponentActivity activity, String[] permissions) {
        AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
        // Registered without a lifecycle owner, so it must be unregistered by hand; the nanoTime
        // suffix gives each request its own key.
        launcher.set(activity.getActivityResultRegistry().register("wk_permissions_" + System.nanoTime(),
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> answers) -> {
                    // The launcher sits in an AtomicReference because the callback needs it and a
                    // plain local would not be assigned yet; unregistering frees the key.
                    launcher.get().unregister();
                    // An empty answer map counts as refusal; e.g. {CAMERA=true,
                    // RECORD_AUDIO=false} gives false.
                    result.onResult(!answers.isEmpty() && !answers.containsValue(false));
                }));
        launcher.get().launch(permissions);
    }
}
