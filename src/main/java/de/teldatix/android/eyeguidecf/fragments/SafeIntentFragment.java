/*
 * Adds guarded ways to start activities: nothing is started while an ad is showing or when the
 * intent is null, and any launch failure ends in a "not supported" toast rather than an exception.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.AdDisplayHelper;

public class SafeIntentFragment
	extends PermissionResultFragment
{
    public void startActivityForResultSafely(Intent intent, int requestCode) {
        try {
            if (intent != null && !AdDisplayHelper.isShowing()) {
                startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            // A missing target activity only triggers the toast; every other exception is also
            // logged.
            if (!(e instanceof ActivityNotFoundException)) {
                AppLogger.logErrorFor(this.getClass(), e);
            }

            Toast.makeText(getActivity(),
                getString(R.string.not_supported_feature_text),
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same guard and failure handling as startActivityForResultSafely, but without a request code.
     */
    public void startActivitySafely(Intent intent) {
        try {
            if (intent != null && !AdDisplayHelper.isShowing()) {
                startActivity(intent);
            }
        } catch (Exception e) {
            if (!(e instanceof ActivityNotFoundException)) {
                AppLogger.logErrorFor(this.getClass(), e);
            }

            Toast.makeText(getActivity(),
                getString(R.string.not_supported_feature_text),
                Toast.LENGTH_LONG).show();
        }
    }

}
