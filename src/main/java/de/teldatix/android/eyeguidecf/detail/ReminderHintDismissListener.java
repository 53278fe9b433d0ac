/*
 * Records in app preferences that the reminder hint was shown whenever its dialog closes, whether
 * by a button or by a cancel.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

class ReminderHintDismissListener implements DialogInterface.OnDismissListener {
    private final TalkDetailsFragment owner;

    ReminderHintDismissListener(TalkDetailsFragment owner) {
        this.owner = owner;
    }

    public void onDismiss(DialogInterface dialog) {
        EyeGuideCFApp.getInstance().putBooleanPref("reminderHintShown", true);
    }
}
