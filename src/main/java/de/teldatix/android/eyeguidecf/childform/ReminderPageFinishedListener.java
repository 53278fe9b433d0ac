/*
 * Receives the reminder overlay's page-finished event for an export reminder fragment and takes no
 * action when it fires.
 */
package de.teldatix.android.eyeguidecf.childform;

import de.teldatix.android.eyeguidecf.views.TargetOverlayView;

class ReminderPageFinishedListener implements TargetOverlayView.PageFinishedListener {
    final ExportReminderFragment owner;

    ReminderPageFinishedListener(ExportReminderFragment o) {
        owner = o;
    }

    @Override
    public void onPageFinished() {
    }
}
