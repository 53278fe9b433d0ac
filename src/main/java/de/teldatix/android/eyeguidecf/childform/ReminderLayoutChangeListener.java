package de.teldatix.android.eyeguidecf.childform;

import android.view.View;

/**
 * Tries to show the export reminder again whenever the watched view is laid out anew.
 */
class ReminderLayoutChangeListener implements View.OnLayoutChangeListener {
    final ExportReminderFragment fragment;

    ReminderLayoutChangeListener(ExportReminderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        fragment.showExportReminder();
    }
}
