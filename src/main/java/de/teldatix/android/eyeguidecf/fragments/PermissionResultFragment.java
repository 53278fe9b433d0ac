/*
 * Fragment base that routes permission results: a granted first result calls onPermissionGranted,
 * and anything else, including an empty result array, calls onPermissionDenied, which by default
 * shows a short toast. Both hooks are public and non-final, so subclasses can override them per
 * request code.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.pm.PackageManager;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.ewes.R;

public class PermissionResultFragment extends androidx.fragment.app.Fragment {


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry is checked, so when several permissions are requested the others do
        // not affect the outcome.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(requestCode);
        } else {
            onPermissionDenied(requestCode);
        }
    }

    public void onPermissionDenied(int requestCode) {
        Toast.makeText(getContext(), R.string.no_permission_default, Toast.LENGTH_SHORT).show();
    }

    public void onPermissionGranted(int requestCode) {
    }
}
