/*
 * Removes the export reminder overlay from the content container it was added to once the overlay
 * closes.
 */
package de.teldatix.android.eyeguidecf.childform;

import android.view.ViewGroup;

import de.teldatix.android.eyeguidecf.views.TargetOverlayView;

class ReminderCloseListener implements TargetOverlayView.CloseListener {
    final ExportReminderFragment fragment;
    final ViewGroup container;

    ReminderCloseListener(ExportReminderFragment f, ViewGroup c) {
        fragment = f;
        container = c;
    }

    @Override
    public void onClose() {
        container.removeView(fragment.reminderView);
    }
}
