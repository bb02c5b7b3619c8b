// Stand-in for XXPermissions (com.hjq.permissions), not served: asks for runtime permissions and reports the answer.
package com.hjq.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Permissions the activity already holds are granted at once. For the others the interceptor runs
 * first; the request then reads the activity's permission state as the system has it after the
 * user's answer (a test sets it, e.g. ShadowApplication.grantPermissions) and tells the callback:
 * onGranted for those held (all = none missing), onDenied for those refused.
 */
public final class XXPermissions {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private IPermissionInterceptor interceptor = new IPermissionInterceptor() {
    };

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String permission) {
        if (!permissions.contains(permission)) permissions.add(permission);
        return this;
    }

    public XXPermissions permission(List<String> permissions) {
        for (String permission : permissions) permission(permission);
        return this;
    }

    public XXPermissions interceptor(IPermissionInterceptor interceptor) {
        if (interceptor != null) this.interceptor = interceptor;
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> missing = missing();
        if (missing.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        interceptor.launchPermissionRequest(activity, missing, () -> {
            List<String> refused = missing();
            List<String> granted = new ArrayList<>(permissions);
            granted.removeAll(refused);
            if (!granted.isEmpty()) callback.onGranted(granted, refused.isEmpty());
            // never is always false here; XXPermissions sets it when the user chose not to be
            // asked again.
            if (!refused.isEmpty()) callback.onDenied(refused, false);
        }, callback);
    }

    private List<String> missing() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
