// Stand-in for XXPermissions (com.hjq.permissions), not served: the result of a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** {@code permissions} were granted; {@code all} when every requested permission was. */
    void onGranted(List<String> permissions, boolean all);

    /** {@code permissions} were refused; {@code never} when the user will not be asked again. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
