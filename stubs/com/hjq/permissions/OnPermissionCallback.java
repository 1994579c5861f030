// Stand-in for XXPermissions (com.hjq.permissions): what a request reports once the user has answered.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** Some or all of the permissions are granted; all tells whether every one is. */
    void onGranted(List<String> permissions, boolean all);

    /** Some permissions are denied; never tells that the system will not ask for them again. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
