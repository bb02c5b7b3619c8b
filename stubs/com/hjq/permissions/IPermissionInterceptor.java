// Stand-in for XXPermissions (com.hjq.permissions), not served: the hook that runs before permissions are asked for.
package com.hjq.permissions;

import android.app.Activity;

import java.util.List;

public interface IPermissionInterceptor {

    /**
     * Called with the permissions the activity lacks; {@code request} asks the system for them and
     * tells the callback. An interceptor may first explain why, or answer the callback itself.
     */
    default void launchPermissionRequest(Activity activity, List<String> permissions, Runnable request,
                                         OnPermissionCallback callback) {
        request.run();
    }
}
