package de.teldatix.android.eyeguidecf.activities;

import android.widget.Toast;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.toast.ToastListener;

/**
 * Suppresses the toast crash: it only logs, and the toast is left untouched.
 */
class ToastCrashGuard implements ToastListener {
    final StartActivity activity;

    ToastCrashGuard(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onToast(Toast toast) {
        // only display a log message instead of closing the toast
        AppLogger.logError("prevented toast crash");
    }
}
