/*
 * Checks and requests runtime permissions for contacts, calendar, storage, camera and arbitrary
 * permissions. The fragment-based request methods do one of three things. If the permission is
 * already held, they call the fragment's onPermissionGranted right away. Otherwise they either ask
 * the system directly, or first show an ErrorMessageDialog whose close listener then sends the
 * same request. The activity-based methods only choose between a rationale dialog and a direct
 * ActivityCompat request. Camera, storage write and storage read use the fixed request codes 3, 5
 * and 6, and the matching rationale listeners reuse those codes.
 */
package de.teldatix.android.eyeguidecf.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.PermissionResultFragment;
import de.teldatix.android.eyeguidecf.favsync.ErrorMessageDialog;

public class PermissionUtils {
    /**
     * True only when READ_CALENDAR is granted; write access is checked separately by
     * hasWriteCalendarPermission.
     */
    public static boolean hasReadCalendarPermission(Context context) {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestContactsPermission(PermissionResultFragment fragment,
                                                 int request, int permissionDescIfRequired) {
        // Both read and write contacts must be granted to skip the request. If either is missing,
        // the two are requested together.
        if (hasReadContactsPermission(fragment.getContext())
                && hasWriteContactsPermission(fragment.getContext())) {
            fragment.onPermissionGranted(request);
            return;
        }

        // Only READ_CONTACTS decides whether a rationale is due. A permissionDescIfRequired of -1
        // means there is no message text, so the system prompt is shown directly even when a
        // rationale would be due.
        if (!fragment.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)
                || permissionDescIfRequired == -1) {
            fragment.requestPermissions(new String[]{
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS
            }, request);
        } else {
            // The dialog shows the caller's string resource, and its close listener gets the
            // fragment and request code for the request that follows.
            ErrorMessageDialog dialog = new ErrorMessageDialog();
            dialog.setMessageResId(permissionDescIfRequired);
            dialog.setCloseListener(new ContactsPermissionListener(fragment, request));
            dialog.show(fragment.getFragmentManager(), "");
        }
    }

    public static boolean hasReadContactsPermission(Context context) {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasWriteContactsPermission(Context context) {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same flow as requestContactsPermission, but READ_CALENDAR decides whether the rationale
     * dialog is shown.
     */
    public static void requestCalendarPermission(PermissionResultFragment fragment,
                                                 int request, int permissionDescIfRequired) {
        if (hasReadCalendarPermission(fragment.getContext())
                && hasWriteCalendarPermission(fragment.getContext())) {
            fragment.onPermissionGranted(request);
            return;
        }

        if (!fragment.shouldShowRequestPermissionRationale(Manifest.permission.READ_CALENDAR)
                || permissionDescIfRequired == -1) {
            // Read and write calendar are requested as one batch under the caller's request code.
            fragment.requestPermissions(new String[]{
                    Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_CALENDAR
            }, request);
        } else {
            ErrorMessageDialog dialog = new ErrorMessageDialog();
            dialog.setMessageResId(permissionDescIfRequired);
            dialog.setCloseListener(new CalendarPermissionListener(fragment, request));
            dialog.show(fragment.getFragmentManager(), "");
        }
    }

    /**
     * Unlike the contacts and calendar variants, this one uses the fixed request code 5 and checks
     * only WRITE_EXTERNAL_STORAGE.
     */
    public static void requestStorageWritePermission(PermissionResultFragment fragment,
                                                     int permissionDescIfRequired) {
        if (ContextCompat.checkSelfPermission(fragment.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!fragment.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || permissionDescIfRequired == -1) {
                fragment.requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
            } else {
                ErrorMessageDialog dialog = new ErrorMessageDialog();
                dialog.setMessageResId(permissionDescIfRequired);
                // StorageWriteRationaleListener requests the same permission with code 5 when the
                // dialog closes, matching the direct branch.
                dialog.setCloseListener(new StorageWriteRationaleListener(fragment));
                dialog.show(fragment.getFragmentManager(), "");
            }
        } else {
            // Already granted: reports code 5 to the fragment without asking the system.
            fragment.onPermissionGranted(5);
        }
    }

    public static boolean hasWriteCalendarPermission(Context context) {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Camera flow with the fixed code 3. A description of -1 skips the rationale dialog.
     */
    public static void requestCameraPermission(PermissionResultFragment fragment,
                                               int permissionDescIfRequired) {
        if (ContextCompat.checkSelfPermission(fragment.getContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                    || permissionDescIfRequired == -1) {
                fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 3);
            } else {
                ErrorMessageDialog dialog = new ErrorMessageDialog();
                dialog.setMessageResId(permissionDescIfRequired);
                dialog.setCloseListener(new CameraRationaleListener(fragment));
                dialog.show(fragment.getFragmentManager(), "");
            }
        } else {
            // Already granted: reports code 3 straight to the fragment.
            fragment.onPermissionGranted(3);
        }
    }

    /**
     * Read counterpart of requestStorageWritePermission with the fixed code 6. The rationale path
     * goes through StorageReadRationaleListener.
     */
    public static void requestStorageReadPermission(PermissionResultFragment fragment,
                                                     int permissionDescIfRequired) {
        if (ContextCompat.checkSelfPermission(fragment.getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!fragment.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                    || permissionDescIfRequired == -1) {
                fragment.requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 6);
            } else {
                ErrorMessageDialog dialog = new ErrorMessageDialog();
                dialog.setMessageResId(permissionDescIfRequired);
                dialog.setCloseListener(new StorageReadRationaleListener(fragment));
                dialog.show(fragment.getFragmentManager(), "");
            }
        } else {
            // Already granted: reports code 6 to the fragment without a system prompt.
            fragment.onPermissionGranted(6);
        }
    }

    /**
     * Activity variant. It does not check whether the permission is already held; it only chooses
     * between the storage rationale dialog and a direct request with code 5.
     */
    public static void requestStoragePermission(AppCompatActivity activity) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ErrorMessageDialog dialog = new ErrorMessageDialog();
            dialog.setMessageResId(R.string.permission_desc_storage);
            dialog.setCloseListener(new StorageRationaleListener(activity));
            dialog.show(activity.getSupportFragmentManager(), "");

        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
        }
    }

    /**
     * Requests any permission under any code for an activity. The rationale dialog always shows
     * R.string.permission_desc_location, whatever permission is passed.
     */
    public static void requestPermission(AppCompatActivity activity, String permission, int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            ErrorMessageDialog dialog = new ErrorMessageDialog();
            dialog.setMessageResId(R.string.permission_desc_location);
            dialog.setCloseListener(new PermissionRationaleListener(permission, requestCode, activity));
            dialog.show(activity.getSupportFragmentManager(), "");

        } else {
            // The direct path logs here; the rationale path logs its own variant in
            // PermissionRationaleListener when the dialog closes.
            AppLogger.logInfo(new StringBuilder().append("requesting permission ").append(permission).append(" with code ").append(requestCode).toString());
            ActivityCompat.requestPermissions(activity,
                    new String[]{permission}, requestCode);
        }
    }
}
