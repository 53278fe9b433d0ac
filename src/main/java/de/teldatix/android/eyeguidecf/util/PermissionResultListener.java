/*
 * Callback for permission outcomes, carrying a caller-chosen tag together with the request code
 * and the result code.
 */
package de.teldatix.android.eyeguidecf.util;

public interface PermissionResultListener<OPERATION_TAG> {
    void onPermissionResult(OPERATION_TAG tag, int permissionRequestCode,
                            int resultCode);
}
